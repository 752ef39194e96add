/*
 * Splits rewarded-video playback into two roles: a listener that loads the ad's image and starts
 * playback, and a controller that plays the video and shows the image. AdReporter.showVideoAd
 * passes one VideoPlayerDialog as both the controller and the click listener.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bridetra.alone.ssp.data.ViewData;

/**
 * 激励视频播放约定：监听方加载图片并交给播放器，播放器负责播放与展示
 */
public interface VideoPlayerContract {

    interface VideoPlayerListener {

        /** 加载广告图片并开始播放视频 */
        void loadAndPlay(Context context, ViewData data, View.OnClickListener listener);

        void play(ViewData data);
    }

    interface VideoPlayerController {

        /** 播放广告的视频 */
        void play(ViewData data);

        /** 显示广告图片，key 为图片地址 */
        void setIbBitmap(Bitmap bitmap, String key);
    }
}
