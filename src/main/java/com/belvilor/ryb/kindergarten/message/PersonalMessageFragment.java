package com.belvilor.ryb.kindergarten.message;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.function.FunctionTipManager;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.fragment.PullListFragment;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.support.comment.ReplyButton;
import com.belvilor.ryb.support.message.MessageItem;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.List;

/**
 * 个人消息
 *
 *
 */
public class PersonalMessageFragment extends ListBaseFragment<PersonalMessage> {

    public static final String EXTRA_TYPE = "x_type";

    /**
     * Stopped in onDestroyView.
     */
    private ReadReceiptRequest receiptSender = new ReadReceiptRequest();

    /**
     * Defaults to TYPE_DEFAULT (0) when no intent or extra is given. Selects the list filter,
     * cache key, title and function id.
     */
    private int                type;

    @Override
    protected AbilityListHandler<PersonalMessage> createPresenter() {
        return new PersonalMessageLoader();
    }

    @Override
    protected String getCacheKey() {
        // Separate cache per type. For example, comments use the base key plus "2".
        return super.getCacheKey().concat(Integer.toString(type));
    }

    @Override
    protected boolean appendItems(List<PersonalMessage> data) {

        boolean res = super.appendItems(data);

        // 上报已读
        if (!res && CollectionUtils.size(data) > 0) {
            receiptSender.sendReceiptForType(type);

            PersonalMessage message = data.get(0);
            long postTimestamp = DateFormatUtil.toMillis(message.getPostTime());
            MessageItem.saveMessage(getFunctionId(), buildContent(message), postTimestamp);

            // The social row also counts 51, so opening the @ list clears it here.
            if (type == PersonalMessage.TYPE_AT) {
                // 清除@消息未读数
                FunctionTipManager.getInstance().resetCount(51);
            }
        }

        return res;
    }

    /**
     * TYPE_AT maps to 52 and TYPE_COMMENT to 54, the social and remind category ids, so the saved
     * summary lands on the row that opened this list. Any other type uses 38.
     */
    @Override
    public int getFunctionId() {
        int messageType = 38;
        if (type == PersonalMessage.TYPE_AT) {
            messageType = 52;
        }
        else if (type == PersonalMessage.TYPE_COMMENT) {
            messageType = 54;
        }
        return messageType;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        receiptSender.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (null != intent) {
            // Missing extra falls back to TYPE_DEFAULT.
            type = intent.getIntExtra(EXTRA_TYPE, PersonalMessage.TYPE_DEFAULT);
        }

        // Other types keep the title from getTitleRes.
        if (type == PersonalMessage.TYPE_AT) {
            getTitleBar().setTitle(R.string.module_title_msg_social);
        }
        else if (type == PersonalMessage.TYPE_COMMENT) {
            getTitleBar().setTitle(R.string.module_title_msg_remind);

        }
    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);

        listView.setDividerHeight(UiUtils.dpToPx(15.0F));
        setAdapter(new PersonalMessageAdapter());
    }

    @Override
    protected void onItemSelected(AbilityListHandler<PersonalMessage> loader) {
        // Safe cast only because createPresenter always returns a PersonalMessageLoader.
        PersonalMessageLoader messageLoader = (PersonalMessageLoader) loader;
        messageLoader.loadType(type);
    }

    @Override
    protected void onItemClicked(PersonalMessage item, PullListFragment<PersonalMessage, ListView>.ItemClickInfo holder) {

        ActivityRouter.launch(item.getFunctionId(), item.getContentId());
    }

    /**
     * Summary text saved for the category row. A null user name becomes empty. Type 4 gives the
     * praise text, and unknown types give an empty string.
     */
    private String buildContent(PersonalMessage message) {
        String author = StringUtils.nullToEmpty(message.getUserName());

        switch (message.getType()) {
            case PersonalMessage.TYPE_AT:
                return getString(R.string.module_psn_msg_at_tip);

            case PersonalMessage.TYPE_COMMENT:
                return author.concat(getString(R.string.module_psn_msg_comment_pf))
                        .concat(message.getContent());

            case PersonalMessage.TYPE_REPLY:
                return author.concat(getString(R.string.module_psn_msg_reply_pf))
                        .concat(message.getContent());

            case 4:
                return author.concat(getString(R.string.module_message_praise_content));

            default:
                return "";
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_message_title;
    }

    private class PersonalMessageAdapter extends PullListFragment<PersonalMessage, ListView>.DataAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are recycled, so every field below is reset on each bind.
                convertView = View.inflate(getActivity(), R.layout.item_personal_msg, null);
            }

            InfoItemTitleBar titleBar = (InfoItemTitleBar) convertView
                    .findViewById(R.id.bar_item_title);

            TextView contentText = (TextView) convertView.findViewById(R.id.tv_content);

            PersonalMessage message = (PersonalMessage) getItem(position);

            titleBar.setPerson(message.getUserId(), message.getUserName(), message.getUserAvatar());
            titleBar.setTime(ImageLoader.formatTime(message.getPostTime()));
            // Cleared first so a recycled row does not keep a reply button from an earlier
            // message.
            titleBar.clearButtons();

            // 回复评论
            if (message.getType() == PersonalMessage.TYPE_COMMENT
                    || message.getType() == PersonalMessage.TYPE_REPLY) {

                ReplyButton replyButton = new ReplyButton(getActivity());
                replyButton.setReplyTarget(message.getFunctionId(), message.getContentId(), message.toComment());
                titleBar.addButton(replyButton);
            }

            switch (message.getType()) {

                case PersonalMessage.TYPE_AT:
                    contentText.setText(R.string.com_relative_tip);
                    break;

                case PersonalMessage.TYPE_COMMENT:
                    contentText.setText(R.string.module_psn_msg_comment_pf);
                    contentText.append(message.getContent());
                    break;

                case PersonalMessage.TYPE_REPLY:
                    contentText.setText(R.string.module_psn_msg_reply_pf);
                    contentText.append(message.getContent());
                    break;

                case 4:
                    contentText.setText(R.string.module_message_praise_content);
                    break;

                // Unknown types clear the content text left by the recycled row.
                default:
                    contentText.setText("");
                    break;
            }

            return convertView;
        }

    }

}
