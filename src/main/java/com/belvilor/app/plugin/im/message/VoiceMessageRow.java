/*
 * Chat row for a voice message that shows its length and plays its local file when tapped.
 * Playback state lives in two static fields shared by every voice row, so starting one message
 * stops any other, and tapping the message that is playing just stops it. stopPlaying releases the
 * player and clears the path; it runs on every tap, on completion and on a playback error.
 */
package com.belvilor.app.plugin.im.message;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvilor.app.util.Logger;
import com.belvilor.im.easemob.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

/**
 * 语音消息：显示时长，点击播放，再点或点别的语音时停止
 */
public class VoiceMessageRow extends BaseMessageRow {

    /** 同时只播放一条语音 */
    private static MediaPlayer player;

    /**
     * Local path of the message now playing, null when idle; compared on each tap to detect a
     * second tap on the same message.
     */
    private static String playingPath;

    private TextView lengthView;

    public VoiceMessageRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        TextMessageRow.inflateRow(this);
    }

    @Override
    protected void findSubViews() {
        lengthView = new TextView(context);
        lengthView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_audio_record, 0, 0, 0);
        ((ViewGroup) bubbleView).addView(lengthView);
    }

    @Override
    protected void fillContent() {
        // The length followed by two apostrophes, e.g. 5 gives 5''.
        lengthView.setText(((VoiceMessageBody) message.getBody()).getLength() + "''");
        TextMessageRow.showSendStatus(this);
    }

    @Override
    protected void onBubbleClick() {
        String path = ((VoiceMessageBody) message.getBody()).getLocalUrl();
        // Checked before stopPlaying clears playingPath.
        boolean same = path.equals(playingPath);
        stopPlaying();
        if (same) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            // prepare is synchronous, so the file is read on the calling thread before playback
            // starts.
            player.prepare();
            player.start();
            // Set only after start succeeds, so a failed attempt leaves no playing path.
            playingPath = path;
        } catch (Exception e) {
            Logger.logException(e);
            // Releases a half-built player so the next tap creates a new one.
            stopPlaying();
        }
    }

    private static void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingPath = null;
    }

    @Override
    protected void onStatusChanged() {
        adapter.notifyDataSetChanged();
    }
}
