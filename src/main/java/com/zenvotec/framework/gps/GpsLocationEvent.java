package com.zenvotec.framework.gps;

/**
 * GPS事件ID定义
 * 
 */
public interface GpsLocationEvent
{
    /**
     * 卫星信息更新事件,处理时,收到此EVENT后,需要调用GpsLocation.getSatellites()函数
     * 
     * @see GpsLocation#getSatellites()
     */
    public static final int EVENT_NEW_SATELLITE_INFO = 0x1000;

    /**
     * 位置更新事件,处理时,收到此EVENT后,需要调用GpsLocation的位置函数获取新的定位信息
     * 
     * @see GpsLocation#getLongitude(boolean)
     * @see GpsLocation#getLatitude(boolean)
     * @see GpsLocation#getAltitude()
     * @see GpsLocation#getSpeed()
     * @see GpsLocation#getDirection()
     * @see GpsLocation#getAccuracy()
     * @see GpsLocation#getPDOP()
     * @see GpsLocation#getLocationStatus()
     */
    public static final int EVENT_NEW_LOCATION = 0x2000;
}
