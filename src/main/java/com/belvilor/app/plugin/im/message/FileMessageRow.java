/*
 * Message row for file attachments. It shows the name and size, plus a download state for received
 * files or send progress for sent ones. A click opens the local copy when it exists and sends a
 * read receipt for a received message. Status changes refresh the whole list through the adapter.
 */
package com.belvilor.app.plugin.im.message;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.util.Logger;
import lib.common.base.util.CollectionUtils;
import com.belvilor.im.easemob.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.util.FileUtils;
import com.easemob.util.TextFormater;

import java.io.File;

public class FileMessageRow extends BaseMessageRow
{
    protected TextView fileNameView;

    protected TextView fileSizeView;

    protected TextView fileStateView;

    private NormalFileMessageBody fileBody;

    public FileMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter)
    {
        super(context, message, position, adapter);
    }

    @Override
    protected void onBubbleClick()
    {
        // fileBody is set in fillContent, so this relies on bind having run before the bubble can
        // be clicked.
        String filePath = fileBody.getLocalUrl();
        File file = new File(filePath);
        if (file.exists())
        {
            FileUtils.openFile(file, (Activity) context);
        }
        else
        {
            Logger.warn("click bubble, maybe display the download detail.");
        }

        // Acks on every click, whether or not the file exists locally; passing false means group
        // chats are not skipped.
        ackMessage(false);
    }

    @Override
    protected void findSubViews()
    {
        fileNameView = (TextView) findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.tv_file_size);
        fileStateView = (TextView) findViewById(R.id.tv_file_state);
        percentageView = (TextView) findViewById(R.id.percentage);
    }

    @Override
    protected void inflateLayout()
    {
        // The layout is fixed at construction by the first message's direction. A recycled row
        // keeps it, which holds because the adapter gives sent and received files separate view
        // types.
        inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.chat_row_received_file : R.layout.chat_row_sent_file,
                this);
    }

    @Override
    protected void fillContent()
    {
        fileBody = (NormalFileMessageBody) message.getBody();
        String filePath = fileBody.getLocalUrl();
        // show file name
        fileNameView.setText(fileBody.getFileName());
        // show file size
        fileSizeView.setText(TextFormater.getDataSize(fileBody.getFileSize()));

        // Received files report only whether the local file exists, with no progress.
        if (message.direct == EMMessage.Direct.RECEIVE)
        {
            File file = new File(filePath);
            if (file.exists())
            {
                fileStateView.setText(R.string.common_text_download_done);
            }
            else
            {
                fileStateView.setText(R.string.common_text_download_not);
            }
        }
        else
        {
            updateSendStatus();
        }
    }

    @Override
    protected void onStatusChanged()
    {
        // Rebuilds the visible rows, so this row's updateSendStatus runs again through getView and
        // bind.
        adapter.notifyDataSetChanged();
    }

    protected void fetchMessage()
    {
        // A fetch starts only when connected, and it is handed to TaskExecutor.execute rather than
        // run inline.
        if (CollectionUtils.isNetworkConnected(getContext()))
        {
            TaskExecutor.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    EMChatManager.getInstance().asyncFetchMessage(message);
                }
            });
        }
    }

    protected void updateSendStatus()
    {
        // message status callback
        ensureUiCallback();

        // Each status sets the progress bar, the percentage and the resend icon together. Any
        // status other than the three named is shown like INPROGRESS; for example, progress 40
        // shows "40%".
        switch (message.status)
        {
            case SUCCESS:
                progressBar.setVisibility(View.INVISIBLE);
                if (null != percentageView)
                {
                    percentageView.setVisibility(View.INVISIBLE);
                }
                statusView.setVisibility(View.INVISIBLE);
                break;
            case FAIL:
                progressBar.setVisibility(View.INVISIBLE);
                if (null != percentageView)
                {
                    percentageView.setVisibility(View.INVISIBLE);
                }
                statusView.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                progressBar.setVisibility(View.VISIBLE);
                if (null != percentageView)
                {
                    percentageView.setVisibility(View.VISIBLE);

                    percentageView.setText(String.format("%d%%", message.progress));
                }
                statusView.setVisibility(View.INVISIBLE);
                break;
            default:
                progressBar.setVisibility(View.VISIBLE);
                if (null != percentageView)
                {
                    percentageView.setVisibility(View.VISIBLE);

                    percentageView.setText(String.format("%d%%", message.progress));
                }
                statusView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 发送已读回执
     */
    protected void ackMessage(boolean group)
    {
        // Nothing happens for a null message or one already acked; with group true, group-chat
        // messages are skipped as well.
        if (message != null && !message.isAcked)
        {
            if (group && message.getChatType() == EMMessage.ChatType.GroupChat)
            {
                return;
            }

            if (message.direct == EMMessage.Direct.RECEIVE)
            {
                // The flag is set before the receipt call, so a failed call is only logged and a
                // later click does not send it again.
                message.isAcked = true;
                try
                {
                    // 看了某条消息后，发送消息已读回执
                    EMChatManager.getInstance().ackMessageRead(message.getFrom(),
                            message.getMsgId());
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        }
    }
}
