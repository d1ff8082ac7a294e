package com.belvilor.ryb.support.conversation.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.Task;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.plugin.im.ImManager;
import com.belvilor.app.util.DelayedTask;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.contact2.Group;
import com.belvilor.ryb.contact2.GroupListMessage;
import com.belvilor.ryb.d.user.UserInfoManager;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * Hosts the conversation list, a status banner above it, and pull-to-refresh, which reloads the
 * group list.
 */
public class ConversationListFragment extends BaseFragment {

    private View statusLayout;

    private ConversationListView listView;
    private PtrFrameLayout refreshLayout;

    private DelayedTask poller;

    private RefreshHandler refreshHandler = new RefreshHandler();
    private Task imStatusCallback = new Task() {
        @Override
        public void execute() {
            // Guarded because the task can run before initViews has bound the list.
            if (listView != null) {
                listView.reload();

                setBadgeCount(listView.getTotalUnreadCount());
            }
        }
    };

    private BroadcastReceiver imReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events go through the poller. It is null between onPause and the next onResume, so
            // events in that gap are ignored.
            if (poller != null) {
                poller.schedule();
            }
        }
    };

    private boolean showConnectionStatus() {
        if (ImManager.getInstance().isLoggedIn()) {
            statusLayout.setVisibility(View.GONE);

            return false;
        }

        statusLayout.setVisibility(View.VISIBLE);

        int progress = ImManager.getInstance().getLoginProgress();
        TextView statusText = (TextView) statusLayout.findViewById(R.id.status_text);
        TextView statusButton = (TextView) statusLayout.findViewById(R.id.status_button);

        // A negative progress shows the disconnected text and a reconnect button. Otherwise the
        // progress is shown as a percentage, e.g. 40 gives "...40%".
        if (progress < 0) {
            statusButton.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(R.string.im_status_connect_down);

            statusButton.setText(R.string.common_text_reconnect);
            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectIm();
                }
            });
        } else {
            statusButton.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(R.string.im_status_connecting);
            statusText.append(progress + "%");
        }

        return true;
    }

    private boolean showVipExpired() {
        TextView statusText = (TextView) statusLayout.findViewById(R.id.status_text);
        TextView statusButton = (TextView) statusLayout.findViewById(R.id.status_button);

        statusButton.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        statusText.setText(R.string.module_order_vip_period_out);

        statusButton.setText(R.string.module_order_button);
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return true;
    }

    /**
     * True means a banner is showing. It is false before initViews sets statusLayout. The second
     * check runs only when the first returns false.
     */
    private boolean refreshStatusBanner() {
        if (statusLayout == null) {
            return false;
        }
        return showVipExpired() || showConnectionStatus();
    }

    private void connectIm() {
        TextView statusText = (TextView) statusLayout.findViewById(R.id.status_text);
        TextView statusButton = (TextView) statusLayout.findViewById(R.id.status_button);

        statusButton.setVisibility(View.GONE);

        statusText.setText(R.string.im_status_connecting);

        UserInfoManager.connectIm(new ImManager.LoginCallback() {
            @Override
            public void onResult(int result) {
                // The result is handed to the UI thread before any view is touched.
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showConnectionStatus();
                    }
                });
            }
        });
    }

    @Override
    public int getTitleRes() {
        return R.string.module_title_conversation;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_conversation;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        statusLayout = v.findViewById(R.id.status_layout);

        listView = (ConversationListView) v.findViewById(R.id.list_view);
        refreshLayout = (PtrFrameLayout) v.findViewById(R.id.layout_ptr_frame);

        UiUtils.initPtrFrame(getActivity(), refreshLayout);
        refreshLayout.setPtrHandler(refreshHandler);
    }

    @Override
    public void onPause() {
        // Unregisters before dropping the poller. Setting it to null makes any later broadcast
        // skip scheduling.
        LocalBroadcastHelper.getInstance().unregister(imReceiver);

        // Assumes onResume created the poller.
        poller.cancel();
        poller = null;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastHelper.getInstance()
                            .register(imReceiver, "com.belvilor.product.IM_EVENT_RECEIVED");

        poller = new DelayedTask(500, imStatusCallback);

        // While a banner is showing, resume stops here: no automatic refresh and no list reload.
        if (refreshStatusBanner()) {
            return;
        }

        if (!ContactCache.getInstance().isLoaded()) {
            // Posted to the view's queue, so it runs on a later UI-thread pass instead of inside
            // onResume.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh(false);
                }
            });
        }
        imStatusCallback.execute();
    }

    @Override
    public int getPageType() {
        return 2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the group loader so it can't call back into views that are gone.
        refreshHandler.stopLoading();
    }

    private class RefreshHandler implements PtrHandler, AbilityListHandler.MessageCallback<Group> {

        private GroupListMessage loader;

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Created on first pull and reused afterwards. stopLoading clears it, so the next pull
            // builds a new one.
            if (loader == null) {
                loader = new GroupListMessage();
                loader.setCallback(this);
            }
            loader.refresh();
        }

        @Override
        public void onResult(int code, List<Group> objects) {
            refreshLayout.refreshComplete();
            // Code 0 is success. Groups are saved before reload, so reload sees them when group
            // rows are shown.
            if (code == 0) {
                ContactCache.getInstance().saveGroups(objects);
                listView.reload();
            } else {
                showError(code);
            }
        }

        private void stopLoading() {
            if (loader != null) {
                loader.stop();
                loader = null;
            }
        }
    }
}
