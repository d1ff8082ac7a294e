/*
 * Shows one notice and drives three requests around it. handleIntent parses the notice passed
 * under NOTICE_BEAN_KEY and loads its detail. showNotice merges that answer into the same object,
 * fills the views, and picks the bottom button's role from the notice type and the account type.
 * Marking read and deleting go through requests created on first use; their callbacks update the
 * button, or set dataChanged and finish. onFinish hands the notice back as the result, and
 * onDestroy stops every request.
 */
package com.belvilor.ryb.kindergarten.notice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.ui.menu.MoreClickListener;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.support.resource.display.ResourceDisplay;
import lib.common.base.util.StringUtils;

import java.util.List;

/**
 * 通知信息详情显示
 *
 */
public class NoticeDetailFragment extends BaseFragment
{
    public static final String NOTICE_BEAN_KEY = "notice_bean";
    private NoticeDeleteRequest deleteRequest;
    private NoticeDetailRequest detailRequest = new NoticeDetailRequest();
    /**
     * Runs when the detail request answers. It hides the loading dialog opened in handleIntent,
     * then shows the notice on code 0 or an error otherwise.
     */
    private CancelableTask.ResponseCallback<NoticeInfo> detailCallback = new CancelableTask.ResponseCallback<NoticeInfo>()
    {
        @Override
        public void onResponse(int resultCode, NoticeInfo resultData)
        {
            hideLoading();

            if (resultCode == 0)
            {
                showNotice(resultData);
            }
            else
            {
                showError(resultCode);
            }
        }
    };

    /**
     * On success, dataChanged is set before finish because onFinish reads that flag to add the
     * "type" extra.
     */
    private DataHandler.DataHandlerCallback deleteCallback = new DataHandler.DataHandlerCallback()
    {

        /**
         * @see DataHandler.DataHandlerCallback#onResult(int)
         */
        @Override
        public void onResult(int statusCode)
        {
            hideLoading();

            if (statusCode == 0)
            {
                dataChanged = true;
                finish();
            }
            else
            {
                showError(statusCode);
            }
        }
    };

    /**
     * On success, the read state is recorded locally as flag 1 and the button becomes a disabled
     * "read" label, so markAsRead later returns early. The null checks cover an answer that
     * arrives when the button or notice is absent.
     */
    private DataHandler.DataHandlerCallback readSetCallback = new DataHandler.DataHandlerCallback()
    {
        /**
         * @see DataHandler.DataHandlerCallback#onResult(int)
         */
        @Override
        public void onResult(int statusCode)
        {
            hideLoading();

            if (statusCode == 0)
            {
                if (bottomButton != null && notice != null)
                {
                    notice.setReadFlag(1);
                    bottomButton.setText(R.string.common_tip_read);
                    bottomButton.setEnabled(false);
                }
            }
            else
            {
                showError(statusCode);
            }
        }
    };
    private NoticeInfo notice;
    private ResourceDisplay resDisplay;
    private TextView tvType;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvPublisher;
    private TextView tvPostTime;
    private Button bottomButton;
    private NoticeReadSetRequest readSetRequest;
    /**
     * Set only by a successful delete and read in onFinish.
     */
    private boolean dataChanged = false;


    /**
     * Skips the request when there is no notice or it is already read (flag 1). The request and
     * its callback are created once and reused by later calls.
     */
    private void markAsRead()
    {
        if (notice == null || notice.getReadFlag() == 1)
        {
            return;
        }

        if (readSetRequest == null)
        {
            readSetRequest = new NoticeReadSetRequest();
            readSetRequest.setCallback(readSetCallback);
        }

        readSetRequest.markRead(notice.getId());
    }


    /**
     * Adds a title-bar menu with a delete action only when the session user id equals the notice's
     * publisher id; for anyone else no menu is added. notice must be non-null, and showNotice
     * calls this only after checking that.
     */
    private void showMoreMenu()
    {
        // 仅发布者本人可删除
        if (!StringUtils.isEqual(AppEnv.getSession().getId(), notice.getUserId()))
        {
            return;
        }

        MoreClickListener moreClickListener = new MoreClickListener();
        getTitleBar().setRightButton(R.mipmap.ic_btn_more_nor, moreClickListener);
        // Only the second action slot is filled. The delete request is created on first tap, and
        // its result goes to deleteCallback.
        moreClickListener.setActions(null, new View.OnClickListener()
        {

            /**
             * @see View.OnClickListener#onClick(View)
             */
            @Override
            public void onClick(View v)
            {
                if (notice != null)
                {
                    if (deleteRequest == null)
                    {
                        deleteRequest = new NoticeDeleteRequest();
                        deleteRequest.setCallback(deleteCallback);
                    }

                    deleteRequest.request(notice.getId());
                    showLoadingDialogRes(R.string.common_requesting);
                }
            }
        }, null);
    }


