/*
 * Wraps the Android GPS provider in one shared instance that turns platform callbacks into integer
 * fields and events for registered GpsLocationListener objects. NMEA sentences decide whether the
 * current fix is valid and set the 2D/3D mode and PDOP. Location updates fill position, speed,
 * heading and a corrected coordinate pair, and satellite status updates refill the satellite
 * array. Location and satellite updates are dispatched to running listeners, and add or remove
 * requests made during dispatch are queued and applied afterwards. The platform listeners are
 * registered when the first listener is added and released once the listener list is found empty
 * after an event; several getters go through isFixed, which expires a fix not refreshed for two
 * intervals.
 */
package com.zenvotec.framework.gps;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.framework.debug.ExceptionHandler;
import com.zenvotec.framework.utils.GpsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * GPS定位器
 * 
 */
public class GpsLocation {
    /**
     * A reported accuracy above this clears the validity flag, so that location is neither stored
     * nor dispatched to listeners.
     */
    private static final int MAX_ACCURACY = 500; // 最大定位精度,默认500m

    /**
     * Speeds above this are replaced by 0 rather than capped.
     */
    private static final int MAX_SPEED = 50; // 最大速度,默认50米每秒

    private static final int DIFF = 315964800;// 1970-1-1 0:0到GPS起始时间1980-1-6 0:0的秒数

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static GpsLocation mGpsLocation = null;

    /**
     * Example: 116.4 degrees becomes (int)(116.4 * 3686400) = 429096960; 180 degrees gives
     * 663552000, which still fits in an int.
     */
    private int mLongitude = 0; // 经度,乘3686400,单位:1/(1024 * 3600)度

    private int mLatitude = 0; // 纬度,乘3686400,单位:1/(1024 * 3600)度

    /**
     * Last coordinates for which a correction was computed; the correction is recomputed only when
     * both longitude and latitude differ from these.
     */
    private int mPreLongitude = 0; // 上次座标

    private int mPreLatitude = 0; // 上次座标

    /**
     * Set equal to the raw values whenever the correction routine still reports a nonzero flag.
     */
    private int mDLongitude = 0; // 纠偏后经度

    private int mDLatitude = 0; // 纠偏后纬度

    private int mAltitude = 0; // 海拔,单位:米

    private int mSpeed = 0; // 速度,单位:米每秒

    private int mDirection = 0; // 方向,单位:度

    private int mAccuracy = 0; // 定位精度

    private int mNumOfInfo = 0; // 卫星个数

    private int mNumOfUsedInFix = 0; // 参与定位的卫星个数

    /**
     * Reset to 0 by startLocation and stopLocation, so the first location after a start always
     * counts as a time jump.
     */
    private int mPreUtc = 0; // 上次的UTC时间:s

    /**
     * True only while listeners are being called; add and remove then queue into mAddLists and
     * mDelLists instead of changing mUsedLists under its running iterator.
     */
    private boolean mIsHandling = false; // 是否正在处理事件

    /**
     * Wall-clock time of the last onLocationChanged call, valid or not; isFixed measures staleness
     * from it.
     */
    private long mSystime = 0;

    /**
     * Holds the last valid fix time; it starts at the epoch, which is what the date getters see
     * before any fix.
     */
    private Date mCurDate = new Date(0);

    private DistortionResult mDistortionResult = new DistortionResult(); // 纠偏返回值

    /**
     * All 50 entries are allocated in the constructor and overwritten in place; only the first
     * mNumOfInfo are current.
     */
    private GpsSatelliteInfo[] mSatelliteInfos = new GpsSatelliteInfo[50]; // 卫星信息列表

    private LinkedList<GpsLocationListener> mUsedLists = new LinkedList<GpsLocationListener>(); // 当前监听器列表

    private LinkedList<GpsLocationListener> mAddLists = new LinkedList<GpsLocationListener>(); // 新增监听器

    private LinkedList<GpsLocationListener> mDelLists = new LinkedList<GpsLocationListener>(); // 删除监听器

    /**
     * Set from NMEA RMC sentences, cleared by poor accuracy or by isFixed when no location arrived
     * for two intervals; it gates storing and dispatching locations and reading GSA sentences.
     */
    private boolean mIsLocationStatusValid = false;

