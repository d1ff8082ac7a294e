/*
 * Shows a pager of photos in which each can be ticked or unticked up to a maximum, then hands the
 * whole list back to the caller. The static launch methods pack the start index and the maximum
 * into the intent. initViews reads the maximum and wires the bars, and onPhotoChanged tracks which
 * item is on screen. The tick button flips that item's flag and recounts. Leaving by back or the
 * finish button serializes every photo, ticked or not, as the result.
 */
package com.belvilor.app.plugin.image.select.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.plugin.image.display.BasePhotoActivity;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.ControlsPanel;

import lib.common.base.data.json.JsonArrayUtils;

import java.util.List;

/**
 * 图片预览页面
 *
 */

public class SelectPhotoPreviewActivity extends BasePhotoActivity<SelectPhotoItem> implements
    View.OnClickListener {

    // 标题栏
    private View selectView;
    private TextView indicatorText;

    // 原图, 完成
    private TextView chosenText;
    /**
     * Toggled by the original-image button and shown only in that button's selected state; it is
     * not written into the returned data.
     */
    private boolean originalChecked;

    // 浮动区域管理
    private ControlsPanel controlsPanel;

    // 已选图片
    private int selectedCount;

    // 选择最多数量
    private int maxCount;

    /**
     * Item now on screen; set by onPhotoChanged and changed by the tick button in onClick.
     */
    private SelectPhotoItem currentItem;

    public SelectPhotoPreviewActivity() {
        originalChecked = false;
    }

    /**
     * Returns RESULT_OK with the full photo list as a JSON array string under "data", so a back
     * press also counts as confirming the current choices.
     */
    private void finishWithSelection() {

        List<SelectPhotoItem> photos = getPhotos();

        Intent intent = new Intent();

        intent.putExtra("data", JsonArrayUtils.toJsonArray(photos).toString());

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void updateSelectedCount() {

        // Counts from scratch over all photos rather than adjusting by one, so items that arrived
        // already selected are included; e.g. two preselected items plus one tick gives 3.
        selectedCount = 0;
        List<SelectPhotoItem> photos = getPhotos();
        for (SelectPhotoItem photo : photos) {
            if (photo.isSelected()) {
                selectedCount++;
            }
        }

        String finishText = getString(R.string.common_text_selected);
        String text = String.format(finishText + "(%d)", selectedCount);
        chosenText.setText(text);
    }

    @Override
    protected void initViews() {

        // A missing extra falls back to 9; a value of 0 switches the page to view-only.
        maxCount = getIntent().getIntExtra("max", 9);

        initLayout(R.layout.activity_photo_sel_preview, 0, android.R.color.black);

        // set system ui
        showSystemUi();

        View topView = findViewById(R.id.layout_top);
        View bottomView = findViewById(R.id.layout_bottom);

        View backView = topView.findViewById(R.id.btn_finish);
        View originalView = bottomView.findViewById(R.id.btn_original);
        selectView = topView.findViewById(R.id.check_photo_select);

        indicatorText = (TextView) topView.findViewById(R.id.tv_indicator);
        chosenText = (TextView) bottomView.findViewById(R.id.tv_chosen);

        controlsPanel = new ControlsPanel(false);

        // 不可选择时仅展示图片
        if (maxCount == 0) {
            // Only the top bar joins the panel, so tapping the image shows or hides just that bar,
            // and the selection controls get no listeners.
            controlsPanel.setViews(topView, null, null, null);
            backView.setOnClickListener(this);

            // 隐藏图片选择框和底部选择区域
            selectView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        } else {
            controlsPanel.setViews(topView, bottomView, null, null);
            backView.setOnClickListener(this);
            selectView.setOnClickListener(this);
            originalView.setOnClickListener(this);
        }
    }

    @Override
    protected void onImageClick() {
        controlsPanel.toggle();
    }

    @Override
    public void onBackPressed() {
        finishWithSelection();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_finish) {
            onBackPressed();
        } else if (id == R.id.btn_original) {
            originalChecked = !originalChecked;
            view.setSelected(originalChecked);
        } else if (id == R.id.check_photo_select) {
            // 未勾选
            if (!view.isSelected()) {
                // 已选择图片数超过上限
                if (selectedCount >= maxCount) {
                    // At the limit a tick is refused; e.g. maxCount 3 with 3 ticked shows a toast
                    // for a fourth and changes nothing, while unticking is always allowed.
                    String tip = getString(R.string.photo_choose_max_tip, maxCount);
                    ToastUtils.show(this, tip);
                    return;
                }

                // 选中当前项
                currentItem.setSelected(true);
                selectView.setSelected(true);
            } else {
                // 取消当前项
                currentItem.setSelected(false);
                selectView.setSelected(false);
            }

            // 刷新计数
            updateSelectedCount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs chosenText already bound by initViews; it sets the label to the count of items
        // that arrived selected.
        updateSelectedCount();
    }

    /**
     * Starts through PhotoBrowserLauncher with the photo list; "extra_pos" picks the first item
     * shown and "max" is the limit read back in initViews.
     */
    public static void launch(List<SelectPhotoItem> photos, int defaultIndex, int maxCount,
        int requestCode) {

        Intent intent = new Intent();
        intent.putExtra("extra_pos", defaultIndex);
        intent.putExtra("max", maxCount);
        PhotoBrowserLauncher.launch(SelectPhotoPreviewActivity.class, requestCode, intent, photos);
    }

    public static void launchFromFragment(ActivityHost from, List<SelectPhotoItem> photos,
        int defaultIndex, int maxCount, int requestCode) {

        // Returns silently when there is no host activity to start from, so nothing opens and no
        // result comes back.
        if (from == null || from.getActivity() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("extra_pos", defaultIndex);
        intent.putExtra("max", maxCount);
        intent.setClass(from.getActivity(), SelectPhotoPreviewActivity.class);
        PhotoBrowserLauncher.launch(from, requestCode, intent, photos);
    }

    @Override
    protected void onPhotoChanged(SelectPhotoItem photoInfo, int currentIndex, int count) {

        Logger.callerInfo();

        currentItem = photoInfo;
        indicatorText.setText(String.format("%d/%d", currentIndex, count));
        // Syncs the tick button with the new item so that onClick reads the right state from
        // view.isSelected().
        selectView.setSelected(photoInfo.isSelected());
    }
}
