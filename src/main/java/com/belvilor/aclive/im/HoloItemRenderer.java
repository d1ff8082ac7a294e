/*
 * Renders a chat message as a row with an avatar and a text line, reusing rows through a holder
 * kept in the view tag. The avatar is loaded from the channel URL on every call, so a recycled row
 * is repointed at the new message's image. The text is the channel name, two spaces and the label,
 * with the name colored message_dark.
 */
package com.belvilor.aclive.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.aclive.R;
import com.belvilor.app.ui.ImageLoader;

/**
 * 带头像的消息渲染器
 */
public class HoloItemRenderer implements ChatItemRenderer {

    /**
     * Caches both child views of an inflated row so recycled rows skip the lookups; a recycled
     * convertView must carry this holder as its tag.
     */
    static class HoloViewHolder {

        ImageView avatar;
        TextView  textView;
    }

    private Context        context;
    private LayoutInflater inflater;

    public HoloItemRenderer(Context context) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(ChannelInfo msg, View convertView, ViewGroup parent) {

        HoloViewHolder holder;
        View           view;
        if (convertView == null) {

            holder = new HoloViewHolder();

            view = inflater.inflate(R.layout.layout_chat_item_holo, parent, false);

            holder.textView = (TextView) view.findViewById(R.id.text_view);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);

            view.setTag(holder);

        } else {

            view = convertView;

            holder = (HoloViewHolder) view.getTag();
        }

        // Runs for both fresh and recycled rows; skipping it on reuse would leave the previous
        // message's avatar in place.
        ImageLoader.load(holder.avatar, msg.getChannelUrl());

        // Example: name "Ann" and label "hi" give "Ann  hi", and the name span covers indices 0 to
        // 3.
        String  fullText  = msg.getChannelName().concat("  ").concat(msg.getLabel());
        Spannable spanText = new SpannableString(fullText);
        // A nonzero id gives message_light body text and id 0 gives message_dark_sub; only the
        // body color differs between the branches.
        if (msg.getId() != 0) {
            spanText.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.message_dark)), 0,
                    msg.getChannelName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.message_light));
        } else {
            spanText.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.message_dark)), 0,
                    msg.getChannelName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.message_dark_sub));
        }

        holder.textView.setText(spanText);

        return view;
    }
}
