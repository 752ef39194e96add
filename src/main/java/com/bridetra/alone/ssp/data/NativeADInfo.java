/*
 * Public, unchecked fields naming a container and the margins and size for placing an ad.
 */
package com.bridetra.alone.ssp.data;

import android.view.ViewGroup;

/**
 * 原生广告的容器与位置
 */
public class NativeADInfo {
    public ViewGroup container;
    public int leftMargin;
    public int topMargin;
    public int width;
    public int height;
}
