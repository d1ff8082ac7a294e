/*
 * Displays one note received as a string extra: its activity name, its text, and its audio.
 * handleIntent fills the noteInfo field with parseJson before initViews reads it. The audio view
 * starts playing only when the note has a resource address.
 */
package com.belvilor.ryb.kindergarten.theme.note;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.plugin.audio.AudioPlayView;
import com.belvilor.ryb.kindergarten.R;

import lib.common.base.util.StringUtils;

/**
 * 备注详情
 *
 */
public class NoteDetailFragment extends BaseFragment {

    /** 备注信息 */
    public static final String EXTRA_NOTE_INFO = "NOTE_INFO";

    /** 详情信息 */
    private NoteInfo noteInfo = new NoteInfo();

    @Override
    protected void handleIntent(Intent intent) {

        super.handleIntent(intent);

        if (null != intent) {
            // noteInfo is created at field initialisation, so initViews can read it even when no
            // intent or extra arrived.
            noteInfo.parseJson(intent.getStringExtra(EXTRA_NOTE_INFO));
        }
    }

    @Override
    protected void initViews(View parent) {

        // The views are looked up in the fragment's layout after the base setup. The audio view is
        // left idle when resUrl is empty.
        super.initViews(parent);

        // 活动名称
        TextView tvActivity = (TextView) parent.findViewById(R.id.tv_activity_name);

        // 文本内容
        TextView tvContent = (TextView) parent.findViewById(R.id.tv_content);

        // 音频播放控件
        AudioPlayView audioView = (AudioPlayView) parent.findViewById(R.id.view_audio_play);

        // 更新控件显示
        if (!StringUtils.isEmpty(noteInfo.getResUrl())) {
            // 如果资源地址不为空，则播放音视频
            audioView.play(noteInfo.getResUrl());
        }

        // The activity name is inserted into a formatted string resource. An empty or missing name
        // is passed through as is.
        tvActivity.setText(getString(R.string.module_theme_activity_name, noteInfo.getActivityName()));

        // 显示文本内容
        if (StringUtils.isEmpty(noteInfo.getNotesDesc())) {
            // When the note has no text, an indented "text content not published" message is
            // shown. Two full-width spaces serve as the first-line indent.
            tvContent.setText(StringUtils.concat(new String[]{"　　", "未发布文本内容"}));
        }
        else {
            // Stored text is shown unchanged, without the indent used in the list grid.
            tvContent.setText(noteInfo.getNotesDesc());
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.module_theme_note_detail;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_note_detail;
    }
}
