/*
 * Horizontal view that shows one theme or activity tag as "#name#", optionally after a label. bind
 * picks the first tag of type 1 whose code is 36 or 37 and sets the label to theme or activity to
 * match; with no such tag the whole view is hidden. Tapping the tag text opens the theme detail
 * screen for code 36 and hands code and id to ActivityRouter otherwise. The label exists only when
 * the withName attribute is true, which is its default.
 */
package com.belvilor.ryb.kindergarten.ability.theme.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.theme.ThemeDetailFragment;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;

import lib.common.base.util.CollectionUtils;

import java.util.List;

/**
 * 主题活动标签视图
 *
 */
public class ThemeActivityTagView extends LinearLayout {

    private TextView themeLabel;
    private TextView tagText;

    /**
     * The tag chosen by the last bind; null when nothing matched, and then clicks do nothing.
     */
    private TagItem selectedActivity;

    /**
     * 绑定数据源
     *
     * @param tags 标签数据
     */
    public void bind(List<TagItem> tags) {
        // Cleared first, so a bind with no match never keeps the previous tag.
        selectedActivity = null;
        if (CollectionUtils.size(tags) > 0) {
            for (TagItem item : tags) {
                // Tags of any other type are skipped, whatever their code.
                if (item.getType() != 1) {
                    continue;
                }
                // The first match wins; a type-1 tag with another code is passed over and the loop
                // goes on.
                if (item.getCode() == 36) {
                    selectedActivity = item;
                    // The label is null when the view was built with withName false.
                    if (themeLabel != null) {
                        themeLabel.setText(R.string.module_theme_label);
                    }
                    break;
                } else if (item.getCode() == 37) {
                    selectedActivity = item;
                    if (themeLabel != null) {
                        themeLabel.setText(R.string.module_activity_label);
                    }
                    break;
                }
            }
        }

        if (selectedActivity == null) {
            setVisibility(View.GONE);

            return;
        }

        setVisibility(View.VISIBLE);
        // For example, a tag named "Kite" shows as "#Kite#".
        tagText.setText(String.format("#%s#", selectedActivity.getName()));
    }

    public ThemeActivityTagView(Context context) {
        this(context, null);
    }

    public ThemeActivityTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeActivityTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Stays true when no attributes are given, as with the one-argument constructor.
        boolean withName = true;

        // 属性解析
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ThemeActivityTagView);

            // Index 0 of the styled array; a missing attribute means true.
            withName = array.getBoolean(0, true);

            // The typed array goes back to the system once it has been read.
            array.recycle();
        }

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        // 前缀
        if (withName) {
            themeLabel = new TextView(context);
            // Sizes passed to setTextSize are in sp, while the padding values are raw pixels.
            themeLabel.setTextSize(16);
            themeLabel.setText(R.string.module_theme_label);
            themeLabel.setPadding(0, 5, 0, 5);
            themeLabel.setTextColor(context.getResources().getColor(R.color.text_primary));
            addView(themeLabel, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        tagText = new TextView(context);
        tagText.setTextSize(14);
        tagText.setSingleLine();
        tagText.setTextColor(context.getResources().getColor(R.color.text_title));
        tagText.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        tagText.setBackgroundResource(R.drawable.sel_bg_common_btn);
        tagText.setPadding(5, 5, 5, 5);

        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (withName) {
            // The 5dp gap is added only when there is a label to separate the tag from.
            layoutParams.leftMargin = UiUtils.dpToPx(5.0F);
        }
        addView(tagText, layoutParams);

        tagText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before a bind that found a tag.
                if (selectedActivity != null) {
                    if (selectedActivity.getCode() == 36) {
                        Intent intent = new Intent();
                        // The theme detail screen receives the tag id under "x_theme_id".
                        intent.putExtra("x_theme_id", selectedActivity.getId());

                        PlaceHolderActivity.startWithIntent(ThemeDetailFragment.class, intent);
                    } else {
                        // Any code other than 36, which after bind can only be 37, goes to the
                        // router with its id.
                        ActivityRouter.launch(selectedActivity.getCode(), selectedActivity.getId());
                    }
                }
            }
        });
    }
}
