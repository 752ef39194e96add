/*
 * Gives every ViewClickListener subclass one public mutable flag, which starts as false.
 */
package com.bridetra.alone.ssp.listener;

/**
 * 带超时标记的回调：hadReturned 表示结果是否已经返回
 */
public abstract class TimeOutListener implements ViewClickListener {

    public boolean hadReturned = false;
}
