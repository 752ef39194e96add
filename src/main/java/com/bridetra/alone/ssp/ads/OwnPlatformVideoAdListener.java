/*
 * Links image loading to video playback for an own-platform ad by forwarding calls to a
 * VideoPlayerController. loadAndPlay starts loading the ad's resUrl image with this object as the
 * callback and starts playback at once without waiting for it. A loaded bitmap is then handed to
 * the controller with its key, while GIF results, load start and load errors are ignored.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bridetra.alone.ssp.data.ViewData;

import pl.droidsonroids.gif.GifDrawable;

public class OwnPlatformVideoAdListener implements ImageLoader.ImageLoaderCallback, VideoPlayerContract.VideoPlayerListener {

    private VideoPlayerContract.VideoPlayerController player;

    public OwnPlatformVideoAdListener(VideoPlayerContract.VideoPlayerController vpc) {
        player = vpc;
    }

    @Override
    public void loadAndPlay(Context context, ViewData data, View.OnClickListener listener) {
        ImageLoader.getInstance().load(data.getResUrl(), context, this, 0, AdConfig.imageLoadType);
        player.play(data);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void play(ViewData data) {
        player.play(data);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String key) {
        player.setIbBitmap(bitmap, key);
    }

    @Override
    public void onGifLoaded(GifDrawable gif, String key) {
    }

    @Override
    public void onLoadError(String msg, String key) {

    }

}
