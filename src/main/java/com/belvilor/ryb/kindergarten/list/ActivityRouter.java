/*
 * Maps a numeric route type to a screen and starts it. Most routes pick a fragment class, which
 * PlaceHolderActivity hosts; routes 100 and 101 pick an activity class. Before starting, launch
 * writes to the intent either the route id under x_id or, when a bean was set, the bean's text
 * under x_bean. With a host, the screen is started for a result through that host. Without one,
 * the global start helpers are used. Callers either set the fields through the constructor and
 * setters and then call launch(), or use the static launch overloads, which do both in one call.
 */
package com.belvilor.ryb.kindergarten.list;

import android.content.Intent;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.entity.bean.BaseBean;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.face.detect.RecordDetailFragment;
import com.belvilor.ryb.kindergarten.growth.GrowRecordDetailFragment;
import com.belvilor.ryb.kindergarten.growth.publish.GrowDetailFragment;
import com.belvilor.ryb.kindergarten.message.PersonalMessageFragment;
import com.belvilor.ryb.kindergarten.moment.MomentDetailFragment;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionDetailFragment;
import com.belvilor.ryb.kindergarten.parentage.task.TaskDetailFragment;
import com.belvilor.ryb.kindergarten.theme.ThemeDetailFragment;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.support.live.RybLivePlayActivity;

public class ActivityRouter {
    /**
     * Screen that starts the target and receives its result. When null, launch uses the global
     * helpers, and fragment routes then ignore requestCode.
     */
    private ActivityHost host;

    /**
     * Chooses the target in launch's switch; a value with no case there starts nothing.
     */
    private int routeType;

    /**
     * Sent as the x_id extra only while data is null.
     */
    private String routeId;

    /**
     * When set, its toString() is sent as x_bean in place of routeId.
     */
    private BaseBean data;

    /**
     * May be null; launch creates one when it is needed. Routes 52 and 54 replace it with a fresh
     * intent, so any extras the caller added are dropped.
     */
    private Intent intent;

    private int requestCode;

    public ActivityRouter(ActivityHost host, int routeType, String routeId, Intent intent,
            int requestCode) {
        this.host = host;
        this.routeType = routeType;
        this.routeId = routeId;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    /**
     * Creates the intent on first use so callers can add extras before launch.
     */
    public Intent getIntent() {
        if (intent == null) {
            intent = new Intent();
        }
        return intent;
    }

    public void launch() {
        // clazz receives fragment targets and activityClazz receives activity targets; each case
        // sets at most one of them, and the code below checks clazz first.
        Class clazz = null;
        Class<? extends BaseActivity> activityClazz = null;
        switch (routeType) {
            case 30:
                clazz = TaskDetailFragment.class;
                break;

            case 37:
                clazz = ThemeDetailFragment.class;
                break;

            // Routes 52 and 54 open the same fragment, told apart only by x_type (1 for 52, 2 for
            // 54).
            case 52:
                intent = new Intent();
                intent.putExtra("x_type", 1);
                clazz = PersonalMessageFragment.class;
                break;

            case 54:
                intent = new Intent();
                intent.putExtra("x_type", 2);
                clazz = PersonalMessageFragment.class;
                break;

            case 62:
                clazz = RecordDetailFragment.class;
                break;

            case 32:
                clazz = GrowRecordDetailFragment.class;
                break;

            case 33:
                clazz = MomentDetailFragment.class;
                break;

            case 43:
                clazz = GrowDetailFragment.class;
                break;

            case 44:
                clazz = CompletionDetailFragment.class;
                break;

            case 100:
            case 101:
                // live play needs the account to hold function 100
                if (InfoManager.getInstance()
                               .getAccountInfo()
                               .hasAuthFunction(100)) {
                    activityClazz = RybLivePlayActivity.class;
                } else {
                    // Without the function only a toast is shown. activityClazz stays null, so
                    // neither start path below runs.
                    ToastUtils.show(AppEnvInitializer.getInstance().getContext(),
                            R.string.error_1701_func_auth_fail);
                }
                break;

            default:
                break;
        }

        // Still needed here: for the default case and for routes whose caller passed no intent,
        // nothing above has created one.
        if (intent == null) {
            intent = new Intent();
        }
        if (data == null) {
            intent.putExtra("x_id", routeId);
        } else {
            intent.putExtra("x_bean", data.toString());
        }

        // Example: the static launch(30, id) has no host, so TaskDetailFragment starts through
        // PlaceHolderActivity.startWithIntent without a request code.
        if (host == null) {
            if (clazz != null) {
                PlaceHolderActivity.startWithIntent(clazz, intent);
            } else if (activityClazz != null) {
                ActivityStack.getInstance()
                             .startActivityForResultOf(intent, requestCode, activityClazz);
            }
        } else if (clazz != null) {
            PlaceHolderActivity.startFragmentForResultWithIntent(host, clazz, intent, requestCode);
        } else if (activityClazz != null) {
            // The host path uses plain startActivityForResult, so the intent needs an explicit
            // target class.
            intent.setClass(host.getActivity(), activityClazz);
            host.startActivityForResult(intent, requestCode);
        }
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setData(BaseBean data) {
        this.data = data;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Passes no host, no intent and request code 0.
     */
    public static void launch(int routeType, String routeId) {
        launch(null, routeType, routeId, null, 0);
    }

    public static void launch(ActivityHost host, int routeType, String routeId, Intent intent,
            int requestCode) {
        ActivityRouter router = new ActivityRouter(host, routeType, routeId, intent, requestCode);
        router.launch();
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
