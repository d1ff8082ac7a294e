/*
 * Lists the device's image files in a four-column grid, grouped under sticky per-day headers, and
 * lets the user tick up to 300 of them for a batch upload. Loading waits for the storage
 * permission. onGranted fills photos, sorts them newest day first and refreshes PhotoGridAdapter,
 * which reads photos and selectedPaths directly. Each cell's PhotoItemClickListener adds or
 * removes paths in selectedPaths and reports the new count to the ClassifyPanel, which also holds
 * the chosen classify and theme. The finish action runs submitImport, which needs at least one
 * path and a classify before it hands a ResImportMessage to TaskManager and closes the fragment.
 */
package com.belvilor.ryb.kindergarten.ability.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.d.p.media.ImageResource;
import com.belvilor.ryb.d.p.media.UploadTask;
import com.belvilor.ryb.cloudalbum.DateHeaderView;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.theme.ThemeInfo;
import com.belvilor.ryb.support.nursery.MomentClassify;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 照片批量导入
 */

public class PhotoImportFragment extends BaseFragment implements PermissionCallback {

    private final static int COLUMN_COUNT = 4;

    /**
     * Gap in pixels between columns and between rows; PhotoGridAdapter also subtracts it when
     * sizing cells.
     */
    private final static int SPACING = 4;

    /**
     * Upper bound on selectedPaths, checked before each new tick and shown in the limit toast.
     */
    private final static int MAX_SELECT_COUNT = 300;

    /**
     * One Calendar shared by every PhotoItem for computing dateKey; each use resets it with
     * setTime, so no state carries over between items.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Created in initViews from the root view; onActivityResult and submitImport read from it, and
     * the click listener pushes the selected count to it.
     */
    private ClassifyPanel importSession;

    /**
     * Absolute paths of ticked photos. Being a set, the same file can't be counted twice. Cells
     * read their checked state from here, so ticks survive view recycling.
     */
    private Set<String> selectedPaths = new HashSet<>();

    private PhotoGridAdapter photoAdapter;

    /**
     * Backing data for the grid: a grid position is an index into this list, both for cells and
     * for headers.
     */
    private List<PhotoItem> photos = new ArrayList<>();