    /**
     * Fix mode from GSA sentences (1 none, 2 for 2D, 3 for 3D, as getLocationStatus documents);
     * reset to 1 when the fix expires.
     */
    private int mLoactionStatus = 1;

    private String mPDOP = null;

    private long mTime = 0;

    private int mIntervalTime = 1; // 定位间隔,单位:秒

    /**
     * Time strings from GpsUtils.getDateTime that mark the current sentence burst, so RMC and GSA
     * lines from several constellations with the same value are merged.
     */
    private String mLastRMCTime = null;

    private String mLastGSATime = null;

    private LocationListener mLocationListener = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            boolean isTimeJmp = false;
            // Accuracy is stored even when the fix is rejected, but getAccuracy only returns it
            // while isFixed holds.
            mAccuracy = (int) location.getAccuracy();

            if (mAccuracy > MAX_ACCURACY)
            {
                mIsLocationStatusValid = false;
            }

            // Refreshed before the validity check, so an invalid or too coarse location still
            // restarts the two-interval window used by isFixed.
            mSystime = System.currentTimeMillis();
            if (mIsLocationStatusValid)
            {
                mTime = location.getTime();
                mCurDate.setTime(mTime);
                // 时间有跳变 如果数据不连续,认为时间跳变了
                int utc = (int) (location.getTime() / 1000);
                // With the default 1 s interval, a gap of more than 2 s (for example 100 then 103)
                // marks a jump, which makes the correction below run mode 0 before mode 1.
                if ((utc - mPreUtc) > 2 * mIntervalTime)
                {
                    isTimeJmp = true;
                }
                mPreUtc = utc;

                if (location.hasBearing())
                {
                    mDirection = (int) location.getBearing();
                    // Bearings above 360 are clamped, and a missing bearing reads as 0.
                    if (mDirection > 360)
                    {
                        mDirection = 360;
                    }
                }
                else
                {
                    mDirection = 0;
                }

                mLongitude = (int) (location.getLongitude() * 3.6864e6);
                mLatitude = (int) (location.getLatitude() * 3.6864e6);

                if (location.hasSpeed())
                {
                    mSpeed = (int) location.getSpeed();
                    if (mSpeed > MAX_SPEED)
                    {
                        mSpeed = 0;
                    }
                }
                else
                {
                    mSpeed = 0;
                }

                if (location.hasAltitude())
                {
                    mAltitude = (int) (location.getAltitude());
                }
                else
                {
                    mAltitude = 0;
                }

                // 计算GPS的纠偏坐标
                if ((mPreLongitude != mLongitude) && (mPreLatitude != mLatitude))
                {
                    // Example: if the seconds since the GPS epoch are 1209700000, week is
                    // 1209700000 / 604800 = 2000 and tow is the remainder 100000.
                    utc -= DIFF; // 转换为从GPS起始时间开始的秒数
                    // Times before the GPS epoch are clamped to week 0, tow 0.
                    if (utc < 0)
                    {
                        utc = 0;
                    }
                    int week = utc / (24 * 60 * 60 * 7);
                    int tow = utc % (24 * 60 * 60 * 7);
                    if (isTimeJmp)
                    {
                        Distortion.wgtochina(mDistortionResult, 0, mLongitude, mLatitude, mAltitude, week,
                                tow);
                    }
                    Distortion.wgtochina(mDistortionResult, 1, mLongitude, mLatitude, mAltitude, week, tow);
                    // A nonzero flag after mode 1 triggers one retry of mode 0 followed by mode 1;
                    // if the flag is still nonzero, the raw coordinates are used as the corrected
                    // ones.
                    if (mDistortionResult.flag != 0)
                    {
                        Distortion.wgtochina(mDistortionResult, 0, mLongitude, mLatitude, mAltitude, week,
                                tow);
                        Distortion.wgtochina(mDistortionResult, 1, mLongitude, mLatitude, mAltitude, week,
                                tow);
                    }

                    if (mDistortionResult.flag != 0)
                    {
                        mDLongitude = mLongitude;
                        mDLatitude = mLatitude;
                    }
                    else
                    {
                        mDLongitude = mDistortionResult.lon;
                        mDLatitude = mDistortionResult.lat;
                    }

                    // Updated only when a correction was attempted.
                    mPreLongitude = mLongitude;
                    mPreLatitude = mLatitude;
                }
            }

