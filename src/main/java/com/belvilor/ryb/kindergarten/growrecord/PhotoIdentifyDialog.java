/*
 * Walks the user through the photos of a grow record one page at a time, asking yes or no for
 * each, and sends the chosen ones to the server. Answers are kept in a map keyed by page index (1
 * for yes, 0 for no). Once every page has an answer, the finish button appears and triggers the
 * confirm request. Its result arrives in onResult, which closes the dialog and hands the original
 * selected items to the listener. Dismissing the dialog by any route drops the listener and stops
 * any pending request.
 */
package com.belvilor.ryb.kindergarten.growrecord;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.dialog.ConfirmListener;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;

import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * User select the relative photos after face recognition.
 */
public class PhotoIdentifyDialog extends Dialog implements DataHandler.DataHandlerCallback {

    // record list to be identified
    private GrowRecord recordSource;

    // user selections
    private SparseIntArray selections;

    private ViewPager viewPager;
    private TextView tvIndicator;

    private View btnYes;
    private View btnNo;
    private View btnFinish;

    /**
     * Created on the first submit and reused on later ones; the dismiss listener stops it and sets
     * it back to null.
     */
    private RecordConfirmRequest confirmRequest;
    /**
     * Holds trimmed copies for the request during submit, then is refilled in onResult with the
     * original items passed to the listener.
     */
    private List<ResourceInfo> selectedRecords = new ArrayList<>();
    private SelectionListener listener;

    /**
     * recordSource.getItems() must not be null here, because its size is read to presize the
     * answer map.
     */
    public PhotoIdentifyDialog(Context context, GrowRecord recordSource,
                               SelectionListener listener) {
        super(context, R.style.Dialog_Fullscreen_Custom);
        setCanceledOnTouchOutside(false);

        this.listener = listener;
        this.recordSource = recordSource;
        this.selections = new SparseIntArray(recordSource.getItems().size());

        // Runs whether the dialog closes through the exit confirmation or after a successful
        // submit.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PhotoIdentifyDialog.this.listener = null;
                if (null != confirmRequest) {
                    confirmRequest.stop();
                    confirmRequest = null;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.Dialog_Fade_Anim);
            UiUtils.setFullScreen(window, true);
        }
        setContentView(R.layout.dialog_photo_identify);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);

        // Closing is not immediate: the user must confirm in an alert raised on the top activity.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirm();
            }
        });

        this.tvIndicator = (TextView) findViewById(R.id.tv_indicator);
        this.btnYes = findViewById(R.id.btn_yes);
        this.btnNo = findViewById(R.id.btn_no);
        this.btnFinish = findViewById(R.id.btn_finish);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordChoice(true);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordChoice(false);
            }
        });
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The page listener is attached afterwards and does not report the starting page, so the
        // first indicator and button state are set by hand.
        updatePageIndicator(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updatePageIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Value 1 highlights yes, 0 highlights no, and any other value (such as -1 for an unanswered
     * page) clears both.
     */
    private void updateButtons(int selection) {
        btnYes.setSelected(selection == 1);
        btnNo.setSelected(selection == 0);
    }

    /**
     * For page 0 of 5 the text is "1 / 5". The buttons are restored from the saved answer, with -1
     * when the page has none.
     */
    private void updatePageIndicator(int position) {
        int total = CollectionUtils.size(recordSource.getItems());
        this.tvIndicator.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, total));
        updateButtons(selections.get(position, -1));
    }

    /**
     * If there is no top activity, nothing is shown and the dialog stays open.
     */
    private void showExitConfirm() {
        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (null != activity) {
            activity.createAlertDialog(R.string.module_face_judge_exit_tip,
                    new ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            PhotoIdentifyDialog.this.dismiss();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    });
        }
    }

    /**
     * Saves the answer for the current page, then moves on. It advances to the next page if there
     * is one. Otherwise it jumps to the first unanswered page.
     */
    private void recordChoice(boolean selection) {
        int total = CollectionUtils.size(recordSource.getItems());
        int current = viewPager.getCurrentItem();
        selections.put(current, selection ? 1 : 0);
        updateButtons(selection ? 1 : 0);

        int next = current + 1;
        if (next < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(next, true);
        } else if (selections.size() < total) {
            for (int i = 0; i < total; i++) {
                if (selections.indexOfKey(i) < 0) {
                    // find first vacant item with no selection saved
                    viewPager.setCurrentItem(i, true);
                    break;
                }
            }
        }

        // Changing an answer never shrinks the map, so once shown the finish button stays visible.
        if (selections.size() == total) {
            // all done
            btnFinish.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the request body from the yes answers, sends it, and shows a loading dialog until
     * onResult.
     */
    private void submit() {
        if (null == confirmRequest) {
            confirmRequest = new RecordConfirmRequest();
            confirmRequest.setCallback(this);
        }

        selectedRecords.clear();
        List<ResourceInfo> records = recordSource.getItems();
        // SparseIntArray keeps its keys in ascending order, so the items go out in page order.
        for (int i = 0; i < selections.size(); i++) {
            int selection = selections.valueAt(i);
            if (selection == 1) {
                int index = selections.keyAt(i);
                ResourceInfo src = records.get(index);
                // The request carries only id, type and face id, not the full item.
                ResourceInfo record = new ResourceInfo();
                record.setId(src.getId());
                record.setType(src.getType());
                record.setFaceId(src.getFaceId());

                selectedRecords.add(record);
            }
        }

        confirmRequest.submit(recordSource.getId(), selectedRecords);

        // The loading dialog opened here is closed at the start of onResult, whatever the error
        // code.
        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (null != activity) {
            activity.showLoadingDialogRes(R.string.common_requesting);
        }
    }

    @Override
    public void onResult(int errorCode) {
        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (null != activity) {
            activity.dismissLoadingDialog();
        }

        // An error code of 0 means success. Any other code is shown as an error and leaves the
        // dialog open, so finish can be pressed again.
        if (errorCode == 0) {
            if (null != getWindow() && isShowing()) {
                dismiss();
            }

            // The list is rebuilt from the source items themselves, not the trimmed copies, so the
            // listener receives full objects.
            selectedRecords.clear();
            List<ResourceInfo> records = recordSource.getItems();
            for (int i = 0; i < selections.size(); i++) {
                int selection = selections.valueAt(i);
                if (selection == 1) {
                    ResourceInfo record = records.get(selections.keyAt(i));
                    selectedRecords.add(record);
                }
            }

            this.listener.onRecordsSelected(this.selectedRecords);
        } else {
            PlayerConfig.getInstance().showError(errorCode);
        }
    }

    /**
     * Creates one page per source item and uses the inflated view itself as the page key.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        LayoutInflater inflater;

        PhotoPagerAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(recordSource.getItems());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the view it added.
            return view == object;
        }

        public ResourceInfo getItem(int position) {
            // Returns null for positions past the end.
            return position < getCount() ? recordSource.getItems().get(position) : null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.item_photo_in_dialog, container, false);

            ImageLoaderUtil.displayImage((ImageView) itemView.findViewById(R.id.iv_photo), getItem(position).getUrl());
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
