/*
 * Screen for writing a note with at most one audio clip and publishing it. The draft lives in
 * noteInfo. handleIntent fills it from the NOTE_INFO extra, saved state replaces it on restore,
 * and initViews copies its text and any kept clip address into the views. Tapping publish sets the
 * type, copies the text, uploads a new recording to OSS if there is one, and then sends the draft
 * through ThemeNoteSender. onResponse hides the loading state and either finishes with RESULT_OK
 * or shows the error.
 */
package com.belvilor.ryb.kindergarten.theme.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.belvilor.app.plugin.audio.RecordMessage;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.oss.OssUploader;
import com.belvilor.app.oss.UploadCallback;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ToastUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.d.p.media.AudioResource;
import com.belvilor.ryb.d.p.media.MediaResource;
import com.belvilor.ryb.view.AudioSelectView;
import com.belvilor.ryb.view.PublishToolBar;

import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeNoteFragment extends BaseFragment
        implements CancelableTask.ResponseCallback<NoteInfo> {
    /**
     * The same key names both the intent extra and the saved-state entry.
     */
    public static final String KEY_NOTE_INFO = "NOTE_INFO";

    /**
     * Shared draft: the publish click, the upload callback and onSaveInstanceState all write to
     * it, and the sender reads it.
     */
    private ThemeNoteInfo noteInfo = new ThemeNoteInfo();

    /**
     * Created on first send and reused; this fragment is registered as its callback.
     */
    private ThemeNoteSender sender;

    private PublishToolBar toolBar;
    private EditText       contentEdit;


    @Override
    public int getTitleRes() {
        return R.string.module_theme_activity_note;
    }


    @Override
    public SparseArray<View.OnClickListener> getActionListeners() {
        SparseArray<View.OnClickListener> map = super.getActionListeners();

        // Example: a draft whose notesId is empty is sent as TYPE_1 (1); a draft that already has
        // an id is sent as TYPE_2 (2).
        map.put(R.string.common_text_publish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteInfo.setType(StringUtils.isEmpty(noteInfo.getNotesId())
                                         ? ThemeNoteInfo.TYPE_1 : ThemeNoteInfo.TYPE_2);
                noteInfo.setNotesDesc(contentEdit.getText().toString());

                uploadAttachments();
            }
        });
        return map;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.callerInfo();
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the draft that onSaveInstanceState wrote, replacing whatever
            // handleIntent loaded.
            noteInfo.parseJson(savedInstanceState.getString(KEY_NOTE_INFO));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the toolbar, which owns the audio picking.
        toolBar.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.callerInfo();
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // The current text is copied into the draft before it is serialized, so edits that
            // were not sent survive a restore.
            noteInfo.setNotesDesc(contentEdit.getText().toString());

            toolBar.saveState(outState);
            outState.putString(KEY_NOTE_INFO, noteInfo.toString());
        }
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        contentEdit = rootView.findViewById(R.id.et_describe);
        contentEdit.setText(noteInfo.getNotesDesc());

        // This toolbar accepts audio only, one clip, with no photos or video.
        PublishToolBar.ToolBarConfig config = new PublishToolBar.ToolBarConfig();
        config.maxPhoto = 0;
        config.maxVideo = 0;
        config.maxAudio = 1;
        config.mixedAllowed = false;
        toolBar = rootView.findViewById(R.id.toolbar_publish);
        toolBar.setup(this, config);
        AudioSelectView audioSelectView = rootView.findViewById(R.id.view_audio_selected);
        audioSelectView.bindToolBar(toolBar);

        // A clip that was already uploaded appears as a preselected type 1 resource. On publish it
        // is not a RecordMessage, so it is sent by its stored address.
        if (!StringUtils.isEmpty(noteInfo.getResUrl())) {
            ResourceInfo resourceInfo = new ResourceInfo();
            resourceInfo.setType(1);
            resourceInfo.setUrl(noteInfo.getResUrl());

            List<ResourceInfo> list = new ArrayList<>();
            list.add(resourceInfo);
            toolBar.setSelectedResources(list);
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (intent != null) {
            noteInfo.parseJson(intent.getStringExtra(KEY_NOTE_INFO));
        }
    }

    /**
     * Shows the loading state and sends the note. A new recording is uploaded first and the send
     * waits for it; a kept clip is sent by its address. Each successful upload triggers its own
     * send. On failure the loading state is cleared and nothing is sent.
     */
    private void uploadAttachments() {
        showLoadingDialogRes(R.string.common_requesting);

        // Only a new recording (a RecordMessage) needs uploading before the send.
        if (toolBar.getSelectAudioCount() > 0) {
            for (int index = 0; index < toolBar.getSelectAudioCount(); index++) {
                // A kept clip (a ResourceInfo) is already uploaded: noteInfo still holds its address.
                if (!(toolBar.getSelectedAudio(index) instanceof RecordMessage)) {
                    uploadAndSend();
                    continue;
                }
                RecordMessage selectedAudio = (RecordMessage) toolBar.getSelectedAudio(index);
                // The AudioResource gives the remote path to upload the local file to.
                MediaResource resource = new AudioResource(selectedAudio.getPath());

                InfoManager.getInstance().ensureRegistered();
                OssUploader.getInstance()
                           .uploadFile(selectedAudio.getPath(), resource.getRemotePath(),
                                   new UploadCallback() {
                                       @Override
                                       public void onUploadFailed(String obj) {
                                           // The result is posted to the UI thread because it
                                           // hides the dialog and shows a toast.
                                           TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   hideLoading();

                                                   ToastUtils.show(getActivity(), getString(
                                                           R.string.async_task_sub_fail,
                                                           getString(
                                                                   R.string.common_text_upload)));
                                               }
                                           });
                                       }

                                       @Override
                                       public void onUploadSucceeded(final String fileUrl) {
                                           TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   // The uploaded address is stored before sending so
                                                   // the request carries it.
                                                   noteInfo.setResUrl(fileUrl);
                                                   uploadAndSend();
                                               }
                                           });
                                       }
                                   });
            }
        } else {
            // With no clip selected, the address is cleared, so a clip the user removed is not
            // sent again.
            noteInfo.setResUrl(null);
            uploadAndSend();
        }
    }

    /**
     * Sends the current draft; it uploads nothing itself.
     */
    private void uploadAndSend() {
        if (sender == null) {
            sender = new ThemeNoteSender();
            sender.setCallback(this);
        }
        sender.send(noteInfo);
    }

    @Override
    public void onResponse(int resultCode, NoteInfo result) {
        hideLoading();

        if (resultCode == 0) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            showError(resultCode);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_publish_note;
    }
}
