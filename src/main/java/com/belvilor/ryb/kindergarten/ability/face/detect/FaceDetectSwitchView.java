/*
 * Builds, in code, a row holding an icon, a label and a help icon on the left, with a switch on
 * the right, for turning face recognition on or off. A tap anywhere on the row flips the switch. A
 * tap on the help icon builds an explanatory dialog on the activity at the top of the stack.
 * Callers read and set the checked state through isSwitchOpen and setSwitchOpen.
 */
package com.belvilor.ryb.kindergarten.ability.face.detect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.dialog.ConfirmDialog;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.widget.SwitchButton;
import com.belvilor.ryb.kindergarten.R;

/**
 * 功能描述:  智能开关，控制是否开启人脸识别
 */

public class FaceDetectSwitchView extends RelativeLayout {
    /**
     * Created in the three-argument constructor, which the other two constructors delegate to, so
     * it is set once any constructor returns.
     */
    private SwitchButton switchButton;

    /**
     * 功能描述：设置开关
     */
    public void setSwitchOpen(boolean checked) {
        switchButton.setChecked(checked);
    }

    /**
     * 功能描述：获取开关状态
     */
    public boolean isSwitchOpen() {
        return switchButton.isChecked();
    }

    public FaceDetectSwitchView(Context context) {
        this(context, null);
    }

    public FaceDetectSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceDetectSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Sizes are dp converted to pixels: 5 dp spacing and 25 dp square icons, with vertical
        // padding twice the horizontal (10 dp against 5 dp).
        int space = UiUtils.dpToPx(5);
        int size = UiUtils.dpToPx(25);
        setPadding(space, space * 2, space, space * 2);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView iconImageView = new ImageView(context);
        iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImageView.setImageResource(R.drawable.avatar_intel_shot);
        layout.addView(iconImageView, new LinearLayout.LayoutParams(size, size));

        TextView labelView = new TextView(context);
        labelView.setTextColor(context.getResources().getColor(R.color.text_primary));
        labelView.setText(R.string.module_face_detect_enable);
        labelView.setTextSize(16);
        labelView.setPadding(space, 0, space, 0);
        layout.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView helpImageView = new ImageView(context);
        helpImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        helpImageView.setImageResource(R.mipmap.icon_help);
        layout.addView(helpImageView, new LinearLayout.LayoutParams(size, size));
        // The help icon has its own click listener, so taps on it build the dialog instead of
        // reaching the row listener that toggles the switch.
        helpImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        addView(layout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        switchButton = new SwitchButton(context);
        LayoutParams switchParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The switch is pinned to the right edge and centred vertically, with a 5 dp right margin,
        // while the icon-and-label row stays at the left.
        switchParams.addRule(ALIGN_PARENT_RIGHT);
        switchParams.addRule(CENTER_VERTICAL);
        switchParams.rightMargin = space;
        addView(switchButton, switchParams);

        // The listener inverts the current state rather than setting a fixed value, so successive
        // taps on the row alternate on and off.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !switchButton.isChecked();
                switchButton.setChecked(checked);
            }
        });
    }

    /**
     * 功能描述：显示帮助对话框
     */
    private void showHelp() {
        // With no activity at the top of the stack, the help tap does nothing.
        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (activity != null) {
            // The dialog is created through the top activity, then given a title, a confirm label
            // and the same icon the row shows.
            ConfirmDialog dialog = activity.createCancelableDialog(R.string.module_face_detect_help, true);
            dialog.setTitleText(R.string.module_face_detect_help_title);
            dialog.setConfirmText(R.string.common_text_known);
            dialog.setMessageIcon(R.drawable.avatar_intel_shot);
        }
    }
}
