package com.yumi.android.sdk.ads.publish.enumbean;

/**
 * Stand-in for the Yumi SDK's answer to YumiMedia.showMedia(): the show started, the media was
 * not prepared, or the reward limit was reached (the stand-in sets no limit, so it never answers
 * REACH_MAX_REWARD).
 */
public enum MediaStatus {
    ON_SHOW,
    NOT_PREPARED,
    REACH_MAX_REWARD
}
