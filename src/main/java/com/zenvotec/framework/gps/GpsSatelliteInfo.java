/*
 * Mutable holder for one satellite's status: GpsLocation keeps 50 of these, its status listener
 * overwrites the public fields in place, and the getters just return them.
 */
package com.zenvotec.framework.gps;

/**
 * GPS卫星状态信息
 */
public class GpsSatelliteInfo
{
    public int mPrn = 0;

    /**
     * Azimuth, elevation and SNR arrive as platform floats and are truncated to int.
     */
    public int mAzimuth = 0;

    public int mElevation = 0;

    public int mSnr = 0;

    public boolean mIsHasAlmanac = false;

    public boolean mIsHasEphemeris = false;

    public boolean mIsUsedInFix = false;

    public int getPrn()
    {
        return mPrn;
    }

    public int getAzimuth()
    {
        return mAzimuth;
    }

    public int getElevation()
    {
        return mElevation;
    }

    public int getSnr()
    {
        return mSnr;
    }

    public boolean hasAlmanac()
    {
        return mIsHasAlmanac;
    }

    public boolean hasEphemeris()
    {
        return mIsHasEphemeris;
    }

    public boolean usedInFix()
    {
        return mIsUsedInFix;
    }
}
