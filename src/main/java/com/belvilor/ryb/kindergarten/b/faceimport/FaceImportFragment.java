/*
 * Lets the user photograph a student's face, one photo per slot, and submit the set. handleIntent
 * sizes the slot array from a string array and starts FaceInfoQuery, and the response fills the
 * slots with server resources by sequence number. takePhoto grabs a camera frame cropped to the
 * preview size, saves a scaled copy, stores it in the current slot and moves to the next slot.
 * submitFaces queues a FaceInfoNotify: photos already on the server go into its bean, and new
 * local ones become upload sub-tasks. The sequence number is the slot index plus one in both
 * directions.
 */
package com.belvilor.ryb.kindergarten.b.faceimport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.ViewCaptureUtils;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.app.view.recycler.WrapContentLinearLayoutManager;
import com.belvilor.app.view.widget.AcCameraView;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.d.p.media.ImageResource;
import com.belvilor.ryb.d.p.media.MediaResource;
import com.belvilor.ryb.d.p.media.UploadTask;
import com.belvilor.ryb.publish.PublishedResourceList;

import lib.common.base.model.PhotoInfo;
import lib.common.core.util.BitmapFiles;
import lib.common.base.util.CollectionUtils;

import java.util.List;
import java.util.Locale;

public class FaceImportFragment extends BaseFragment
        implements CancelableTask.ResponseCallback<PublishedResourceList> {

    /**
     * Intent extra holding the student id, which FaceImportNavigator fills in.
     */
    public static final String EXTRA_STUDENT_ID = "x_student";

    public static final int FLAG_IMPORT = 1;

    private AcCameraView cameraView;
    private RecyclerView faceListView;

    private ImageView previewImage;
    private View finishButton;
    private TextView indicatorText, descText;

    private FaceSnapAdapter faceAdapter;

    /**
     * Both arrays come from resources in handleIntent. The number of titles sets the slot count,
     * and showPhoto looks up descriptions by the same slot index, so there must be at least as
     * many descriptions as titles.
     */
    private String[] indexTitles;
    private String[] indexDescriptions;

    /**
     * One entry per slot: null means empty, a MediaScanner is a local capture, and a ResourceInfo
     * came from the server.
     */
    private PhotoInfo[] photos;
    /**
     * The slot shown in the preview, which is also where the next capture goes.
     */
    private int currentIndex;
    private String studentId;
    private FaceInfoQuery faceInfoQuery;

    private class FaceSnapViewHolder extends BaseViewHolder implements View.OnClickListener {

        ImageView faceImage;
        View deleteButton;
        TextView infoText;

        /**
         * Saved on bind so that clicks act on the slot this row was bound to.
         */
        int position;

        FaceSnapViewHolder(View itemView) {
            super(itemView, 0);

            faceImage = itemView.findViewById(R.id.iv_face);
            infoText = itemView.findViewById(R.id.tv_info);

            deleteButton = itemView.findViewById(R.id.btn_delete);
            deleteButton.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        void bind(int pos) {
            position = pos;

            infoText.setText(indexTitles[pos]);

            PhotoInfo info = photos[pos];
            if (info != null) {
                deleteButton.setVisibility(View.VISIBLE);
                ImageLoaderUtil.displayImage(faceImage, info.getPreviewUrl());
            } else {
                deleteButton.setVisibility(View.GONE);
                ImageLoaderUtil.displayImage(faceImage, UrlUtils.drawableUrl(R.drawable.icon_mark_transparent));
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_delete) {
                // Deleting empties the slot and selects it, so the next capture fills it again.
                photos[position] = null;

                showPhoto(position);
                refreshIndicator();
            } else {
                showPhoto(position);
            }
        }
    }

    private class FaceSnapAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        LayoutInflater inflater;
        Context context;

        FaceSnapAdapter(RecyclerView recyclerView) {
            context = recyclerView.getContext();
            inflater = LayoutInflater.from(getActivity());

            recyclerView.setAdapter(this);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the slot positions.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FaceSnapViewHolder(inflater.inflate(R.layout.item_face_snap, null));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            FaceSnapViewHolder faceHolder = (FaceSnapViewHolder) holder;
            faceHolder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The count follows the titles array, which also sets the length of photos.
            return indexTitles.length;
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_identify_import_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_identity_face_import;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        studentId = intent.getStringExtra(EXTRA_STUDENT_ID);

        indexTitles = getResources().getStringArray(R.array.face_import_index);
        indexDescriptions = getResources().getStringArray(R.array.face_import_describe);

        // The slot array is rebuilt empty on every handleIntent, before the query response fills
        // it.
        photos = new PhotoInfo[indexTitles.length];

        // An existing query is reused. onDestroyView sets it to null, so after the view is
        // destroyed a new one is created.
        if (faceInfoQuery == null) {
            faceInfoQuery = new FaceInfoQuery();
            faceInfoQuery.setCallback(this);
        }
        faceInfoQuery.query(studentId);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        cameraView = view.findViewById(R.id.camera_texture_view);
        previewImage = view.findViewById(R.id.iv_snap_preview);
        indicatorText = view.findViewById(R.id.snap_indicator);
        descText = view.findViewById(R.id.tv_snap_desc);
        finishButton = view.findViewById(R.id.btn_finish);

        cameraView.setDstRate(1f);
        cameraView.setStatusReporter(new AcCameraView.StatusReporter() {
            @Override
            public void onStatusChanged(int status) {
                // A camera status of -1 shows a toast and closes the screen.
                if (status == -1) {
                    showToastRes(R.string.permission_camera_open_fail);
                    finish();
                }
            }
        });

        faceListView = view.findViewById(R.id.face_list_view);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        faceListView.setLayoutManager(layoutManager);
        faceListView.setHasFixedSize(true);
        faceListView.setAdapter(faceAdapter = new FaceSnapAdapter(faceListView));

        view.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFaces();
            }
        });

        // Relies on handleIntent having already loaded indexDescriptions.
        showPhoto(0);
    }

    private void takePhoto() {
        // A filled slot is never overwritten; it has to be deleted first.
        if (photos[currentIndex] != null) {
            return;
        }

        Bitmap originBitmap = captureFrame();
        // The current time in milliseconds makes each capture's file name different for the same
        // student.
        String fileName = this.studentId + System.currentTimeMillis() + ".jpeg";

        String path = AppEnvInitializer.getInstance().getCacheDirPath().concat(fileName);
        // 删除旧图片
        FileUtils2.deleteFile(path);
        BitmapFiles.save(ViewCaptureUtils.scale(originBitmap, 128), path);

        photos[currentIndex] = new MediaScanner(path);

        refreshIndicator();

        // Moves to the next slot; at the last slot the index stays where it is.
        if (currentIndex < photos.length - 1) {
            showPhoto(currentIndex + 1);
        }
    }

    private void refreshIndicator() {
        faceAdapter.notifyDataSetChanged();

        int number = countPhotos();
        indicatorText.setText(String.format(Locale.getDefault(), "%d/%d", number, photos.length));

        // Finish is enabled as soon as at least one slot is filled.
        finishButton.setEnabled(number >= 1);
    }

    private int countPhotos() {
        int number = 0;
        for (PhotoInfo photo : photos) {
            if (photo != null) {
                number++;
            }
        }
        return number;
    }

    private void showPhoto(int position) {
        currentIndex = position;

        descText.setText(indexDescriptions[currentIndex]);
        faceListView.smoothScrollToPosition(position);

        PhotoInfo info = photos[position];
        if (info == null) {
            ImageLoaderUtil.displayImage(previewImage, UrlUtils.drawableUrl(R.drawable.icon_mark_transparent));
        } else {
            ImageLoaderUtil.displayImage(previewImage, info.getUrl());
        }
    }

    private Bitmap captureFrame() {
        // The frame is cropped to the preview's size, so the saved image has the preview's
        // dimensions.
        int width = previewImage.getWidth();
        int height = previewImage.getHeight();

        return ViewCaptureUtils.crop(cameraView.getBitmap(), width, height);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The query stops with the view and is cleared, so handleIntent builds a new one next time.
        if (faceInfoQuery != null) {
            faceInfoQuery.stop();
            faceInfoQuery = null;
        }
    }

    private void submitFaces() {
        // The same minimum that enables the finish button is checked again here.
        if (countPhotos() < 1) {
            showToastRes(R.string.module_identify_num_tip);
            return;
        }

        FaceInfoData bean = new FaceInfoData();
        bean.setStudentId(studentId);

        FaceInfoNotify notify = new FaceInfoNotify();
        notify.setBean(bean);
        notify.setTitle(getTitle());
        notify.setContent(UrlUtils.drawableUrl(R.mipmap.icon_face));

        // Slot i is sent as seq i + 1, so slot 0 becomes seq 1.
        for (int i = 0; i < photos.length; ++i) {
            PhotoInfo info = photos[i];
            // Local captures become upload sub-tasks, server resources go straight into the bean,
            // and empty slots are skipped.
            if (info instanceof MediaScanner) {
                MediaScanner media = (MediaScanner) info;

                MediaResource resource = new ImageResource(media.getPath());
                resource.setSeq(i + 1);
                notify.addSubTask(new UploadTask(resource));
            } else if (info instanceof ResourceInfo) {
                ResourceInfo resource = (ResourceInfo) info;
                resource.setSeq(i + 1);

                bean.addResource(resource);
            }
        }

        // The task is queued and the screen closes without waiting for the upload.
        TaskManager.getInstance().addSubTask(notify);
        finish();
    }

    @Override
    public void onResponse(int status, PublishedResourceList object) {
        // A nonzero status shows the error and leaves the slots as they are.
        if (status != 0) {
            showError(status);
            return;
        }

        if (object == null) {
            return;
        }

        List<ResourceInfo> infos = object.getResources();
        if (CollectionUtils.size(infos) > 0) {
            for (ResourceInfo info : infos) {
                // seq is 1-based. For example, seq 3 fills slot 2, and values outside the array
                // are ignored.
                int seq = info.getSeq();
                seq--;
                if (seq >= 0 && seq < photos.length) {
                    photos[seq] = info;
                }
            }
        }

        // After filling, the view redraws and the preview goes back to the first slot.
        refreshIndicator();
        showPhoto(0);
    }
}
