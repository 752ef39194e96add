/*
 * Plain mutable holder that groups an ad view with its size, position, bitmap, texts, context,
 * layout and click listener, with no behavior of its own.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

public class AdViewState {
    public OwnPlatformAdView view;
    public int width, height, posX, posY;
    public Bitmap bitmap;
    public String text, subText;
    public Context context;
    public RelativeLayout layout;
    public View.OnClickListener clickListener;
}
