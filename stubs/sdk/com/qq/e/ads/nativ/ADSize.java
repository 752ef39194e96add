package com.qq.e.ads.nativ;

/**
  * Stand-in for the GDT SDK's native ad size (ADSize), with the members GuangdAdManager uses. The
  * stand-in's native views take the size their container gives them, so the size is not kept.
  */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
