/*
 * A bottom-anchored dialog that lists buttons in a container, with a fixed cancel button that
 * dismisses it. onCreate inflates the layout and finds the container, so addButton works only
 * after the dialog has been created, for example after show(). Earlier calls log an error and drop
 * the button. Each new button after the first is preceded by a 1px grey separator, and
 * updateButtonBackgrounds then gives the first, middle and last buttons their matching
 * backgrounds.
 */
package com.belvilor.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvilor.app.R;
import com.belvilor.app.util.Logger;

/**
 * 底部弹出对话框
 *
 */
public class BottomSelectDialog extends BottomDialog
{
    /**
     * Null until onCreate runs; addButton and updateButtonBackgrounds both check it before use.
     */
    protected LinearLayout buttonContainer;

    public BottomSelectDialog(Context context)
    {
        super(context);
    }

    public void addButton(int text, View.OnClickListener listener)
    {
        if (null == buttonContainer)
        {
            Logger.error("button content layout is null");
            return;
        }

        // Separators go only between buttons, so the children alternate button, separator, button;
        // three addButton calls give five children.
        if (buttonContainer.getChildCount() > 0)
        {
            View view = new View(getContext());
            view.setBackgroundColor(Color.rgb(235, 235, 235));
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            buttonContainer.addView(view);
        }

        Button button = new Button(getContext());

        button.setText(text);
        button.setTextColor(getContext().getResources().getColor(R.color.text_title));
        // The value 20 is in scaled pixels, the default unit of setTextSize(float).
        button.setTextSize(20);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        buttonContainer.addView(button);

        updateButtonBackgrounds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bottom_select_dialog);

        buttonContainer = (LinearLayout) findViewById(R.id.dialog_content);

        View cancel = findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dismiss();
            }
        });
    }

    private void updateButtonBackgrounds()
    {
        if (null == buttonContainer)
        {
            Logger.error("button content layout is null");
            return;
        }

        // The count includes separators. With one button the count is 1 and that button gets the
        // single style. With two buttons the count is 3: child 0 gets the up style and child 2
        // gets the down style. The loop then checks only child 1, a separator, which the
        // instanceof test skips, so separators are never restyled.
        int count = buttonContainer.getChildCount();
        if (count == 1)
        {
            View btnView = buttonContainer.getChildAt(0);
            btnView.setBackgroundResource(R.drawable.btn_bottom_dialog_single);
        }
        else if (count > 1)
        {
            View btnView = buttonContainer.getChildAt(0);
            btnView.setBackgroundResource(R.drawable.btn_bottom_dialog_up);

            btnView = buttonContainer.getChildAt(count - 1);
            btnView.setBackgroundResource(R.drawable.btn_bottom_dialog_down);

            for (int i = 1; i < (count - 1); i++)
            {
                btnView = buttonContainer.getChildAt(i);
                if (btnView instanceof Button)
                {
                    btnView.setBackgroundResource(R.drawable.btn_bottom_dialog_center);
                }
            }
        }
    }
}
