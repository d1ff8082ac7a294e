/*
 * Binds one parenting task to a list row showing the poster, creation date, completion count and a
 * cover image. Row actions go through an ActivityRouter whose route id follows the task's id, and
 * the avatar opens the poster's user detail. A PublishStatusView shows upload state and, on
 * success, copies the server-issued taskId into both the bound task and the router, so later
 * clicks use the new id. The avatar and publish callbacks work on the task stored by the latest
 * bind.
 */
package com.belvilor.ryb.kindergarten.parentage.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.asynctask.PublishStatusView;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.ryb.chat.detail.UserDetailFragment;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.kindergarten.list.FeedItemHolder;
import com.belvilor.ryb.publish.PublishedInfo;

import com.belvilor.base.bean.json.MsgJsonBody;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.List;

/**
 * 育儿任务列表条目
 */
public class TaskItemHolder extends BaseViewHolder {

    private TextView nameText;

    private TextView timeText;

    private ImageView coverImage;

    private TextView workCountText;

    private ImageView avatarImage;

    private PublishStatusView statusView;

    /**
     * The last bound task; it stays null until bind runs, which the avatar click checks for.
     */
    private ParentageTask task;

    private ActivityRouter actionBar;

    private FeedItemHolder titleBarHelper;

    public TaskItemHolder(ActivityHost actionPort, View itemView, int viewType) {
        super(itemView, viewType);

        actionBar = new ActivityRouter(actionPort, 30, null, null, 1230);

        titleBarHelper = new FeedItemHolder(itemView, 30);
        // The title shows the poster and the formatted post time of whatever info FeedItemHolder
        // passes in.
        titleBarHelper.setTitleBinder(new FeedItemHolder.TitleBinder() {

            @Override
            public void bindTitle(InfoItemTitleBar titleBar, PublishedInfo info) {
                titleBar.setPerson(info.getUserId(), info.getUserName(),
                        info.getUserAvatar());
                titleBar.setTime(ImageLoader.formatTime(info.getPostTime()));
            }
        });

        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
        coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
        workCountText = (TextView) itemView.findViewById(R.id.tv_work_count);
        avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);

        avatarImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (task != null) {
                    UserDetailFragment.openDetail(task.getUserId());
                }
            }
        });

        // 初始化发布状态条目
        statusView = (PublishStatusView) itemView.findViewById(R.id.layout_status);
        statusView.setOnPublishListener(new PublishStatusView.OnPublishListener() {

            @Override
            public void onPublished(boolean success, MsgJsonBody content) {
                // 发布结果
                if (success) {
                    // 返回发布后的ID
                    String taskId = content.getString("taskId");

                    // A missing or empty taskId leaves the local id and route unchanged.
                    if (!StringUtils.isEmpty(taskId)) {
                        task.setId(taskId);
                        actionBar.setRouteId(taskId);
                    }
                }
            }
        });
    }

    /**
     * 填充数据
     */
    public final void bind(ParentageTask item) {
        // Stored for the click and publish callbacks, which fire after bind returns.
        task = item;

        // 任务显示数据
        actionBar.setRouteId(item.getId());

        // The router id is set first so the title helper binds with the current id.
        titleBarHelper.bind(item, actionBar);

        // 显示条目状态
        statusView.setItem(item);

        // 用户头像
        ImageLoader.loadAvatar(avatarImage, nameText, item.getUserAvatar());

        // 本任务有XX条作品
        workCountText.setText(getString(R.string.module_prt_work_count,
                StringUtils.formatCount(item.getStatus())));

        // 显示创建时间
        timeText.setText(DateFormatUtil.format(item.getPostTime(), "yyyy年MM月dd日"));

        // 显示封面图片
        loadCover(item.getItems());
    }

    private void loadCover(List<ResourceInfo> items) {
        String url = null;

        if (CollectionUtils.size(items) > 0) {
            for (ResourceInfo resource : items) {
                // 取第一个类型为 0 或 2 的资源作为封面
                if (resource.getType() == 0
                        || resource.getType() == 2) {
                    url = resource.getUrl();
                    // The loop stops at the first resource of a matching type, even if its url is
                    // empty; the default asset is then used although a later resource may have a
                    // url.
                    break;
                }
            }
        }

        // 未获取资源，则采用默认图片
        if (StringUtils.isEmpty(url)) {
            url = UrlUtils.assetsUrl("images/image_01.jpg");
        }

        // 加载
        ImageLoaderUtil.displayImage(coverImage, url);
    }
}
