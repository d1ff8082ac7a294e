/*
 * A horizontal pill that shows a tag's name, with an optional delete button. Every constructor
 * funnels into init, which adds the label first and then the button when one is requested. bindTag
 * stores the TagItem as the view tag and shows its name, and getTagInfo reads it back. Deleting
 * removes the view from its parent before notifying the listener.
 */
package com.belvilor.ryb.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;

/**
 * 标签视图
 */
public class TagView extends LinearLayout {

    /**
     * 左右留白
     */
    private int padding;

    /**
     * 删除按钮
     */
    private ImageView deleteButton;

    /**
     * 标签名称
     */
    private TextView labelView;


    /**
     * 标签删除监听
     */
    private OnTagRemovedListener removeListener;

    /**
     * 构造器
     */
    public TagView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * 构造器
     */
    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造器
     */
    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Both the XML-style constructors and the context-only constructor always include the
        // delete button.
        init(context, true);
    }

    /**
     * 构造器
     */
    public TagView(Context context, boolean withDeleteButton) {
        // This is the only constructor that can leave the delete button out.
        super(context, null, 0);

        init(context, withDeleteButton);
    }

    private void init(Context context, boolean withDeleteButton) {
        // The 5dp value serves as the left inset and as the padding around the delete icon.
        this.padding = UiUtils.dpToPx(5);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.bg_tag_view);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));

        addView(createLabel(context));

        if (withDeleteButton) {
            // With a button, the right padding is 0 because the 30dp button and its own padding
            // fill that side. Without one, the padding is a symmetric 5dp.
            setPadding(padding, 0, 0, 0);
            int btnSize = UiUtils.dpToPx(30);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnSize, btnSize);
            addView(createDeleteButton(context), btnParams);
        } else {
            setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * 创建删除按钮
     */
    private View createDeleteButton(Context context) {

        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.btn_delete_dark);
        // The transparent background leaves only the delete icon visible, on top of the pill's
        // background.
        deleteButton.setBackgroundResource(R.color.transparent);
        deleteButton.setPadding(padding, padding, padding, padding);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });

        return deleteButton;
    }

    /**
     * 刪除标签视图
     */
    public void removeSelf() {
        ((ViewGroup) getParent()).removeView(this);
        // The view must be attached to a ViewGroup. The listener runs after removal, when the view
        // no longer has a parent.
        if (null != removeListener) {
            removeListener.onRemoved(this);
        }
    }

    /**
     * 创建标签名称
     */
    private TextView createLabel(Context context) {

        labelView = new TextView(context);
        labelView.setTextSize(14);
        labelView.setSingleLine();
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(context.getResources().getColor(R.color.text_primary));

        return labelView;
    }

    /**
     * 获取标签数据
     */
    public TagItem getTagInfo() {

        Object data = getTag();
        // Returns null when there is no view tag or the tag is of another type.
        if (data instanceof TagItem) {
            return (TagItem) data;
        }

        return null;
    }

    /**
     * 获取标签名称
     */
    public String getTagText() {
        // This is the label's current text, which differs from the bound item's name if setTagText
        // is called after bindTag.
        return labelView.getText().toString();
    }


    /**
     * 设置删除按钮可见性
     */
    public void setButtonVisibility(int visibility) {
        // deleteButton is null for views built without it, so this call then does nothing.
        if (null != deleteButton) {
            deleteButton.setVisibility(visibility);
        }
    }

    /**
     * 绑定删除事件
     */
    public void setOnRemovedListener(OnTagRemovedListener listener) {
        removeListener = listener;
    }

    /**
     * 设置标签名称
     */
    public void setTagText(String txt) {
        labelView.setText(txt);
    }

    /**
     * 绑定标签数据
     */
    public void bindTag(TagItem tag) {
        // A null tag leaves both the stored item and the label unchanged.
        if (null != tag) {
            setTag(tag);
            setTagText(tag.getName());
        }
    }

    /**
     * 标签删除监听接口
     */
    public interface OnTagRemovedListener {
        void onRemoved(TagView tagView);
    }
}
