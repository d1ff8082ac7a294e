/*
 * Robolectric tests that open PlaceHolderActivity with an intent naming ProbeFragment and carrying
 * one extra. They check that the fragment is created with that extra, that it becomes the top
 * fragment, that it gets the back press first, and that it supplies the activity result on finish.
 */
package com.belvilor.app.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** PlaceHolderActivity承载Intent中指定的Fragment，Fragment读取Intent参数、处理返回键和结果 */
@RunWith(RobolectricTestRunner.class)
public class PlaceHolderActivityTest {

    /**
     * Must be public static so the activity can create it from the class name passed in the
     * intent.
     */
    public static class ProbeFragment extends BaseFragment {
        String name;
        View root;
        /**
         * Swallows the first back press only; later presses go through.
         */
        boolean blockBack = true;

        @Override
        protected int getLayoutResId() {
            return R.layout.screens_fragment_container;
        }

        @Override
        protected void handleIntent(Intent intent) {
            name = intent.getStringExtra("x_name");
        }

        @Override
        protected void initViews(View rootView) {
            // handleIntent runs before the views are bound
            assertEquals("小明", name);
            root = rootView;
        }

        @Override
        public boolean onBackPressed() {
            if (blockBack) {
                blockBack = false;
                return true;
            }
            return false;
        }

        @Override
        public void onFinish() {
            // The test expects this result to become the activity's result once finish runs.
            setResult(Activity.RESULT_OK, new Intent().putExtra("x_name", name));
        }
    }

    private ActivityController<PlaceHolderActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceHolderActivity.class);
        // The fragment is named by its fully qualified class name.
        intent.putExtra(PlaceHolderActivity.EXTRA_FRAGMENT, ProbeFragment.class.getName());
        intent.putExtra("x_name", "小明");
        return Robolectric.buildActivity(PlaceHolderActivity.class, intent).setup();
    }

    @Test
    public void hostsFragmentNamedInIntentWithExtras() {
        PlaceHolderActivity activity = open().get();

        ProbeFragment fragment = (ProbeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.screens_fragment_container);
        assertNotNull(fragment);
        assertEquals("小明", fragment.name);
        assertNotNull(fragment.root);
        assertSame(fragment, PlaceHolderActivity.getTopFragment());
    }

    @Test
    public void backGoesToFragmentFirstAndFinishCarriesItsResult() {
        PlaceHolderActivity activity = open().get();

        // the fragment keeps the first back press
        activity.onBackPressed();
        // The fragment consumed that press, so the activity keeps running.
        assertTrue(!activity.isFinishing());

        activity.finish();
        assertTrue(activity.isFinishing());
        // Both the code and the extra come from ProbeFragment.onFinish.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("小明", Shadows.shadowOf(activity).getResultIntent()
                .getStringExtra("x_name"));
    }
}
