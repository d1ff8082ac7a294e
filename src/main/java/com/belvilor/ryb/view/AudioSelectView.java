/*
 * Shows one player row per audio clip selected in a PublishToolBar and keeps that list in step
 * with it. bindToolBar registers the change listener and runs it once, so each later add or
 * removal in the toolbar rebuilds every row from scratch through refreshAudioList. Each row's
 * delete button removes its clip from the toolbar, which fires the listener again and redraws the
 * list.
 */
package com.belvilor.ryb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.app.activity.DialogButton;
import com.belvilor.app.plugin.audio.AudioPlayView;
import com.belvilor.app.util.UrlUtils;
import com.belvilor.ryb.R;

import lib.common.base.model.PhotoInfo;

/**
 * 发布时，音频管理列表
 *
 */

public class AudioSelectView extends LinearLayout {

    private LayoutInflater inflater;

    private PublishToolBar toolBar;

    /**
     * Rebuilding on every change keeps the rows, and the indexes they captured, matching the
     * toolbar's current audio list.
     */
    private PublishToolBar.AudioSelectChangeListener audioChangeListener =
            new PublishToolBar.AudioSelectChangeListener() {
                @Override
                public void onChanged() {
                    refreshAudioList();
                }
            };

    public AudioSelectView(Context context) {
        this(context, null);
    }

    public AudioSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Must be called before the view is drawn, since refreshAudioList reads toolBar directly; the
     * immediate onChanged call shows any audio already selected.
     */
    public void bindToolBar(PublishToolBar toolBar) {
        this.toolBar = toolBar;
        toolBar.setAudioSelectChangeListener(audioChangeListener);
        audioChangeListener.onChanged();
    }

    private void refreshAudioList() {
        // Old rows go first so no row from an earlier state survives; with no audio selected the
        // whole view is hidden instead.
        removeAllViews();
        int count = toolBar.getSelectAudioCount();
        if (count == 0) {
            setVisibility(GONE);
            return;
        }

        if (null == inflater) {
            inflater = LayoutInflater.from(getContext());
        }
        setVisibility(VISIBLE);
        for (int i = 0; i < count; i++) {
            PhotoInfo info = toolBar.getSelectedAudio(i);
            AudioPlayView view = new AudioPlayView(getContext());
            // Each row uses the item_audio_select layout, which supplies the btn_delete button
            // looked up below.
            view.setup(UrlUtils.stripFilePrefix(info.getUrl()), R.layout.item_audio_select);
            addView(view);

            // The clip is looked up again by index at click time; because every removal rebuilds
            // all rows, row i still maps to the toolbar's audio i when tapped.
            final int index = i;
            view.findViewById(R.id.btn_delete).setOnClickListener(
                    new DialogButton(R.string.common_btn_delete_tip, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toolBar.removeAudio(toolBar.getSelectedAudio(index));
                        }
                    }));
        }
    }
}
