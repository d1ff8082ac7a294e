/*
 * Input area for a chat screen, stacked vertically: the primary input bar, an emoji grid and the
 * extend-function grid, with at most one of the two grids visible. The extend menu exists from
 * construction so items can be registered early, while the bar and the emoji grid are created by
 * init, which must run before any panel toggle. As the bar's listener, emoji and "more" taps
 * toggle the panels and hide the soft keyboard, and input-mode changes close them. Send and
 * voice-touch events are passed on to the screen's ChatInputMenuListener.
 */
package com.belvilor.app.plugin.im.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.plugin.im.ImSmileUtils;

/**
 * 聊天输入菜单：输入条（文字/语音），其下的表情面板和“+”功能面板（二者同时只显示一个）
 */
public class ChatInputMenu extends LinearLayout implements ChatPrimaryMenuBase.ChatPrimaryMenuListener {

    public interface ChatInputMenuListener {
        /** 发送文字 */
        void onSendText(String content);

        /** 按住说话按钮的触摸事件 */
        boolean onVoiceTouch(View v, MotionEvent event);
    }

    /**
     * Created in the constructor and added to the layout last in init, so it sits below the emoji
     * grid.
     */
    private final ChatExtendMenu extendMenu;

    private ChatPrimaryMenu primaryMenu;

    private GridView emojiPanel;

    private ChatInputMenuListener listener;

    public ChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 功能项在 init() 之前注册
        extendMenu = new ChatExtendMenu(context);
        extendMenu.setVisibility(GONE);
    }

    public void init() {
        primaryMenu = new ChatPrimaryMenu(getContext());
        primaryMenu.setChatPrimaryMenuListener(this);
        addView(primaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The same code array backs the cells and the click handler, so a position maps to the
        // code that is both shown and inserted.
        final String[] codes = ImSmileUtils.getSmileCodes();
        emojiPanel = new GridView(getContext());
        emojiPanel.setNumColumns(7);
        emojiPanel.setVisibility(GONE);
        emojiPanel.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, codes) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Each cell's text is replaced by the rendered emoji for its code instead of the
                // raw code.
                view.setText(ImSmileUtils.getSmiledText(getContext(), codes[position]));
                return view;
            }
        });
        emojiPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserts the raw code into the input; it is rendered when the message text is
                // displayed.
                primaryMenu.appendText(codes[position]);
            }
        });
        addView(emojiPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void registerExtendMenuItem(int titleRes, int iconRes, int action, ChatExtendMenu.ItemClickListener l) {
        extendMenu.registerMenuItem(titleRes, iconRes, action, l);
    }

    /**
     * Closes both panels and clears the emoji button's selected state; the emoji part is skipped
     * until init has created the grid.
     */
    public void hideExtendMenu() {
        extendMenu.setVisibility(GONE);
        if (emojiPanel != null) {
            emojiPanel.setVisibility(GONE);
            primaryMenu.setEmojiSelected(false);
        }
    }

    /**
     * @return true 表示收起了面板，返回键已处理
     */
    public boolean onBackPressed() {
        // Visibility is read before hideExtendMenu changes it, so the result tells whether a panel
        // was open when back was pressed.
        boolean shown = extendMenu.getVisibility() == VISIBLE
                || (emojiPanel != null && emojiPanel.getVisibility() == VISIBLE);
        hideExtendMenu();
        return shown;
    }

    @Override
    public void onToggleEmoji() {
        // Decides from the state before hiding: a tap while the emoji grid is open closes it, and
        // a tap while the extend grid is open swaps it for the emoji grid.
        boolean show = emojiPanel.getVisibility() != VISIBLE;
        hideExtendMenu();
        if (show) {
            hideKeyboard();
            emojiPanel.setVisibility(VISIBLE);
            primaryMenu.setEmojiSelected(true);
        }
    }

    @Override
    public void onMoreClick() {
        // Same toggle as emoji: an open panel closes, and a closed one opens after the emoji grid
        // and keyboard are hidden.
        boolean show = extendMenu.getVisibility() != VISIBLE;
        hideExtendMenu();
        if (show) {
            hideKeyboard();
            extendMenu.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onInputModeChanged() {
        hideExtendMenu();
    }

    @Override
    public boolean onPressToSpeakTouch(View v, MotionEvent event) {
        // Returns false when no listener is set, so the touch is not consumed.
        return listener != null && listener.onVoiceTouch(v, event);
    }

    @Override
    public void onSendMessage(String content) {
        // Null, empty and whitespace-only text such as "  " are dropped; otherwise the untrimmed
        // text is what gets sent.
        if (listener != null && content != null && !content.trim().isEmpty()) {
            listener.onSendText(content);
        }
    }

    private void hideKeyboard() {
        // Uses this view's window token, so the keyboard is hidden for whichever field in the
        // window holds focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
