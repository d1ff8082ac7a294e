/*
 * Converts emoticon codes in message text to display characters by plain text replacement. One
 * table drives the replacement and also fixes the order of codes for the picker. getSmiledText
 * returns an editable builder holding the replaced text, without adding spans.
 */
package com.belvilor.app.plugin.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * 表情：消息里以文字代码（如 "[):]"）传送，显示时换成表情字符
 */
public final class ImSmileUtils {

    /** 表情代码与显示的字符，顺序即表情面板的顺序 */
    private static final String[][] SMILES = {
            {"[):]", "\uD83D\uDE0A"}, {"[:D]", "\uD83D\uDE03"}, {"[;)]", "\uD83D\uDE09"}, {"[:-o]", "\uD83D\uDE2E"},
            {"[:p]", "\uD83D\uDE1B"}, {"[(H)]", "\uD83D\uDE0E"}, {"[:@]", "\uD83D\uDE20"}, {"[:s]", "\uD83D\uDE15"},
            {"[:$]", "\uD83D\uDE33"}, {"[:(]", "\uD83D\uDE1F"}, {"[:'(]", "\uD83D\uDE22"}, {"[:|]", "\uD83D\uDE10"},
            {"[(a)]", "\uD83D\uDE07"}, {"[8o|]", "\uD83D\uDE2C"}, {"[|-)]", "\uD83D\uDE34"}, {"[+o(]", "\uD83E\uDD22"},
            {"[(Y)]", "\uD83D\uDC4D"}, {"[(N)]", "\uD83D\uDC4E"}, {"[(L)]", "\u2764\uFE0F"}, {"[(F)]", "\uD83C\uDF39"}};

    private ImSmileUtils() {
    }

    /**
     * @return 全部表情代码
     */
    public static String[] getSmileCodes() {
        // Builds a new array on each call, in table order.
        String[] codes = new String[SMILES.length];
        for (int i = 0; i < SMILES.length; i++) {
            codes[i] = SMILES[i][0];
        }
        return codes;
    }

    /**
     * 把文字中的表情代码换成表情
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Null text becomes empty.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        for (String[] smile : SMILES) {
            // Each code, in table order, replaces all of its occurrences. The search resumes just
            // after the inserted characters, so the replacement is never rescanned for the same
            // code. Example: in "a[):]b" the code at index 1 is replaced, and the next search
            // starts at 1 plus the inserted length.
            for (int at = builder.toString().indexOf(smile[0]); at >= 0;
                    at = builder.toString().indexOf(smile[0], at + smile[1].length())) {
                builder.replace(at, at + smile[0].length(), smile[1]);
            }
        }
        return builder;
    }
}