            if (mIsLocationStatusValid)
            {
                // Only a valid location reaches listeners; the mIsRunning check skips listeners
                // removed during this same dispatch.
                mIsHandling = true;
                for (GpsLocationListener lis : mUsedLists)
                {
                    if (lis.mIsRunning)
                    {
                        lis.onEvent(GpsLocationEvent.EVENT_NEW_LOCATION);
                    }
                }
                mIsHandling = false;
            }

            // Applies queued changes after every location callback, even an invalid one, and stops
            // platform updates if no listener is left.
            handleAddAndDel();
        }

        public void onProviderDisabled(String provider)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };

    private GpsStatus.Listener statusListener = new GpsStatus.Listener()
    {
        public void onGpsStatusChanged(int event)
        {
            // Only satellite-status events refill the array; every other status event is ignored.
            if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS)
            {
                return;
            }
            LocationManager locationManager = (LocationManager) CrmApplication.getApp().getSystemService(
                Context.LOCATION_SERVICE);
            if (locationManager != null)
            {
                mNumOfUsedInFix = 0;
                // Get status information
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);

                // Get satellite list
                int idx = 0;
                for (GpsSatellite satellite : gpsStatus.getSatellites())
                {
                    // Satellites beyond the 50 preallocated slots are dropped, so mNumOfInfo never
                    // exceeds 50.
                    if (idx >= mSatelliteInfos.length)
                    {
                        break;
                    }
                    mSatelliteInfos[idx].mPrn = satellite.getPrn();
                    mSatelliteInfos[idx].mAzimuth = (int) satellite.getAzimuth();
                    mSatelliteInfos[idx].mElevation = (int) satellite.getElevation();
                    mSatelliteInfos[idx].mSnr = (int) satellite.getSnr();
                    mSatelliteInfos[idx].mIsHasAlmanac = satellite.hasAlmanac();
                    mSatelliteInfos[idx].mIsHasEphemeris = satellite.hasEphemeris();
                    mSatelliteInfos[idx].mIsUsedInFix = satellite.usedInFix();
                    if (satellite.usedInFix())
                    {
                        ++mNumOfUsedInFix;
                    }
                    ++idx;
                }
                // The entries are written before mNumOfInfo is set; listeners read them through
                // getSatellites during the dispatch below.
                mNumOfInfo = idx;

                mIsHandling = true;
                for (GpsLocationListener lis : mUsedLists)
                {
                    if (lis.mIsRunning)
                    {
                        lis.onEvent(GpsLocationEvent.EVENT_NEW_SATELLITE_INFO);
                    }
                }
                mIsHandling = false;
                // Unlike onLocationChanged, pending changes are applied here only when a
                // LocationManager was obtained.
                handleAddAndDel();
            }
        }
    };

    private class GpsStatusNMEAListener implements GpsStatus.NmeaListener
    {

        public void onNmeaReceived(long timestamp, String nmea)
        {
            String curTime = GpsUtils.getDateTime();
            // An RMC sentence from any of the GP, BD, GL or GN talkers updates validity.
            if (nmea.startsWith("$GPRMC") || nmea.startsWith("$BDRMC") || nmea.startsWith("$GLRMC")
                    || nmea.startsWith("$GNRMC"))
            {
                boolean isLocationValid = false;
                int commaIndex = GpsUtils.findCharPos(nmea.getBytes(), ',', 1);
                if((commaIndex == -1) || (commaIndex == nmea.getBytes().length))
                {
                    
                }
                else
                {
                    // In NMEA the RMC status field is 'A' for a valid fix; any other character, or
                    // a missing comma, leaves the result false.
                    char locationStatus = nmea.charAt(commaIndex + 1);
                    if('A' == locationStatus)
                    {
                        isLocationValid = true;
                    }
                }
                
                // Within one time value several RMC sentences are OR-ed: once any reports 'A' the
                // flag stays true, while a new time value overwrites it with that sentence's
                // result. Example: GPRMC 'V' then GNRMC 'A' in the same second gives true.
                if ((mLastRMCTime != null) && mLastRMCTime.equals(curTime))
                {
                    if (!mIsLocationStatusValid)
                    {
                        mIsLocationStatusValid = isLocationValid;
                    }
                }
                else
                {
                    mIsLocationStatusValid = isLocationValid;
                    mLastRMCTime = curTime;
                }
            }

            // GSA sentences are ignored unless the validity flag is currently set.
            if (mIsLocationStatusValid)
            {
                if (nmea.startsWith("$GPGSA") || nmea.startsWith("$BDGSA") || nmea.startsWith("$GLGSA")
                        || nmea.startsWith("$GNGSA"))
                {
                    int commaIndex = GpsUtils.findCharPos(nmea.getBytes(), ',', 1);
                    int nextCommaIdx = GpsUtils.findCharPos(nmea.getBytes(), ',', 2);
                    // Within the same time value the highest mode wins and PDOP is taken from that
                    // sentence; e.g. GPGSA mode 2 then GNGSA mode 3 leaves 3 and the GNGSA PDOP. A
                    // sentence without the needed commas counts as mode 1.
                    if ((mLastGSATime != null) && mLastGSATime.equals(curTime))
                    {
                        int curMode = 1;
                        if ((commaIndex != -1) && (nextCommaIdx != -1))
                        {
                            curMode = Integer.valueOf(nmea.substring(commaIndex + 1, nextCommaIdx));
                        }
                        if (curMode > mLoactionStatus)
                        {
                            mLoactionStatus = curMode;
                            setPDOP(nmea);
                        }
                    }
                    else
                    {
                        // The first GSA of a new time value sets mode and PDOP outright, even if
                        // the mode is lower than before.
                        mLastGSATime = curTime;
                        if ((commaIndex != -1) && (nextCommaIdx != -1))
                        {
                            mLoactionStatus = Integer.valueOf(nmea.substring(commaIndex + 1, nextCommaIdx));
                            setPDOP(nmea);
                        }
                    }
                }
            }
        }

    }

    /**
     * Replaced with a new instance on every startLocation; stopLocation unregisters whichever
     * instance is current.
     */
    private GpsStatusNMEAListener mGpsStatusNMEAListener;

    /**
     * Fills every satellite slot so the status listener can write fields without null checks.
     */
    private GpsLocation()
    {
        mIntervalTime = 1;
        for (int i = 0; i < mSatelliteInfos.length; i++)
        {
            mSatelliteInfos[i] = new GpsSatelliteInfo();
        }
    }

    /**
     * Lazily creates the single instance; every caller shares its fields and listener lists.
     */
    public static GpsLocation getInstance()
    {
        if (mGpsLocation == null)
        {
            mGpsLocation = new GpsLocation();
        }
        return mGpsLocation;
    }

    /**
     * 获得卫星状态信息
     * 
     * @return
     */
    public Iterable<GpsSatelliteInfo> getSatellites()
    {
        // Returns a live view: each iterator walks the shared array up to the current mNumOfInfo,
        // and the entries are the same objects the next satellite update overwrites, so values
        // read later may have changed.
        Iterable<GpsSatelliteInfo> iterable = new Iterable<GpsSatelliteInfo>()
        {
            public Iterator<GpsSatelliteInfo> iterator()
            {
                Iterator<GpsSatelliteInfo> it = new Iterator<GpsSatelliteInfo>()
                {
                    private int idx = 0;

                    public boolean hasNext()
                    {
                        return idx < mNumOfInfo;
                    }

                    public GpsSatelliteInfo next()
                    {
                        // Past the end, next returns null instead of throwing
                        // NoSuchElementException.
                        return (idx >= mNumOfInfo) ? null : mSatelliteInfos[idx++];
                    }

                    public void remove()
                    {
                        // Nothing is removed; the call only reports an exception to
                        // ExceptionHandler.
                        ExceptionHandler.handle(new RuntimeException()); // should not run here
                    }
                };
                return it;
            }
        };
        return iterable;
    }

    /**
     * 获得参与定位的卫星个数
     * 
     * @return 参与定位的卫星个数
     */
    public int getNumOfUsedInFix()
    {
        return mNumOfUsedInFix;
    }

    /**
     * 获得定位状态
     * 
     * @return true 定位成功 ; false 定位失败
     */
    public boolean isFixed()
    {
        // Has a side effect: a fix older than two intervals (2000 ms at the default 1 s) clears
        // the validity flag and resets the mode to 1, so later calls return false until new NMEA
        // and location data arrive.
        boolean result = false;
        if (mIsLocationStatusValid)
        {
            if ((System.currentTimeMillis() - mSystime) > 2 * mIntervalTime * 1000)
            {
                mIsLocationStatusValid = false;
                mLoactionStatus = 1;
            }
            else
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * 获得经度
     * 
     * @param 是否需要纠偏
     * @return 经度,单位:1/(1024 * 3600)度
     */
    public int getLongitude(boolean distortion)
    {
        // The corrected values only change when both axes move, and neither coordinate getter
        // checks isFixed.
        return distortion ? mDLongitude : mLongitude;
    }

    /**
     * 获得纬度
     * 
     * @param 是否需要纠偏
     * @return 纬度,单位:1/(1024 * 3600)度
     */
    public int getLatitude(boolean distortion)
    {
        return distortion ? mDLatitude : mLatitude;
    }

    /**
     * 获得海拔
     * 
     * @return 海拔,单位:米
     */
    public int getAltitude()
    {
        return mAltitude;
    }

    /**
     * 获得速度
     * 
     * @return 速度,单位:米/秒
     */
    public int getSpeed()
    {
        // Returns 0 rather than a stale speed once the fix has expired.
        return isFixed() ? mSpeed : 0;
    }

    /**
     * 获得方向
     * 
     * @return 方向,单位:度
     */
    public int getDirection()
    {
        return mDirection;
    }

    /**
     * 获得定位精度
     * 
     * @return 定位精度
     */
    public int getAccuracy()
    {
        // 10000 marks an unknown accuracy when there is no current fix.
        return isFixed() ? mAccuracy : 10000;
    }

    /**
     * 获得定位时间
     * 
     * @return 年
     */
    public int getYear() // 年
    {
        // The date and time getters format mCurDate as text and split it with
        // GpsUtils.getDateTimeBytes, reading fields 0 to 5 as year, month, day, hour, minute and
        // second; if fewer than six fields come back, fixed defaults are returned.
        String dateStr = getGpsTimeString();
        int[] time = GpsUtils.getDateTimeBytes(dateStr);
        if(time != null && time.length >= 6)
        {
            return time[0];
        }
        return 2000;
    }

    /**
     * 获得定位时间
     * 
     * @return 月
     */
    public byte getMonth() // 月
    {
        String dateStr = getGpsTimeString();
        int[] time = GpsUtils.getDateTimeBytes(dateStr);
        if(time != null && time.length >= 6)
        {
            return (byte) time[1];
        }
        return 1;
    }

    /**
     * 获得定位时间
     * 
     * @return 日
     */
    public byte getDate()// 日
    {
        String dateStr = getGpsTimeString();
        int[] time = GpsUtils.getDateTimeBytes(dateStr);
        if(time != null && time.length >= 6)
        {
            return (byte) time[2];
        }
        return 1;
    }
    
    /**
     * 获得定位时间
     * 
     * @return 周
     */
    public byte getDay()
    {
    	// Parses only the date part of the time string; Calendar DAY_OF_WEEK gives 1 for Sunday
    	// through 7 for Saturday. If parsing fails, the calendar keeps the current device date.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    	Calendar calendar = Calendar.getInstance();
    	try {
			calendar.setTime(format.parse(getGpsTimeString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return (byte)calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 获得定位时间
     * 
     * @return 时
     */
    public byte getHours()
    {
        String dateStr = getGpsTimeString();
        int[] time = GpsUtils.getDateTimeBytes(dateStr);
        if(time != null && time.length >= 6)
        {
            return (byte) time[3];
        }
        return 0;
    }

    /**
     * 获得定位时间
     * 
     * @return 分
     */
    public byte getMinutes()
    {
        String dateStr = getGpsTimeString();
        int[] time = GpsUtils.getDateTimeBytes(dateStr);
        if(time != null && time.length >= 6)
        {
            return (byte) time[4];
        }
        return 0;
    }

    /**
     * 获得定位时间
     * 
     * @return 秒
     */
    public byte getSeconds()
    {
        String dateStr = getGpsTimeString();
        int[] time = GpsUtils.getDateTimeBytes(dateStr);
        if(time != null && time.length >= 6)
        {
            return (byte) time[5];
        }
        return 0;
    }
    
    /**
     * 获得gps时间字符串
     * @return
     */
    public String getGpsTimeString()
    {
    	// Formats in the device's default time zone, so this text and every getter built on it
    	// show local time, while getGpsTime returns raw epoch milliseconds.
    	SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String gpsTime = format2.format(mCurDate);
    	return gpsTime;
    }
    /**
     * 获得定位UTC时间
     * 
     * @return 定位时间,单位:毫秒
     */
    public long getGpsTime()
    {
        return mTime;
    }

    /**
     * 获得GPS PDOP信息,例如"2.1"
     * 
     * @return GPS PDOP信息,例如"2.1"
     */
    public String getPDOP()
    {
        // Null when there is no fix; otherwise the last PDOP text kept by setPDOP, which may come
        // from an earlier burst.
        return isFixed() ? mPDOP : null;
    }

    /**
     * 获得定位状态
     * 
     * @return 0 : 无效值 ; 1 : 无定位 ; 2 : 2D定位 ; 3 : 3D定位
     */
    public int getLocationStatus()
    {
        return isFixed() ? mLoactionStatus : 1;
    }

    /**
     * 增加GPS事件监听器
     * 
     * @param listener 监听器
     * @return true 成功 false 失败
     */
    public boolean addEventListener(GpsLocationListener listener)
    {
        // Outside dispatch the listener joins mUsedLists directly, and the first one starts
        // platform updates. During dispatch, a listener queued for deletion is simply unqueued,
        // and one already present or already queued for adding returns false.
        boolean result = false;
        if (listener == null)
        {
            ExceptionHandler.handle(new RuntimeException());
        }
        // Set before any list check, so a listener re-added during dispatch resumes receiving
        // events at once.
        listener.mIsRunning = true;
        if (!mIsHandling)
        {
            if (mUsedLists.indexOf(listener) < 0)
            {
                mUsedLists.add(listener);
                if (mUsedLists.size() == 1)
                {
                    startLocation();
                }
                result = true;
            }
        }
        else
        {
            if (mDelLists.remove(listener))
            {
                result = true;
            }
            else
            {
                if ((mUsedLists.indexOf(listener) >= 0) || (mAddLists.indexOf(listener) >= 0))
                {
                    ;
                }
                else
                {
                    mAddLists.add(listener);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 删除GPS事件监听器
     * 
     * @param listener 监听器
     * @return true 成功 false 失败
     */
    public boolean removeEventListener(GpsLocationListener listener)
    {
        // Outside dispatch the listener is dropped at once, but platform updates stop only when
        // handleAddAndDel, after the next event, finds the list empty. During dispatch, a listener
        // still queued for adding is unqueued, and one already queued for deletion or not
        // registered returns false.
        boolean result = true;
        if (listener == null)
        {
            ExceptionHandler.handle(new RuntimeException());
        }
        // Cleared first, so the dispatch loop skips this listener for the rest of the current
        // event.
        listener.mIsRunning = false;
        if (!mIsHandling)
        {
            result = mUsedLists.remove(listener);
        }
        else
        {
            if (mAddLists.remove(listener))
            {
                ;
            }
            else if (mDelLists.indexOf(listener) >= 0)
            {
                result = false;
            }
            else if (mUsedLists.indexOf(listener) < 0)
            {
                result = false;
            }
            else
            {
                mDelLists.add(listener);
            }
        }
        return result;
    }

    /**
     * Runs after each dispatch: queued additions are applied first, then queued deletions, and an
     * empty list stops platform updates.
     */
    private void handleAddAndDel()
    {
        for (GpsLocationListener lis : mAddLists)
        {
            mUsedLists.add(lis);
        }
        mAddLists.clear();
        for (GpsLocationListener lis : mDelLists)
        {
            mUsedLists.remove(lis);
        }
        mDelLists.clear();
        if (mUsedLists.size() == 0)
        {
            stopLocation();
        }
    }

    /**
     * Clears counters so old satellite data and the previous time are not reused. It then
     * registers location updates every mIntervalTime seconds with no minimum distance, the
     * satellite-status listener and a fresh NMEA listener.
     */
    private void startLocation()
    {
        mPreUtc = 0;
        mAccuracy = 0;
        mNumOfInfo = 0;
        mNumOfUsedInFix = 0;
        mGpsStatusNMEAListener = new GpsStatusNMEAListener();

        LocationManager locationManager = (LocationManager) CrmApplication.getApp().getSystemService(
                Context.LOCATION_SERVICE);
        if (locationManager != null)
        {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mIntervalTime * 1000, 0,
                    mLocationListener);
            try
            {
                locationManager.addGpsStatusListener(statusListener);
            }
            catch (UnsupportedOperationException e)
            {
                // 新系统不再支持 GpsStatus（无卫星列表），定位状态仍由 NMEA 语句得到
            }
            locationManager.addNmeaListener(mGpsStatusNMEAListener);
        }
    }

    /**
     * Clears the same counters and unregisters all three platform listeners; the stored position
     * and validity flag are kept until isFixed expires them.
     */
    private void stopLocation()
    {
        mPreUtc = 0;
        mAccuracy = 0;
        mNumOfInfo = 0;
        mNumOfUsedInFix = 0;
        LocationManager locationManager = (LocationManager) CrmApplication.getApp().getSystemService(
                Context.LOCATION_SERVICE);
        if (locationManager != null)
        {
            locationManager.removeUpdates(mLocationListener);
            try
            {
                locationManager.removeGpsStatusListener(statusListener);
            }
            catch (UnsupportedOperationException e)
            {
                // 与 addGpsStatusListener 相同
            }
            locationManager.removeNmeaListener(mGpsStatusNMEAListener);
        }
    }

    /**
     * True when the GPS provider is enabled; this says nothing about having a fix.
     */
    public static boolean isAvailable(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
        {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when the GPS provider is enabled and the platform's GPS status lists at least one
     * satellite.
     */
    public static boolean isGPSInService(Context context)
    {
        boolean result = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
        {
            return false;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            try
            {
                GpsStatus status = locationManager.getGpsStatus(null);
                Iterable<GpsSatellite> sats = status.getSatellites();
                Iterator<GpsSatellite> it = sats.iterator();
                if (it.hasNext())
                {
                    result = true;
                }
            }
            catch (UnsupportedOperationException e)
            {
                // 与 addGpsStatusListener 相同，没有卫星列表
            }
        }
        return result;
    }

    /**
     * In a GSA sentence the last three fields are PDOP, HDOP and VDOP, so with commas numbered
     * from 0 the PDOP lies between commas numComma - 3 and numComma - 2. Example:
     * '...,2.1,1.2,1.8*3A' stores '2.1'. With too few commas, mPDOP keeps its old value.
     */
    private void setPDOP(String nmea)
    {
        int numComma = GpsUtils.findCharNum(nmea.getBytes(), ',');
        if (numComma > 3) // 索引为0有$GPGSA，索引为1有A，索引为2有定位数，索引为3有三个2D的值
        {
            int commaIndex = GpsUtils.findCharPos(nmea.getBytes(), ',', numComma - 3);
            int nextCommaIdx = GpsUtils.findCharPos(nmea.getBytes(), ',', numComma - 2);

            if ((commaIndex != -1) && (nextCommaIdx != -1))
            {
                mPDOP = nmea.substring(commaIndex + 1, nextCommaIdx);
            }
        }
    }
}