    /**
     * Stops pending requests so their callbacks don't reach a destroyed fragment. The requests
     * created on demand are also cleared.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        detailRequest.stop();

        if (readSetRequest != null)
        {
            readSetRequest.stop();
            readSetRequest = null;
        }

        if (deleteRequest != null)
        {
            deleteRequest.stop();
            deleteRequest = null;
        }
    }


    /**
     * Whenever a notice exists, its text is returned under "data" with RESULT_OK. The "type" extra
     * is added only after a successful delete.
     */
    @Override
    public void onFinish()
    {
        super.onFinish();

        if (notice != null)
        {
            Intent intent = new Intent();
            intent.putExtra("data", notice.toString());
            if (dataChanged)
            {
                intent.putExtra("type", Activity.RESULT_OK);
            }
            setResult(Activity.RESULT_OK, intent);
        }
    }


    @Override
    public int getFunctionId()
    {
        return 1;
    }


    @Override
    public int getTitleRes()
    {
        return R.string.module_notice_detail_title;
    }


    /**
     * @see BaseFragment#initViews(View)
     */
    @Override
    protected void initViews(View view)
    {
        super.initViews(view);

        tvType = (TextView) view.findViewById(R.id.tv_type);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvPublisher = (TextView) view.findViewById(R.id.tv_publisher);
        tvPostTime = (TextView) view.findViewById(R.id.tv_post_time);
        resDisplay = (ResourceDisplay) view.findViewById(R.id.layout_res_display);
        bottomButton = (Button) view.findViewById(R.id.btn_bottom);
    }


    /**
     * @see BaseFragment#handleIntent(Intent)
     */
    @Override
    protected void handleIntent(Intent intent)
    {
        super.handleIntent(intent);

        // The detail load uses the id of the notice parsed here. That same object later receives
        // the detail through copyFrom.
        if (intent != null)
        {
            notice = new NoticeInfo();
            notice.parseJson(intent.getStringExtra(NOTICE_BEAN_KEY));
            showLoadingDialogRes(R.string.common_requesting);
            detailRequest.setCallback(detailCallback);
            detailRequest.loadDetail(notice.getId());
        }
    }


    /**
     * @see BaseFragment#getLayoutResId()
     */
    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_bulletin_detail;
    }


    /**
     * A null answer is ignored, and every view update below also requires notice to be non-null.
     */
    private void showNotice(NoticeInfo resultData)
    {
        if (resultData == null)
        {
            return;
        }

        // Detail fields are merged into the notice from the intent rather than replacing it.
        // onFinish returns that same object.
        if (notice != null)
        {
            notice.copyFrom(resultData);
            showMoreMenu();
            tvType.setText(getNoticeTypeName(resultData.getNoticeType()));
            tvTitle.setText(resultData.getTitle());
            tvPublisher.setText(resultData.getUserName());
            tvPostTime.setText(ImageLoader.formatTime(resultData.getPostTime()));
            tvContent.setText(ImageLoader.formatContent(resultData.getDescription()));

            List<ResourceInfo> resources = resultData.getItems();
            // Shows every attached resource by passing the list together with its own size.
            resDisplay.showResources(resources, resources.size(), 0);

            UserInfo accountInfo = InfoManager.getInstance().getAccountInfo();

            // Type 0 is TYPE_SCHOOL: such a notice is marked read as soon as it opens, and it has
            // no bottom button.
            if (resultData.getNoticeType() == 0)
            {
                markAsRead();
                bottomButton.setVisibility(View.GONE);
            }
            else
            {
                // A parent account gets a feedback button that marks the notice read on tap, or a
                // disabled "read" label if the flag is already 1.
                if (accountInfo.isParentType())
                {
                    bottomButton.setVisibility(View.VISIBLE);

                    if (resultData.getReadFlag() == 1)
                    {
                        bottomButton.setEnabled(false);
                        bottomButton.setText(R.string.common_tip_read);
                    }
                    else
                    {
                        bottomButton.setText(R.string.module_com_read_feedback);
                        bottomButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                markAsRead();
                                showLoadingDialogRes(R.string.common_requesting);
                            }
                        });
                    }
                }
                else
                {
                    // Any other account marks the notice read on opening and gets a button that
                    // opens NoticeReadFragment with this notice's id under ARG_ID.
                    markAsRead();
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.setText(R.string.module_com_read_detail);
                    bottomButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent();
                            intent.putExtra(NoticeReadFragment.ARG_ID, notice.getId());
                            PlaceHolderActivity.startWithIntent(NoticeReadFragment.class, intent);
                        }
                    });
                }
            }
        }
    }


    /**
     * 获取类型描述
     *
     * @param noticeType
     *            通知类型
     * @return 类型描述字符串资源ID
     */
    public static int getNoticeTypeName(int noticeType)
    {
        // Maps the five named type constants to their labels. Any other value, TYPE_OTHER (4)
        // included, gets the grade label, the same as TYPE_GRADE.
        int typeResId;
        switch (noticeType)
        {
            case NoticeInfo.TYPE_CLASS:
                typeResId = R.string.module_notice_type_class;
                break;
            case NoticeInfo.TYPE_STAFF:
                typeResId = R.string.module_notice_type_staff;
                break;
            case NoticeInfo.TYPE_GRADE:
                typeResId = R.string.module_notice_type_grade;
                break;
            case NoticeInfo.TYPE_SCHOOL:
                typeResId = R.string.module_notice_type_school;
                break;
            case NoticeInfo.TYPE_CUSTOM:
                typeResId = R.string.module_notice_type_define;
                break;
            default:
                typeResId = R.string.module_notice_type_grade;
        }
        return typeResId;
    }

}
