/*
 * Runs a selection bar that shows how many items are chosen and holds a classify picker and a
 * theme row, both of which a toggle button folds away or restores. Tapping the theme row opens
 * ThemeSelectFragment for a result under request code 6, passing the current theme id. The host
 * must forward results to onThemeResult, which parses the returned JSON into the held theme and
 * refreshes its label. For parent accounts the theme row is hidden and never made clickable, so
 * getTheme keeps returning the initial ThemeInfo.
 */
package com.belvilor.ryb.kindergarten.ability.cloud;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.theme.scene.ClassifySelectView;
import com.belvilor.ryb.kindergarten.theme.ThemeInfo;
import com.belvilor.ryb.kindergarten.theme.ThemeSelectFragment;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.support.nursery.MomentClassify;

import lib.common.base.util.StringUtils;

public class ClassifyPanel implements OnClickListener {

	private static final int REQUEST_THEME = 6;

	private ActivityHost host;

	/**
	 * 已选中数量
	 */
	private TextView countText;

	/**
	 * 面板显示隐藏切换
	 */
	private ImageView toggleButton;

	/**
	 * 分类选择
	 */
	private ClassifySelectView classifyView;

	/**
	 * 主题布局
	 */
	private View themeRow;

	/**
	 * 主题
	 */
	private TextView themeText;

	// 切换状态，展开和隐藏
	private boolean expanded = true;

	/**
	 * 已选主题
	 */
	private ThemeInfo theme = new ThemeInfo();

	/**
	 * 是否隐藏主题
	 */
	private boolean themeHidden = InfoManager.getInstance().getAccountInfo().isParentType();

	/**
	 * Views come from the given bar; expanded starts true, so the first toggle collapses the
	 * panel.
	 */
	ClassifyPanel(ActivityHost host, View bar) {
		this.host = host;

		this.countText = (TextView) bar.findViewById(R.id.tv_photo_count);
		this.toggleButton = (ImageView) bar.findViewById(R.id.btn_panel_display);

		this.themeText = (TextView) bar.findViewById(R.id.tv_theme_sel);
		this.themeRow = bar.findViewById(R.id.lay_theme_sel);

		this.classifyView = (ClassifySelectView) bar.findViewById(R.id.layout_classify);

		this.toggleButton.setOnClickListener(this);
		this.classifyView.setOnClickListener(this);
		if (themeHidden) {
			themeRow.setVisibility(View.GONE);
		}
		else {
			themeRow.setOnClickListener(this);
		}

		updateCount(0);
		refreshTheme();
	}

	private void refreshTheme() {

		// An empty theme id means nothing has been chosen yet, so a hint string is shown instead
		// of a name.
		if (StringUtils.isEmpty(theme.getId())) {
			themeText.setText(R.string.module_import_theme_tip);
		}
		else {
			themeText.setText(theme.getName());
		}
	}

	private void openThemeSelect() {

		Intent intent = new Intent();
		intent.putExtra("x_selected", theme.getId());
		PlaceHolderActivity.startFragmentForResultWithIntent(host, ThemeSelectFragment.class, intent,
				REQUEST_THEME);
	}

	private void togglePanel() {
		if (expanded) {
			expanded = false;
			toggleButton.setImageResource(R.drawable.arrow_up);
			classifyView.setVisibility(View.GONE);
			// The theme row's visibility changes only when it is not permanently hidden, so
			// expanding never reveals it for parent accounts.
			if (!themeHidden) {
				themeRow.setVisibility(View.GONE);
			}
		}
		else {
			expanded = true;
			toggleButton.setImageResource(R.drawable.arrow_down);
			classifyView.setVisibility(View.VISIBLE);
			if (!themeHidden) {
				themeRow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取分类
	 */
	MomentClassify getSelectedClassify() {
		return classifyView.getSelectClassify();
	}

	/**
	 * 获取已选主题
	 */
	ThemeInfo getTheme() {
		return theme;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_panel_display:
				togglePanel();
				break;
			case R.id.lay_theme_sel:
				openThemeSelect();
				break;

			default:
				break;
		}
	}

	public void onThemeResult(int requestCode, Intent data) {
		// Results with another request code or without data are ignored, so the host can pass
		// every result through here.
		if (requestCode == REQUEST_THEME && data != null) {
			// Parses into the existing object rather than replacing it, so a reference obtained
			// earlier from getTheme sees the new theme.
			theme.parseJson(data.getStringExtra("data"));

			refreshTheme();
		}
	}

	/**
	 * 更新已选数量
	 *
	 * @param count 数量
	 */
	public void updateCount(int count) {

		// Zero shows a fixed none string; any other count, for example 3, is formatted into the
		// count string using the text view's context.
		if (count == 0) {
			countText.setText(R.string.module_import_choose_none);
		}
		else {
			Context context = countText.getContext();
			countText.setText(context.getString(R.string.module_import_choose_count, count));
		}
	}

}
