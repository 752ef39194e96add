/*
 * Holds a position and a direction as given to the constructor; neither can change afterward and
 * neither is range-checked.
 */
package com.bridetra.alone.ssp.entity;

/**
 * 广告展示参数，由应用传入
 */
public class ViewEntity {

    /** 广告位置，2 选择 10203xx 上报码 */
    private int postion;

    /** 播放方向，1 横屏 */
    private int direction;

    public ViewEntity(int postion, int direction) {
        this.postion = postion;
        this.direction = direction;
    }

    public int getPostion() {
        return postion;
    }

    public int getDirection() {
        return direction;
    }
}
