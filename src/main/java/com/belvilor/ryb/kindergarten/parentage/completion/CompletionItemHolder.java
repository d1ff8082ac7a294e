/*
 * List row for one game completion. The constructor builds a router to the detail page, a
 * FeedItemHolder with a custom title binder, and a publish listener on the status view. bind
 * stores the completion, points the router at its id and hands both to the title holder and status
 * view. The title binder, the publish listener and the avatar listener all read the stored
 * completion field rather than their own arguments, so bind must run before any of them fires.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import android.view.View;

import com.belvilor.app.core.asynctask.PublishStatusView;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.widget.BaseListDataSource;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.kindergarten.list.FeedItemHolder;
import com.belvilor.ryb.kindergarten.growth.StudentGrowthFragment;

import com.belvilor.base.bean.json.MsgJsonBody;

/**
 * 游戏完成列表项布局
 */
public class CompletionItemHolder extends BaseViewHolder {

    /** 详情路由组件 */
    private ActivityRouter uploadHelper;
    /** 标题处理 */
    private FeedItemHolder titleBarHolder;
    /** 发布状态 */
    private PublishStatusView publishStatus;

    /** 数据源 */
    private CompletionItem completion;

    /** 消息加载处理 */
    private BaseListDataSource presenter;

    /**
     * 游戏完成列表项布局构建
     */
    public CompletionItemHolder(ActivityHost fragment, View itemView, final BaseListDataSource handler, int viewType) {
        super(itemView, viewType);

        this.presenter = handler;

        // Built with the same arguments as the grid's router; bind sets its route id for each
        // item.
        uploadHelper = new ActivityRouter(fragment, 44, null, null, 1200);
        titleBarHolder = new FeedItemHolder(itemView, 44);
        titleBarHolder.setTitleBinder(new FeedItemHolder.TitleBinder() {

            @Override
            public void bindTitle(InfoItemTitleBar titleBar, PublishedInfo publishedInfo) {

                // Reads the stored completion, not the publishedInfo argument.
                Student student = completion.getStudent();
                // Without a student the title bar gets no user, time or action text.
                if (student != null) {
                    // Avatar taps go to itemClickListener, which opens the student's growth page.
                    titleBar.setUser(student, itemClickListener);
                    titleBar.setTime(ImageLoader.formatTime(completion.getPostTime()));
                    titleBar.setAction(ListHelper.getActionTextWithDefault(getContext(), completion,
                        R.string.module_prt_work_upload_action));
                }
            }
        });

        publishStatus = (PublishStatusView)itemView.findViewById(R.id.layout_status);
        // 发布状态
        publishStatus.setOnPublishListener(new PublishStatusView.OnPublishListener() {

            @Override
            public void onPublished(boolean result, MsgJsonBody response) {
                if (result) {
                    // 刷新列表
                    handler.onPublished(completion.getId(), response);
                }
            }
        });
    }

    /**
     * 绑定数据源，添加到展示列表
     */
    public void bind(CompletionItem completion) {
        this.completion = completion;

        // The route id must be set before the router is handed to the title holder.
        uploadHelper.setRouteId(completion.getId());

        titleBarHolder.bind(completion, uploadHelper);

        publishStatus.setItem(completion);
    }

    /** 头像点击监听处理 */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 进入孩子成长详情页
            StudentGrowthFragment.startWithStudent(completion.getStudent());
        }
    };

}
