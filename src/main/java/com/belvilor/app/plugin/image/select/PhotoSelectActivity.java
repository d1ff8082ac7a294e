/*
 * A multi-select grid of the image files returned by FileUtils2.listImageFiles, in reverse of that
 * list's order. The selection lives in `selected`, a PhotoInfo list restored through
 * PhotoListStore from the saved state or from the launch intent. Tapping a cell toggles the photo
 * at that path, up to maxCount entries in total. The finish button writes the whole list back
 * through PhotoListStore under the same "selected" key and closes with RESULT_OK.
 * onSaveInstanceState stores the list the same way, so toggles survive recreation.
 */
package com.belvilor.app.plugin.image.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvilor.app.R;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.base.common.photo.PhotoListStore;
import lib.common.base.model.PhotoInfo;

/**
 * 相册多选：列出系统相册的照片，选中结果以 PhotoListStore 的格式放在 Bundle "selected" 中返回。
 * 传入的已选列表原样保留（其中的本地照片在网格中显示为选中），最多 max 张。
 */
public class PhotoSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent key for the selection limit; onCreate falls back to 9 when it is absent.
     */
    private static final String EXTRA_MAX = "max";

    /**
     * One key for three bundles: the launch extra, the saved instance state and the result extra.
     */
    private static final String EXTRA_SELECTED = "selected";

    /**
     * File paths in grid order, filled once in onCreate; adapter positions index straight into
     * this list.
     */
    private final List<String> paths = new ArrayList<>();

    /**
     * Can hold incoming entries whose paths are not in the grid; they still count against maxCount
     * and are returned unchanged.
     */
    private List<PhotoInfo> selected;

    private int maxCount;

    private PhotoAdapter adapter;

    /**
     * 由界面打开，结果回到 host 的 onActivityResult
     */
    public static void startForResult(ActivityHost host, int requestCode, int max, List<? extends PhotoInfo> photos) {
        // Uses the host's activity so the intent names this class explicitly.
        host.startActivityForResult(buildIntent(host.getActivity(), max, photos), requestCode);
    }

    /**
     * 由当前最上层的界面打开
     */
    public static void startForResult(int requestCode, int max, List<? extends PhotoInfo> photos) {
        // The intent has no component here; ActivityStack is given the class to start it against
        // its top activity.
        ActivityStack.getInstance().startActivityForResultOf(buildIntent(null, max, photos), requestCode,
                PhotoSelectActivity.class);
    }

    private static Intent buildIntent(Activity activity, int max, List<? extends PhotoInfo> photos) {
        // A null activity gives a component-less intent, which the ActivityStack overload is given
        // this class for.
        Intent intent = activity == null ? new Intent() : new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra(EXTRA_MAX, max);
        Bundle bundle = new Bundle();
        PhotoListStore.save(photos, bundle);
        intent.putExtra(EXTRA_SELECTED, bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_activity_photo_select);

        maxCount = getIntent().getIntExtra(EXTRA_MAX, 9);
        // Saved state takes precedence over the intent, so selections made before a recreation are
        // not replaced by the original list.
        selected = PhotoListStore.restore(savedInstanceState != null
                ? savedInstanceState.getBundle(EXTRA_SELECTED) : getIntent().getBundleExtra(EXTRA_SELECTED));

        // 相册中的照片，最新的在前
        List<File> files = FileUtils2.listImageFiles(this);
        // Walks the list backwards to reverse its order and keeps only entries that are regular
        // files, so directories and missing files never appear.
        for (int i = files.size() - 1; i >= 0; i--) {
            if (files.get(i).isFile()) {
                paths.add(files.get(i).getPath());
            }
        }

        GridView grid = (GridView) findViewById(R.id.grid_photo_select);
        grid.setEmptyView(findViewById(R.id.tv_photo_select_empty));
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        // Pressing Back instead never calls setResult, so the caller receives RESULT_CANCELED and
        // keeps its old list.
        addTextButton(R.string.common_btn_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                PhotoListStore.save(selected, bundle);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED, bundle));
                finish();
            }
        });
        updateTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        PhotoListStore.save(selected, bundle);
        outState.putBundle(EXTRA_SELECTED, bundle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The existing-selection check comes first, so a photo can still be deselected when the
        // limit is reached. For example, with maxCount 9 and 9 selected, tapping a selected photo
        // removes it, but tapping an unselected one shows the toast and returns before any
        // refresh.
        int index = indexOf(paths.get(position));
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() >= maxCount) {
            ToastUtils.show(this, getString(R.string.photo_choose_max_tip, maxCount));
            return;
        } else {
            selected.add(new MediaScanner(paths.get(position)));
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /**
     * @return 该路径在已选列表中的位置，不在为 -1
     */
    private int indexOf(String path) {
        // Linear search by path equality. Entries whose getPath returns null never match, because
        // the call is made on the non-null grid path. It runs for every visible cell in getView.
        for (int i = 0; i < selected.size(); i++) {
            if (path.equals(selected.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

    private void updateTitle() {
        // The count and the limit are passed as format arguments to the title string.
        setTitle2(getString(R.string.media_photo_select_title, selected.size(), maxCount));
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public String getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.image_select_item, parent, false);
                // 正方形网格项
                int size = parent.getWidth() / 4;
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ImageLoaderUtil.displayUrl((ImageView) convertView.findViewById(R.id.iv_photo), getItem(position));
            // The check mark is recomputed on every bind, so notifyDataSetChanged after a toggle
            // is enough to update it.
            convertView.findViewById(R.id.check_photo_select).setSelected(indexOf(getItem(position)) >= 0);
            return convertView;
        }
    }

}
