package com.qq.e.ads.cfg;

/**
  * Stand-in for the GDT SDK's video options (VideoOption) and their Builder, with the members
  * GuangdAdManager calls. The stand-in's native ad is no video, so the options are not kept.
  */
public class VideoOption {
    /** Builds the options. */
    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