    @Override
    protected void handleIntent(Intent data) {
        super.handleIntent(data);
        // 权限申请
        String Permission_READ_EXTERNAL_STORAGE = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "android.permission" +
                ".READ_EXTERNAL_STORAGE" : "android.permission.WRITE_EXTERNAL_STORAGE");
        // READ_EXTERNAL_STORAGE exists only from API 16, so older devices ask for the write
        // permission instead. If the permission is denied, onDenied closes the fragment.
        getBaseActivity().requestPermissions(this, new String[]{Permission_READ_EXTERNAL_STORAGE});
    }



    @Override
    protected void initViews(View paramView) {
        super.initViews(paramView);

        GridView gridView = (GridView) paramView.findViewById(R.id
                .grid_view_sticky);
        photoAdapter = new PhotoGridAdapter();
        gridView.setAdapter(photoAdapter);
        gridView.setNumColumns(COLUMN_COUNT);
        gridView.setVerticalSpacing(SPACING);
        gridView.setHorizontalSpacing(SPACING);
        // Tapping the cell opens a preview of that file. Ticking is handled only by the checkbox
        // listener attached in getView.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoItem photoItem = photos.get(position);
                if (photoItem != null) {
                    PhotoBrowserLauncher.launch(new MediaScanner(photoItem.path));
                }
            }
        });

        // Needs the inflated root view, so it is built here rather than in a field initializer.
        importSession = new ClassifyPanel(this, paramView);

    }

    @Override
    public void onGranted() {
        // Cleared first so that a second grant does not add every file again.
        photos.clear();
        for (File data : FileUtils2.listImageFiles(getActivity())) {
            photos.add(new PhotoItem(data));
        }
        // 日期降序
        Collections.sort(photos, new Comparator<PhotoItem>() {

            @Override
            public int compare(PhotoItem itemA, PhotoItem itemB) {
                // A larger key is a later day, so newer days sort first. Keys stay around eight
                // digits, so the subtraction cannot overflow. Collections.sort is stable, so
                // photos from the same day keep the order listImageFiles returned.
                return itemB.dateKey - itemA.dateKey;
            }
        });

        // onGranted can run before initViews has created the adapter.
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    public void onLoadComplete() {

    }

    @Override
    public int getTitleRes() {
        return R.string.module_import_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_photos_upload;
    }

    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        // Adds the finish button to the parent's listeners, keyed by its label string resource; a
        // click runs submitImport.
        SparseArray<View.OnClickListener> sparseArray = super.getActionListeners();
        sparseArray.put(R.string.common_btn_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitImport();
            }
        });
        return sparseArray;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are passed on, with their requestCode, for the panel to apply
        // the picked theme.
        if (resultCode == Activity.RESULT_OK) {
            importSession.onThemeResult(requestCode, data);
        }
    }

    private void submitImport() {
        // Checks run in order: no photos shows one tip, and a missing classify shows another;
        // either way nothing is submitted and the screen stays open.
        if (selectedPaths.isEmpty()) {
            showToastRes(R.string.module_import_photo_empty_tip);
            return;
        }

        MomentClassify classify = importSession.getSelectedClassify();
        if (classify == null) {
            showToastRes(R.string.module_import_classify_tip);
            return;
        }

        // 提交创建任务
        ResImportMessage task = new ResImportMessage();
        // Adds one UploadTask per selected path; the ResImportBean carrying the classify and an
        // optional theme cover is the task's bean.
        for (String path : selectedPaths) {
            // One upload sub-task per selected file. The set has no duplicates, so each file is
            // uploaded once.
            ImageResource imageFile = new ImageResource(path);
            task.addSubTask(new UploadTask(imageFile));
        }
        ResImportBean resImportBean = new ResImportBean();
        // Only the classify's code is stored in the bean, not the object.
        resImportBean.setClassify(classify.code());

        ThemeInfo themeInfo = importSession.getTheme();
        // A theme cover, when present, is sent as a one-element resource list; otherwise resources
        // are left unset.
        if (themeInfo.hasCover()) {
            ResourceInfo coverInfo = themeInfo.getCover();
            List<ResourceInfo> coverInfoList = new ArrayList<>();
            coverInfoList.add(coverInfo);
            resImportBean.setResources(coverInfoList);
        }
        task.setBean(resImportBean);
        task.setTitle(getTitle());
        // Built from the selection size; for example, 12 ticked photos fill the description format
        // with 12.
        task.setDescription(buildTaskDesc());
        task.setContent(UrlUtils.drawableUrl(R.mipmap.icon_publish_bat_import));
        // The task is handed off and the screen closes right away, without waiting for the upload
        // to progress.
        TaskManager.getInstance().startTask(task);
        finish();
    }

    private String buildTaskDesc() {
        return getString(R.string.module_import_task_desc, selectedPaths.size());
    }

    @Override
    public void onDenied() {
        finish();
    }

    /**
     * Per-cell holder and click handler in one. It is stored as the cell's view tag and reused as
     * the cell is recycled, with path rebound on each getView.
     */
    private class PhotoItemClickListener implements View.OnClickListener {
        View checkBox;

        ImageView thumb;

        String path;

        /**
         * Attaches this listener to the checkbox once, when the holder is created; later binds
         * only change path.
         */
        void bindClick() {
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks from any other view, and from cells not yet bound to a path.
            if (v != checkBox || StringUtils.isEmpty(path)) {
                return;
            }

            // The checkbox's own selected state decides whether to untick or tick. With 300
            // already chosen, a further tick only shows the limit toast, and the box stays
            // unticked.
            if (v.isSelected()) {
                selectedPaths.remove(path);
                checkBox.setSelected(false);
            } else {
                if (selectedPaths.size() >= MAX_SELECT_COUNT) {
                    ToastUtils.show(v.getContext(), v.getContext().getString(R
                            .string.photo_choose_max_tip, MAX_SELECT_COUNT));
                } else {
                    selectedPaths.add(path);
                    checkBox.setSelected(true);
                }
            }

            // Sends the total after every click, including a click refused at the cap, so the
            // panel's count matches selectedPaths.
            if (importSession != null) {
                importSession.updateCount(selectedPaths.size());
            }
        }
    }

    /**
     * Grid adapter over photos. getHeaderId groups cells by day for the sticky headers, and each
     * cell shows a thumbnail plus a checkbox mirroring selectedPaths.
     */
    private class PhotoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        LayoutInflater inflater;

        int itemSize = 0;

        PhotoGridAdapter() {
            inflater = LayoutInflater.from(getActivity());
            if (itemSize == 0) {
                // 屏幕宽度减去列间距后等分
                itemSize = (UiUtils.getScreenWidth() - SPACING * (COLUMN_COUNT - 1)) / COLUMN_COUNT;
            }
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public PhotoItem getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.image_select_item, parent, false);
                // Set only on first inflation: width and height are both itemSize, so every cell
                // is square and recycled cells keep the size.
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }

            // The tag holds the holder from an earlier bind; a fresh cell gets a new one with its
            // views looked up once.
            PhotoItemClickListener listener = (PhotoItemClickListener) convertView.getTag();
            if (listener == null) {
                listener = new PhotoItemClickListener();
                listener.thumb = (ImageView) convertView.findViewById(R.id.iv_photo);
                listener.checkBox = convertView.findViewById(R.id.check_photo_select);
                listener.bindClick();
                convertView.setTag(listener);
            }

            PhotoItem photoItem = getItem(position);
            // Rebinding path makes a later click act on the photo now in this cell, not the one it
            // showed before recycling.
            listener.path = photoItem.path;
            ImageLoaderUtil.displayWithOption(listener.thumb, listener.path,
                    ImageLoaderUtil.LoadOption.DEFAULT);
            listener.checkBox.setVisibility(View.VISIBLE);
            // Recycled cells may carry another photo's checked state, so it is reset from
            // selectedPaths on every bind.
            listener.checkBox.setSelected(selectedPaths.contains(listener.path));

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            DateHeaderView mDateHeaderView;
            if (convertView == null) {
                // Header views are reused the same way as cells; only the date text changes.
                convertView = mDateHeaderView = new DateHeaderView(getActivity());
            } else {
                mDateHeaderView = (DateHeaderView) convertView;
            }
            mDateHeaderView.setDateStr(getItem(position).dateText);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Adjacent positions with the same dateKey share one header. This depends on onGranted
            // having sorted photos by day, so that same-day items are contiguous.
            return getItem(position).dateKey;
        }
    }

    /**
     * One image file as shown in the grid: its absolute path, a numeric day key used for sorting
     * and header grouping, and the header text.
     */
    private class PhotoItem {

        String path;

        int dateKey;

        String dateText;

        PhotoItem(File file) {
            this.path = file.getAbsolutePath();
            // The file's last-modified time is the date used for grouping; no other timestamp is
            // read.
            Date date = new Date(file.lastModified());
            // dateKey用 年月日
            this.dateKey = toDateKey(date);
            this.dateText = DateFormatUtil.format(date, "yyyy年MM月dd日");
        }

        private int toDateKey(Date date) {
            calendar.setTime(date);
            // Packs year, Calendar's zero-based month and day as (year * 100 + month) * 100 + day.
            // For example, month index 11 and day 5 add 1105 to year * 10000. Later days always
            // give larger numbers.
            return ((calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH)) * 100) +
                   calendar.get(Calendar.DAY_OF_MONTH);
        }

    }
}
