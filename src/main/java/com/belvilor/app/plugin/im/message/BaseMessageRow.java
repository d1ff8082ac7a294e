/*
 * Base view for one row of the chat message list. The constructor stores the message, position and
 * adapter, then lets the subclass inflate its layout and find its own views; shared views such as
 * the timestamp, avatar, status and progress are found by common ids and may be absent. Each bind
 * fills the timestamp, avatar, sender name and delivered mark, lets the subclass fill its content,
 * then installs click handlers that read the current message. Progress reaches the row through an
 * EMCallBack registered on the message; on completion or error it shows a failure toast and calls
 * onStatusChanged on the UI thread.
 */
package com.belvilor.app.plugin.im.message;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.db.UserProfile;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.plugin.im.ImMessages;
import com.belvilor.app.plugin.im.chat.ChatMessageListView;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.im.easemob.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;

import java.util.Date;

import com.belvilor.app.core.env.AppSession;

public abstract class BaseMessageRow extends LinearLayout
{
    /**
     * Replaced on every bind, so one recycled row shows different messages over time; listeners
     * and callbacks read this field only when they fire.
     */
    protected EMMessage message;

    protected int position;

    /**
     * Created lazily by ensureStatusCallback and kept for the row's lifetime. uiCallback below is
     * the same kind of callback, made by ensureUiCallback.
     */
    protected EMCallBack callback;

    protected TextView timestampView;

    protected TextView userIdView;

    protected ImageView avatarView;

    protected ImageView statusView;

    protected TextView percentageView;

    protected ProgressBar progressBar;

    protected LayoutInflater inflater;

    protected View bubbleView;

    protected Context context;

    protected EMCallBack uiCallback;

    protected ChatMessageListView.MessageActionListener messageListener;

    protected TextView deliveredView;

    protected BaseAdapter adapter;

    protected Activity activity;

