/*
 * Renders a chat message as one text row using the view-holder pattern. A fresh row is inflated
 * and its TextView is cached in the view's tag, while a recycled row reuses that cached holder.
 * The text is the channel name, two spaces, then the label, with the name part colored apart from
 * the rest of the line.
 */
package com.belvilor.aclive.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.aclive.R;

/**
 * 纯文字样式的消息渲染器
 */
public class FrameItemRenderer implements ChatItemRenderer {

    /**
     * Holds the looked-up TextView so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    static class FrameViewHolder {

        TextView textView;
    }

    private Context        context;
    private LayoutInflater inflater;

    public FrameItemRenderer(Context context) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(ChannelInfo msg, View convertView, ViewGroup parent) {

        FrameViewHolder holder;
        View            view;

        // A non-null convertView must be a row this renderer inflated, because its tag is cast to
        // FrameViewHolder.
        if (convertView == null) {

            holder = new FrameViewHolder();

            view = inflater.inflate(R.layout.layout_chat_item_frame, parent, false);

            holder.textView = (TextView) view.findViewById(R.id.text_view);

            view.setTag(holder);

        } else {

            view = convertView;

            holder = (FrameViewHolder) view.getTag();
        }

        // Example: name "Ann" and label "hi" give "Ann  hi"; the span below covers indices 0 to 3,
        // which is just "Ann".
        String fullText  = msg.getChannelName().concat("  ").concat(msg.getLabel());
        Spannable spanText = new SpannableString(fullText);
        // Any nonzero id picks message_light for the body text and id 0 picks message_white; the
        // name span is message_white_sub either way.
        if (msg.getId() != 0) {
            spanText.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.message_white_sub)), 0,
                    msg.getChannelName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.message_light));
        } else {
            spanText.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.message_white_sub)), 0,
                    msg.getChannelName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.message_white));
        }

        holder.textView.setText(spanText);

        return view;
    }

}
