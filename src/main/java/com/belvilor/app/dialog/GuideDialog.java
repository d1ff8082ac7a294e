/*
 * Shows a full-screen guide image until the user closes it, remembered through a boolean
 * preference under the guide key. showOnce ignores a key equal to the last one requested, records
 * the key, and creates the dialog only when that key's flag is false. Closing through the read
 * button, or through the image when the button is hidden, dismisses the dialog, clears the last
 * key and stores true under the key, so later calls show nothing.
 */
package com.belvilor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvilor.app.R;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.utils.ui.UiUtils;

import lib.common.base.util.StringUtils;

/**
 * 全屏引导图
 *
 */
public class GuideDialog extends Dialog
{
    /**
     * Static, so shared by all instances. It is set even when the stored flag stops the dialog
     * from showing, so a repeat call with that key returns early, and only the close listener
     * resets it.
     */
    private static String lastGuideKey;

    private String key;

    private int backgroundRes;

    private boolean showReadButton;

    private View guideView;

    private View.OnClickListener closeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            dismiss();
            lastGuideKey = null;

            // 已点击过，设置为不展示
            AppPreferences.getInstance().putBoolean(key, true);
        }
    };

    private GuideDialog(Context context, String key, boolean showReadButton)
    {
        super(context, R.style.Dialog_Fullscreen);

        // The back key still cancels the dialog; that path leaves both the stored flag and
        // lastGuideKey unchanged.
        setCanceledOnTouchOutside(false);

        this.key = key;
        this.showReadButton = showReadButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_guide);

        UiUtils.setFullScreen(getWindow(), true);

        guideView = findViewById(R.id.guide_background);
        // showOnce calls setBackground before show(), while guideView is still null, so the stored
        // id is applied here.
        if (backgroundRes > 0)
        {
            guideView.setBackgroundResource(backgroundRes);
        }

        View readButton = findViewById(R.id.read_button);
        // If the layout has no read button, neither the button nor the image gets the close
        // listener.
        if (readButton != null)
        {
            if (showReadButton)
            {
                readButton.setVisibility(View.VISIBLE);
                readButton.setOnClickListener(closeListener);
            }
            else
            {
                readButton.setVisibility(View.GONE);
                guideView.setOnClickListener(closeListener);
            }
        }
    }

    public void setBackground(int bgId)
    {
        if (guideView == null)
        {
            backgroundRes = bgId;
        }
        else
        {
            guideView.setBackgroundResource(bgId);
        }
    }

    /**
     * 显示引导图
     */
    public static void show(Context context, String guideKey, int bgId)
    {
        // show always displays the read button, so only that button closes the guide.
        showOnce(context, guideKey, bgId, true);
    }

    /**
     * 显示引导图
     */
    public static void showOnce(Context context, String guideKey, int bgId, boolean showButton)
    {
        if (StringUtils.isEqual(lastGuideKey, guideKey))
        {
            return;
        }

        lastGuideKey = guideKey;

        if (!AppPreferences.getInstance().getBoolean(guideKey, false))
        {
            GuideDialog dialog = new GuideDialog(context, guideKey, showButton);
            dialog.setBackground(bgId);
            dialog.show();
        }
    }
}