    public BaseMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter)
    {
        super(context);
        this.context = context;
        // The context must be an Activity, or this cast fails; activity is later used to post
        // progress updates to the UI thread.
        this.activity = (Activity) context;
        // The message is assigned before initViews, so a subclass can choose its layout from it in
        // inflateLayout, as FileMessageRow does by direction.
        this.message = message;
        this.position = position;
        this.adapter = adapter;

        inflater = LayoutInflater.from(context);

        // Calls subclass hooks from the superclass constructor, so subclass field initializers
        // have not run yet when inflateLayout and findSubViews execute.
        initViews();
    }

    private void initViews()
    {
        // 具体实现
        inflateLayout();

        // Each lookup yields null when the subclass layout lacks that id, which is why several
        // later uses check for null first.
        timestampView = (TextView) findViewById(R.id.timestamp);
        avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        bubbleView = findViewById(R.id.bubble);
        userIdView = (TextView) findViewById(R.id.tv_user_id);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        deliveredView = (TextView) findViewById(R.id.tv_delivered);

        // 查找子View
        findSubViews();
    }

    /**
     * 给消息框设置点击事件、长按事件等
     */
    private void setupClickListeners()
    {
        // The bubble and status views may be missing. The avatar is used without a check, so every
        // row layout needs it.
        if (null != bubbleView)
        {
            bubbleView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // the listener may consume the click itself
                    if (null != messageListener && !messageListener.onBubbleClick(message))
                    {
                        // Subclass handling runs only when a listener is set and returns false;
                        // with no listener the click does nothing.
                        onBubbleClick();
                    }
                }
            });

            bubbleView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (null != messageListener)
                    {
                        messageListener.onBubbleLongClick(message);
                    }

                    // Always consumes the long press, even without a listener, so no ordinary
                    // click follows it.
                    return true;
                }
            });
        }

        if (null != statusView)
        {
            statusView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != messageListener)
                    {
                        // The status icon acts as the resend trigger, and the listener decides
                        // what to do with the message.
                        messageListener.onResendClick(message);
                    }
                }
            });
        }

        avatarView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != messageListener)
                {
                    // For sent messages the avatar stands for the logged-in user, so the current
                    // user from EMChatManager is passed; otherwise the sender id from getFrom is
                    // passed.
                    messageListener.onAvatarClick(message.direct == EMMessage.Direct.SEND
                            ? EMChatManager.getInstance().getCurrentUser() : message.getFrom());
                }
            }
        });
    }

    /**
     * 填写各类数据
     */
    private void bindContent()
    {
        // 设置时间
        TextView timeView = (TextView) findViewById(R.id.timestamp);

        // The first row always shows its time. A later row hides its time only when the previous
        // message is close enough in time. For example, the row at position 3 compares its time
        // with the adapter item at 2, hides its stamp if DateUtils.isCloseEnough is true, and
        // shows it if that item is null.
        if (null != timeView)
        {
            if (position == 0)
            {
                timeView.setText(ImageLoader.formatTime(new Date(message.getMsgTime())));
                timeView.setVisibility(View.VISIBLE);
            }
            else
            {
                // 两条消息时间离得如果稍长，显示时间
                EMMessage prevMessage = (EMMessage) adapter.getItem(position - 1);
                if (prevMessage != null && DateUtils.isCloseEnough(message.getMsgTime(),
                        prevMessage.getMsgTime()))
                {
                    timeView.setVisibility(View.GONE);
                }
                else
                {
                    timeView.setText(ImageLoader.formatTime(new Date(message.getMsgTime())));
                    timeView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (EMMessage.Direct.SEND == message.direct)
        {
            // Own messages take the avatar from the app session; with no session, null is passed
            // to ImageLoader.load.
            AppSession currentSession = AppEnv.getSession();
            // 设置自己头像
            ImageLoader.load(avatarView,
                    null == currentSession ? null : currentSession.getAvatarUrl());
        }
        else
        {
            // 对方用户信息
            UserProfile contact = ImMessages.getOrCreateContact(message);
            // The sender's contact is looked up or created, and its display name fills userIdView.
            ImageLoader.load(avatarView, contact.getAvatarUrl());
            userIdView.setText(contact.getDisplayName());
        }

        if (null != deliveredView)
        {
            if (message.isDelivered)
            {
                deliveredView.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the space reserved, so the row does not shift
                // when delivery is confirmed.
                deliveredView.setVisibility(View.INVISIBLE);
            }
        }

        // Sender names are shown only when the adapter is a MessageAdapter with showUserId on;
        // with any other adapter this code leaves the visibility untouched.
        if (adapter instanceof MessageAdapter && null != userIdView)
        {
            userIdView.setVisibility(((MessageAdapter) adapter).isShowUserId() ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * 子View需要实现部分，刷新视图，此处主要对已有数据进行显示
     */
    protected abstract void fillContent();

    /**
     * 不同的消息类型，点击事件不一样，在子类实现
     */
    protected abstract void onBubbleClick();

    /**
     * 填充消息信息
     */
    public void bind(EMMessage message, int position, ChatMessageListView.MessageActionListener listener)
    {
        // The fields are updated first because bindContent, fillContent and the click handlers all
        // read them. The three steps then run in a fixed order: common views, subclass content,
        // handlers.
        this.message = message;
        this.position = position;
        this.messageListener = listener;

        // 更新基本信息
        bindContent();

        // 更新消息
        fillContent();

        // 设置点击事件等
        setupClickListeners();
    }

    protected void ensureStatusCallback()
    {
        // One callback is kept per row but registered on the current message on every call, so
        // after a rebind the newly bound message reports to this row.
        if (null == callback)
        {
            callback = new EMCallBack()
            {
                @Override
                public void onSuccess()
                {
                    handleStatusUpdate();
                }

                @Override
                public void onProgress(final int progress, String status)
                {
                    // Progress may arrive on any thread, so the percentage text is posted to the
                    // UI thread. percentageView stays null unless the subclass assigned it.
                    TaskExecutor.getInstance().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (null != percentageView)
                            {
                                percentageView.setText(
                                        String.format("%d%%", progress));
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, String error)
                {
                    handleStatusUpdate();
                }
            };
        }
        message.setMessageStatusCallback(callback);
    }

    protected void ensureUiCallback()
    {
        if (null == uiCallback)
        {
            uiCallback = new EMCallBack()
            {
                @Override
                public void onSuccess()
                {
                    handleStatusUpdate();
                }

                @Override
                public void onProgress(final int progress, String status)
                {
                    // Same as the status callback, but progress is posted through the activity
                    // instead of TaskExecutor.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (null != percentageView)
                            {
                                percentageView.setText(
                                        String.format("%d%%", progress));
                            }

                        }
                    });
                }

                @Override
                public void onError(int code, String error)
                {
                    handleStatusUpdate();
                }
            };
        }
        message.setMessageStatusCallback(uiCallback);
    }

    protected void handleStatusUpdate()
    {
        // Callers reach this from EMCallBack methods, and the work is posted to the UI thread
        // because toasts and view updates must run there.
        TaskExecutor.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only FAIL shows a toast: error codes -2001 and -2000 each get their own message,
                // and any other failure code gets the network message. onStatusChanged runs for
                // every outcome, success included.
                if (message.status == EMMessage.Status.FAIL)
                {
                    if (message.getError() == -2001)
                    {
                        ToastUtils.show(getContext(), R.string.im_error_send_invalid_content);
                    }
                    else if (message.getError() == -2000)
                    {
                        ToastUtils.show(getContext(), R.string.im_error_send_not_in_the_group);
                    }
                    else
                    {
                        ToastUtils.show(getContext(), R.string.im_error_network_unavailable);
                    }
                }

                // 刷新UI
                onStatusChanged();
            }
        });
    }

    // 子类按普通、接收分别实现
    protected abstract void inflateLayout();

    // 子类实现
    protected abstract void findSubViews();

    /**
     * Called on the UI thread after each status callback, so subclasses refresh their views here.
     */
    protected abstract void onStatusChanged();
}
