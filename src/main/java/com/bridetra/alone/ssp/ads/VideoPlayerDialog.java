/*
 * Plays an incentive video in a full-screen dialog that the back key cannot cancel, with an image
 * pinned to the bottom and a close label at the top right. The caller builds it, then calls play
 * with the ad data to load the video URI, show the dialog and start playback, and may pass a
 * bitmap for the image. Completion and errors go to the shared listener and are reported through
 * AdReporter, and an error also dismisses the dialog. All taps go through one onClick: the close
 * label stops playback and dismisses, and the other views count as ad clicks.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.listener.CallBackListener;

/**
 * 自有平台激励视频的播放器：全屏对话框，视频、广告图片和关闭按钮
 */
public class VideoPlayerDialog extends Dialog implements VideoPlayerContract.VideoPlayerController, View.OnClickListener {

    private static final String TAG = "VideoPlayerDialog";

    private final Activity activity;
    private final CallBackListener listener;

    private final VideoView videoView;
    private final ImageView imageView;
    private final TextView closeView;

    /**
     * Null until play runs; onClick checks for that before reading the jump action.
     */
    private ViewData data;

    public VideoPlayerDialog(Activity activity, CallBackListener listener) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.listener = listener;
        setCancelable(false);

        // FrameLayout draws children in the order they are added, so the close label, added last,
        // sits above the video and the image.
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);

        videoView = new VideoView(activity);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // 广告图片显示在底部
        imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        closeView = new TextView(activity);
        closeView.setText("关闭");
        closeView.setTextColor(Color.WHITE);
        // Alpha 0x80 gives a half-transparent black; the padding values are pixels.
        closeView.setBackgroundColor(0x80000000);
        closeView.setPadding(24, 12, 24, 12);
        root.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        // All three views share one handler, which picks out the close label by identity.
        videoView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AdLogger.log(TAG, "video complete");
                // The dialog stays showing after completion; only the close label or an error
                // dismisses it here.
                listener.onComplete();
                AdReporter.getInstance().report(VideoPlayerDialog.this.activity, 1064610, "", AdReporter.CHANNEL);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AdLogger.error(TAG, "video error: " + what + "," + extra);
                dismiss();
                listener.onFailMsg("视频播放失败:" + what);
                AdReporter.getInstance().report(VideoPlayerDialog.this.activity, 1064203, "", AdReporter.CHANNEL);
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and does not call the completion listener.
                return true;
            }
        });
        setContentView(root);
    }

    @Override
    public void play(ViewData data) {
        this.data = data;
        videoView.setVideoURI(Uri.parse(data.getIncentiveVideoUrl()));
        show();
        // Start may come before the video is prepared; VideoView keeps the request and begins
        // playing once preparation ends.
        videoView.start();
    }

    @Override
    public void setIbBitmap(Bitmap bitmap, String key) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            // Stopping first releases the media player before the dialog goes away; type 1 here
            // and type 2 below follow ViewClickListener's codes.
            videoView.stopPlayback();
            dismiss();
            listener.onClick(1);
            AdReporter.getInstance().report(activity, 1064502, "", AdReporter.CHANNEL);
        } else {
            listener.onClick(2);
            String jumpAction = data != null ? data.getJumpAction() : null;
            if (!TextUtils.isEmpty(jumpAction)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpAction));
                activity.startActivity(intent);
            }
        }
    }
}
