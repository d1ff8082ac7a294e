/*
 * Shows a full-screen dialog for one published item, with its comment list, a horizontal list of
 * users who praised it, a praise button and a text box for posting. The constructor only stores
 * the item. onCreate builds the views, the comment controller and the praise adapter;
 * onAttachedToWindow starts loading both lists and onDetachedFromWindow stops them. Posting goes
 * through the comment controller, which reports back through onResult, and a reply target picked
 * in the adapter decides who the next post is addressed to. On dismiss, the controller's reply
 * count and preview comments are written back into the shared item before the caller's dismiss
 * listener runs.
 */
package com.belvilor.ryb.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.comment.Comment;
import com.belvilor.app.praise.PraiseButton;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.view.recycler.WrapContentLinearLayoutManager;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.app.view.widget.KeyboardObservableLayout;
import com.belvilor.ryb.R;
import com.belvilor.ryb.praise.PraiseAdapter;
import com.belvilor.ryb.praise.PraisePresenter;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.support.comment.CommentAdapter;
import com.belvilor.ryb.support.comment.CommentListController;
import lib.common.base.util.StringUtils;

/**
 * 评论列表，点赞用户Dialog
 */
public class CommentDialog extends Dialog implements View.OnClickListener, PraiseButton.PraiseListener, CommentListController.CommentResultListener {

    /**
     * Item kind, passed unchanged to the praise presenter, praise adapter and comment controller
     * together with the item id.
     */
    private int type;

    private PublishedInfo info;

    private PraiseAdapter praiseAdapter;

    private CommentListController commentListController;

    private EditText editText;

    private TextView praiseCountView;

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Comment being answered; while null, submit addresses the new comment to the item's own user
     * instead.
     */
    private Comment replyTarget;

    public CommentDialog(Context context, int type, PublishedInfo info) {
        super(context, R.style.Dialog_Social);
        setContentView(R.layout.view_socail_panel);
        this.setCanceledOnTouchOutside(true);
        this.type = type;
        this.info = info;

        // The dialog uses setOnDismissListener itself, so callers must register through
        // setDismissListener; calling setOnDismissListener from outside would replace this
        // listener and skip the write-back into info.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The controller only exists after onCreate, so a dialog dismissed before that has
                // nothing to copy back.
                if (commentListController != null) {
                    // info is the same object the caller passed in, so the caller sees the updated
                    // comment count and previews after dismiss.
                    CommentDialog.this.info.setCommentCount(commentListController.getReplyCount());
                    CommentDialog.this.info.setFiles(commentListController.getPreviewComments());
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(CommentDialog.this);
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both loaders are created in onCreate; the null checks skip loading if they do not exist
        // yet.
        if (praiseAdapter != null) {
            praiseAdapter.loadPraises(type, info.getId());
        }

        if (commentListController != null) {
            commentListController.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        // The send button and the outside area share this listener, so any click that is not from
        // btn_ok closes the dialog.
        if (v.getId() == R.id.btn_ok) {
            submit();
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.popupWindowAnim);
            UiUtils.setFullScreen(window, true);
        }

        editText = (EditText) findViewById(R.id.edit_text);
        praiseCountView = (TextView) findViewById(R.id.tv_praise_count);
        // Draws the praise label before the lists are set up; praiseAdapter is still null here, so
        // only the count text changes.
        onPraiseChanged(info.isPraised());

        setupCommentList(getContext());
        setupPraiseList(getContext());

        TextView praiseBtn = (TextView) findViewById(R.id.btn_praise);
        // The presenter is held only in this local, and it reports praise changes to
        // onPraiseChanged through this listener.
        PraisePresenter praiseController = new PraisePresenter(praiseBtn, type, info);
        praiseController.setListener(this);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.dialog_outside).setOnClickListener(this);

        KeyboardObservableLayout observableLayout = (KeyboardObservableLayout) findViewById(R.id.dialog_root);
        observableLayout.setSoftKeyboardListener(new KeyboardObservableLayout.SoftKeyboardListener() {
            @Override
            public void onKeyboardStateChanged(int keyboardPos, int keyboardHeight) {
                // 键盘收起时取消回复对象
                if (keyboardPos == 17) {
                    // Clearing the target and restoring the default hint makes the next submit a
                    // top-level comment again.
                    if (replyTarget != null) {
                        replyTarget = null;
                        editText.setHint(R.string.comment_publish_hint);
                    }
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (praiseAdapter != null) {
            praiseAdapter.stopLoading();
        }

        if (commentListController != null) {
            commentListController.stop();
        }
    }

    private void setupPraiseList(Context context) {
        RecyclerView listView = (RecyclerView) findViewById(R.id.list_view_praise);

        // The horizontal orientation lays the praising users out in a single row.
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);

        praiseAdapter = new PraiseAdapter(listView);
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void setupCommentList(Context context) {
        HeaderFooterRecyclerView listView = (HeaderFooterRecyclerView) this.findViewById(R.id.list_view_comment);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.createLoadMoreView();
        // Hides the keyboard as soon as the user starts dragging the comment list.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    UiUtils.hideSoftInput(getContext(), editText);
                }
            }
        });

        commentListController = new CommentListController(type, info.getId());
        // Seeds the controller with the item's known count; getReplyCount is what gets copied back
        // into info on dismiss.
        commentListController.setReplyCount(info.getCommentCount());
        commentListController.setListener(this);
        CommentAdapter commentAdapter = new CommentAdapter(getContext(), commentListController, listView);
        commentAdapter.setReplyListener(new CommentAdapter.ReplyListener() {
            @Override
            public void onReply(final Comment comment) {
                // Stores the target for submit and names its user in the hint, so the user can see
                // who the reply goes to.
                replyTarget = comment;
                final Context context = getContext();
                UiUtils.showSoftInput(context, editText);
                editText.setHint(context.getString(R.string.comment_reply_hint, comment.getUserName()));
            }
        });
    }

    @Override
    public void onPraiseChanged(boolean doPraise) {
        // The count comes from info, not from doPraise, which is only forwarded to the adapter.
        // For example, 0 shows the "none" string, while 3 is formatted and inserted into
        // com_praise_count.
        if (info.getPraiseCount() == 0) {
            praiseCountView.setText(R.string.com_praise_count_none);
        } else {
            String countStr = StringUtils.formatCount(info.getPraiseCount());
            praiseCountView.setText(getContext().getString(R.string.com_praise_count, countStr));
        }

        if (praiseAdapter != null) {
            praiseAdapter.updatePraiseState(doPraise);
        }
    }

    @Override
    public void onResult(int code, Comment comment) {
        // The keyboard is hidden on both success and failure.
        UiUtils.hideSoftInput(getContext(), editText);

        // A code of 0 is success: the input is cleared and the list reloaded. Any other code is
        // handed to PlayerConfig to show an error.
        if (code == 0) {
            editText.setText("");
            commentListController.refresh();
        } else {
            PlayerConfig.getInstance().showError(code);
        }
    }

    /**
     * 提交评论
     */
    private void submit() {
        String text = editText.getText().toString();
        // Empty text sends nothing.
        if (!StringUtils.isEmpty(text)) {
            if (replyTarget == null) {
                // With no reply target, a placeholder Comment carrying the item owner's id and
                // name serves as the addressee.
                Comment comment = new Comment();
                comment.setUserId(info.getUserId());
                comment.setUserName(info.getUserName());
                commentListController.postComment(text, comment);
            } else {
                commentListController.postComment(text, replyTarget);
            }
        }
    }
}
