/*
 * Ad view whose showing state is only whether it has a parent.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 自有平台的广告视图
 */
public class OwnPlatformAdView extends RelativeLayout {

    public OwnPlatformAdView(Context context) {
        super(context);
    }

    /**
     * 已加入界面即在展示
     */
    public boolean isShowing() {
        // A view that is attached but hidden still counts as showing.
        return getParent() != null;
    }
}
