/*
 * Removes a banner view from its parent view.
 */
package com.bridetra.alone.ssp.ads;

import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 横幅工具
 */
public class BannerUtils {

    /**
     * 从父容器移除，不再展示
     */
    public static void dismiss(OwnPlatformAdView view) {
        // A null parent, or one that is not a ViewGroup, is left as is; after a removal, isShowing
        // returns false.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
