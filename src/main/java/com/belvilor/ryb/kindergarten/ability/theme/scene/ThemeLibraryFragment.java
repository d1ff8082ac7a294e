/*
 * Shows a list of themes that the user can tick and then add to one class. The class ID and the
 * IDs of themes already on that class come from the intent. Taps on a theme whose ID is in the
 * preset list are ignored. Any other tap toggles the theme's ID in checkedIds, and the adapter
 * draws each row's mark from those two lists. Confirm sends checkedIds through a lazily built
 * ThemeAddRequest, which is stopped in onDestroyView. On success it returns the added themes to
 * the caller as a JSON array under "data".
 */
package com.belvilor.ryb.kindergarten.ability.theme.scene;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.function.request.AbilityListHandler.MessageCallback;
import com.belvilor.app.fragment.ListBaseFragment;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.theme.ThemeAddRequest;
import com.belvilor.ryb.kindergarten.theme.ThemeBaseRequest;
import com.belvilor.ryb.kindergarten.theme.ThemeInfo;

import lib.common.base.data.json.JsonArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题库页面
 *
 */
public class ThemeLibraryFragment extends ListBaseFragment<ThemeInfo> {

    public static final String EXTRA_CLASS = "x_class";

    /**
     * Intent key for a string list of theme IDs the class already has; those rows are drawn
     * disabled and can't be toggled.
     */
    public static final String EXTRA_SELECT = "x_select";

    /**
     * Holds the IDs ticked on this page in click order; a preset ID never gets in because
     * onItemClicked returns before toggling it.
     */
    private List<String> checkedIds = new ArrayList<String>();

    /**
     * Built on the first non-empty submit and reused by later submits, so its callback is set only
     * once.
     */
    private ThemeAddRequest loader;

    private String classId;

    /**
     * Stays null when the extra is absent, so every use checks for null first.
     */
    private ArrayList<String> presetIds;

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected AbilityListHandler<ThemeInfo> createPresenter() {
        // onItemSelected casts the handler back to ThemeBaseRequest, so this must keep returning
        // that type.
        return new ThemeBaseRequest();
    }

    @Override
    protected void setupListView(ListView listView) {
        super.setupListView(listView);

        listView.setDividerHeight(UiUtils.dpToPx(1.0f));
        setAdapter(new ThemeLibraryAdapter());
    }

    @Override
    protected void handleIntent(Intent myIntent) {
        super.handleIntent(myIntent);

        // Both values may be null if the caller left the extras out; classId is passed on as is to
        // the list load and to addThemes.
        classId = myIntent.getStringExtra(EXTRA_CLASS);
        presetIds = myIntent.getStringArrayListExtra(EXTRA_SELECT);
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> parentClicks = super.getActionListeners();
        // Adds the confirm action to the parent's listeners under the confirm string's resource
        // ID, so the other actions are kept.
        parentClicks.put(R.string.common_txt_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        return parentClicks;
    }

    /**
     * Loads the themes for the class read in handleIntent; the cast depends on createPresenter.
     */
    @Override
    protected void onItemSelected(AbilityListHandler<ThemeInfo> apiResultHandler) {
        ((ThemeBaseRequest) apiResultHandler).loadByClassId(classId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops any add request still running and drops it, so a later submit builds a fresh one.
        if (null != loader) {
            loader.stop();
            loader = null;
        }
    }

    @Override
    public int getPageType() {
        return 36;
    }

    @Override
    public int getTitleRes() {
        return R.string.module_theme_library_title;
    }

    @Override
    protected void onItemClicked(ThemeInfo entity, ItemClickInfo itemInfo) {
        if (null != presetIds && presetIds.contains(entity.getId())) {
            return;
        }

        // Toggles the ID, so two taps on the same theme leave checkedIds as it was.
        if (checkedIds.contains(entity.getId())) {
            checkedIds.remove(entity.getId());
        } else {
            checkedIds.add(entity.getId());
        }

        // The rows are redrawn after each toggle, and the adapter reads checkedIds to show or hide
        // the tick.
        refresh();
    }

    private void submit() {
        // If nothing is ticked, the page closes without a request and without setting a result.
        if (checkedIds.isEmpty()) {
            finish();
            return;
        }

        showLoadingDialogRes(R.string.common_requesting);
        if (null == loader) {
            loader = new ThemeAddRequest();
            loader.setCallback(new MessageCallback<ThemeInfo>() {
                @Override
                public void onResult(int errCode, List<ThemeInfo> items) {
                    hideLoading();
                    // Error code 0 is success. The returned themes go back as JSON under "data"
                    // with RESULT_OK. Any other code is passed to showToastRes and the page stays
                    // open.
                    if (errCode == 0) {
                        Intent data = new Intent();
                        data.putExtra("data", JsonArrayUtils.toJson(items));
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        showToastRes(errCode);
                    }
                }
            });
        }

        // Sends the whole checkedIds list for this class in one request.
        loader.addThemes(classId, checkedIds);
    }

    private class ThemeLibraryAdapter extends DataAdapter {

        LayoutInflater inflater;

        ThemeLibraryAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_theme_library, parent, false);
            }

            final ThemeInfo theme = getItem(position);
            TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
            View disableView = convertView.findViewById(R.id.tv_mark);
            View tipsView = convertView.findViewById(R.id.iv_mark);
            nameText.setText(theme.getName());
            // Every view is reset on each bind because convertView is recycled. Preset rows show
            // the disabled mark and hide the tick, while other rows show the tick only when their
            // ID is in checkedIds.
            if (null != presetIds && presetIds.contains(theme.getId())) {
                tipsView.setVisibility(View.GONE);
                disableView.setVisibility(View.VISIBLE);
            } else {
                disableView.setVisibility(View.GONE);
                tipsView.setVisibility(checkedIds.contains(theme.getId()) ? View.VISIBLE : View.GONE);
            }

            return convertView;
        }
    }
}
