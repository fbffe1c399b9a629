package com.zenvotec.framework.gps;

/**
 * GPS 监听器
 * 
 */
public abstract class GpsLocationListener
{
    /**
     * Set by add/removeEventListener; dispatch skips listeners where this is false.
     */
    public boolean mIsRunning = false;

    /**
     * 事件处理函数,不能在这个函数里执行太耗时的操作(UI操作此处可行),否则会导致系统挂起
     * 
     * @param vID 事件ID
     */
    public abstract void onEvent(int vID);

}
