/*
 * Keeps the app's settings and session values in one private SharedPreferences store, using static
 * getters and setters. init must run first, because it opens the store and creates the single
 * Editor that every setter reuses. Each setter puts one typed value under a fixed key and then
 * commits through editCommit. Each getter reads its key back, with a built-in default used when
 * the key is absent. Password values pass through GpsUtils.handleDataMask when stored and again
 * when read back, and two methods empty the store or remove its backing file.
 */
package com.zenvotec.framework.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvotec.framework.utils.GpsUtils;

import java.io.File;

/**
 * All state is static, so every caller in the process shares one store and one editor, and there
 * are no instances to set up.
 */
public class PrefsSys {
    private static final String TAG = PrefsSys.class.getSimpleName();
    private static final boolean ISDEBUG = false;

    /**
     * Null until init runs. Every getter dereferences it without a check, so reading a value
     * before init throws NullPointerException.
     */
    private static SharedPreferences mPrefsSys = null;
    /**
     * One Editor is shared by all setters. A commit writes every change pending in this editor,
     * not only the value the current setter just put.
     */
    private static SharedPreferences.Editor mEditorSys = null;

    /**
     * These strings are the names values are saved under on disk. Renaming one leaves data saved
     * under the old name unread, so its getter falls back to its default. Each key must also keep
     * one value type, since reading it through a different typed getter throws ClassCastException.
     */
    private static final String PREFERENCES_VER = "version";
    private static final String PREFERENCES_ISFIRSTRUN = "firstrun";
    private static final String PREFERENCES_LOGIN = "login";
    private static final String PREFERENCES_JSON = "json";
    private static final String PREFERENCES_BINARY = "binary";
    private static final String PREFERENCES_USERNAME = "username";
    private static final String PREFERENCES_PASSWORD = "password";
    private static final String PREFERENCES_PHOTOWIDTH = "photowidth";
    private static final String PREFERENCES_PHOTOHEIGHT = "photoheight";
    private static final String PREFERENCES_PHOTOFLASH = "photoflash";
    private static final String PREFERENCES_PHOTOSOUND = "photosound";
    private static final String PREFERENCES_ISYAXONCAMERA = "isyaxoncamera";
    private static final String PREFERENCES_GPSINTERVAL = "gpsinterval";
    private static final String PREFERENCES_SYSTEMDATE = "systemdate";
    private static final String PREFERENCES_ISCHANGEUSERNAME = "ischangeusername";
    private static final String PREFERENCES_ISWEBLOGIN = "isweblogin";
    private static final String PREFERENCES_ISOFFLINELOGIN = "isofflinelogin";
    private static final String PREFERENCES_ISLOGINCHECK = "islogincheck";
    private static final String PREFERENCES_PHOTONO = "photono";
    private static final String REFERENCES_NEWSHOPID = "new_shopid";
    private static final String PREFERENCES_USERID = "userid";
    private static final String PREFERENCES_PERSONNAME = "personName";
    private static final String PREFERENCES_GROUPID = "groupId";
    private static final String PREFERENCES_ORGID = "orgId";
    private static final String PREFERENCES_ORGNAME = "orgName";
    private static final String PREFERENCES_USECACHE = "usecache";
    private static final String PREFERENCES_INTERFACESTYLE = "interfaceStyle";
    private static final String PREFERENCES_ISENCRYPT = "isencrypt";
    private static final String PREFERENCES_SIGNPHOTO = "signphoto";
    private static final String PREFERENCES_ORGNO = "orgnizeno";
    private static final String PREFERENCES_TIMECARD = "timecard";
    private static final String PREFERENCES_NEWTIMESTAMP = "newtimestamp";
    private static final String PREFERENCES_OLDTIMESTAMP = "oldtimestamp";
    private static final String PREFERENCES_RIGHT = "right";
    private static final String PREFERENCES_MENUGROUP = "menugroup";
    private static final String PREFERENCES_BEGINTIME = "begintime";
    private static final String PREFERENCES_ENDTIME = "endtime";
    private static final String PREFERENCES_LEAVEID = "leave_shopid";
    private static final String PREFERENCES_TODAYTAKEPHOTONUM = "todaytakephotonum";
    private static final String PREFERENCES_TODAYSENDSHOPNUM = "todaysendshopnum";

    private static final String PREFERENCES_PRINTERTYPE = "printertype";
    private static final String PREFERENCES_PRINTINGNUM = "printingnum";

    /**
     * One int key per screen. Every getter for these screen keys returns 0 when the key has never
     * been written.
     */
    private static final String PREFERENCES_SCREEN_CHECKSTORE = "screen_checkstore";
    private static final String PREFERENCES_SCREEN_ORDER = "screen_order";
    private static final String PREFERENCES_SCREEN_REGISTER = "screen_register";
    private static final String PREFERENCES_SCREEN_MARKETING = "screen_marketing";
    private static final String PREFERENCES_SCREEN_BACKCOMMODITY = "screen_backcommodity";
    private static final String PREFERENCES_SCREEN_CODEMANAGE = "screen_codemanage";
    private static final String PREFERENCES_SCREEN_CARALLOCATION = "screen_carallocation";
    private static final String PREFERENCES_SCREEN_COMPETITION = "screen_competition";
    private static final String PREFERENCES_SCREEN_CARSTOCKCHECK = "screen_carstockcheck";
    private static final String PREFERENCES_SCREEN_ORDERDELIVERY = "screen_orderdelivery";

    /**
     * The old and new counts are separate keys and nothing in this class links them, so any
     * copying from new to old is up to callers.
     */
    private static final String PREFERENCES_OLDNEEDAPPROVENUM = "oldneedapprovenum";
    private static final String PREFERENCES_NEWNEEDAPPROVENUM = "newneedapprovenum";
    private static final String PREFERENCES_UNAPPROVE_ITEM_TIME = "unapprove_item_time";
    private static final String PREFERENCES_OVERBOUND_NUM = "overbound_num";
    private static final String PREFERENCES_UP_MORNING_MEETING_NUM = "up_morning_meeting";
    private static final String PREFERENCES_HIGH_LEVEL_QUERY = "high_level_query";

    /**
     * Like the approval counts, the old and new notice counts are independent keys with no link
     * kept between them here.
     */
    private static final String PREFERENCES_OLDNOTICENUM = "oldnoticenum";
    private static final String PREFERENCES_NEWNOTICENUM = "newnoticenum";
    private static final String PREFERENCES_NOTICE_MODIFIED_TIME = "notice_modified_time";
    private static final String PREFERENCES_UNREADNOTICENUM = "noticeunreadnum";
    private static final String PREFERENCES_UNREADMEMO = "memounreadnum";

    private static final String PREFERENCES_COMPETITION_BRANDID = "competition_brandid";
    private static final String PREFERENCES_COMPETITION_COMMODITYID = "competition_commodityid";

    private static final String PREFERENCES_PROMOTIONCASE_COUNT = "promotioncase_count";

    private static final String PREFERENCES_SESSIONID = "sessionid";
    private static final String PREFERENCES_VISITCALENDARID = "visit_calendarid";

    private static final String PREFERENCES_VISITID = "visitid";
    private static final String PREFERENCES_MARKETINGVISITID = "marketingvisitid";
    private static final String PREFERENCES_REGISTERVISITID = "registervisitid";

    private static final String PREFERENCES_DIFFERMILLIONTIME = "differ_milliontime";
    private static final String PREFERENCES_BATTERYLEVEL = "batterylevel";
    private static final String PREFERENCES_FLOW = "flow";
    private static final String PREFERENCES_PHONESTATUSINFO = "phonestatusinfo";
    private static final String PREFERENCES_SHOP_BARCODE = "shop_barcode";
    private static final String PREFERENCES_BASEINFOPARSER = "baseinfoparser";

    private static final String PREFERENCES_VISITTYPE = "visittype";

    private static final String PREFERENCES_PRINTTYPE = "printtype";

    private static final String PREFERENCES_ISMODIFYORDER = "ismodifyorder";
    private static final String PREFERENCES_REALREPOTID = "realrepotid";
    private static final String PREFERENCES_SHOP_DETAIL_LINK_MAN = "shop_detail_link_man";

    private static final String PREFERENCES_IS_NORMAL = "shop_commodity_is_normal";

    private static final String PREFERENCES_UP_PREV_LOG = "up_prev_log";

    /**
     * These keys use a different constant prefix but live in the same store and follow the same
     * put-then-commit pattern.
     */
    private static final String PREFSSYS_CHECK_SETTING = "check_setting";
    private static final String PREFSSYS_IS_CHECK_RUN = "is_check_run";

    /**
     * Must run before any other method except clearPrefsSysData, which checks for a missing
     * editor. MODE_PRIVATE restricts the file to this app. Calling init again points both fields
     * at the store with the new name, and later reads and writes go there.
     */
    public static void init(Context context,String prefsName) {
        mPrefsSys = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        mEditorSys = mPrefsSys.edit();
    }

    /**
     * Removes the backing XML file directly instead of going through the SharedPreferences API.
     * Values already loaded into mPrefsSys stay cached in memory. Use clearPrefsSysData to empty
     * what the getters return.
     */
    public static void delPrefsSysFile() {
        // The path is fixed to a file named PrefsSys.xml inside the shared_prefs folder of a fixed
        // package directory. It refers to the store opened by init only when init was given the
        // name PrefsSys.
        String mPath = File.separator+"data"+File.separator+"data"+File.separator+"com.zenvotec.crm.jp"+File.separator+"shared_prefs"+File.separator+"PrefsSys"+".xml";
        File file = new File(mPath);
        // A missing file means nothing is done. The boolean result of delete is not checked, so a
        // failed delete also returns silently.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes every key in the store. Afterwards each getter returns its default: getIsFirstRun
     * returns true again, getPhotoWidth returns 960, and getJsonUrl returns null.
     */
    public static void clearPrefsSysData() {
        // Returns quietly when init has not run. This is the only method here that tolerates a
        // missing editor.
        if (null == mEditorSys) {
            return;
        }
        // clear() marks all keys for removal, and commit then writes the emptied store
        // synchronously on the calling thread. The commit result is not checked.
        mEditorSys.clear().commit();
    }

    /**
     * Commits every pending edit in the shared editor synchronously, blocking the caller until the
     * write finishes. commit returns false when the write fails, but that result goes no further,
     * so setters return normally either way.
     */
    private static void editCommit(String str) {
        if (!mEditorSys.commit()) {
            // commit failures are ignored
        }
    }

    /**
     * Same synchronous commit as the String overload, reached by setters that store an int.
     */
    private static void editCommit(int value) {
        if (!mEditorSys.commit()) {
            // commit failures are ignored
        }
    }

    /**
     * Same synchronous commit, reached by setDifferTime and setFlow, which store long values.
     */
    private static void editCommit(long value) {
        if (!mEditorSys.commit()) {
            // commit failures are ignored
        }
    }

    /**
     * Same synchronous commit, reached by the setters that store boolean flags.
     */
    private static void editCommit(boolean bool) {
        if (!mEditorSys.commit()) {
            // commit failures are ignored
        }
    }

    /**
     * Returns an empty string when no version has been saved.
     */
    public static String getVersion() {
        return mPrefsSys.getString(PREFERENCES_VER, "");
    }

    public static void setVersion(String value) {
        mEditorSys.putString(PREFERENCES_VER, value);
        editCommit(value);
    }

    public static void setIsFirstRun(boolean bool) {
        mEditorSys.putBoolean(PREFERENCES_ISFIRSTRUN, bool);
        editCommit(bool);
    }

    /**
     * The default is true, so a fresh or cleared store reports a first run until
     * setIsFirstRun(false) has been committed.
     */
    public static boolean getIsFirstRun() {
        return mPrefsSys.getBoolean(PREFERENCES_ISFIRSTRUN, true);
    }

    /**
     * Falls back to a built-in server address when nothing is saved, so it does not return null
     * for an absent key.
     */
    public static String getLoginUrl() {
        return mPrefsSys.getString(PREFERENCES_LOGIN, "http://mobile.vendor.example:10000");
    }

    /**
     * Editor.putString treats a null value as removing the key. After setLoginUrl(null),
     * getLoginUrl returns the built-in address again.
     */
    public static void setLoginUrl(String url) {
        mEditorSys.putString(PREFERENCES_LOGIN, url);
        editCommit(url);
    }

    /**
     * Unlike getLoginUrl, this returns null when nothing is stored, so callers must check the
     * result before using it.
     */
    public static String getJsonUrl() {
        return mPrefsSys.getString(PREFERENCES_JSON, null);
    }

    public static void setJsonUrl(String url) {
        mEditorSys.putString(PREFERENCES_JSON, url);
        editCommit(url);
    }

    /**
     * Also defaults to null, the same as getJsonUrl.
     */
    public static String getBinaryUrl() {
        return mPrefsSys.getString(PREFERENCES_BINARY, null);
    }

    public static void setBinaryUrl(String url) {
        mEditorSys.putString(PREFERENCES_BINARY, url);
        editCommit(url);
    }

    public static void setUserName(String name) {
        mEditorSys.putString(PREFERENCES_USERNAME, name);
        editCommit(name);
    }

    /**
     * Returns an empty string when no user name has been saved.
     */
    public static String getUserName() {
        return mPrefsSys.getString(PREFERENCES_USERNAME, "");
    }

    /**
     * The password must be non-null: equals is called on it directly, so null throws
     * NullPointerException before anything is put. An empty string skips masking and is stored
     * as-is.
     */
    public static void setPassword(String password) {
        if (!password.equals("")) {
            // getBytes uses the platform default charset. The stored value is whatever
            // handleDataMask returns for these bytes, and getPassword passes that stored text
            // through the same call again.
            password = GpsUtils.handleDataMask(password.getBytes());
        }
        mEditorSys.putString(PREFERENCES_PASSWORD, password);
        editCommit(password);
    }

    public static String getPassword() {
        // An absent key reads as an empty string, which is returned without a mask call, matching
        // setPassword's empty case.
        String psw = mPrefsSys.getString(PREFERENCES_PASSWORD, "");
        if (!psw.equals("")) {
            // Any non-empty stored text is passed through handleDataMask before it is returned, so
            // callers never see the stored form.
            psw = GpsUtils.handleDataMask(psw.getBytes());
        }
        return psw;
    }

    /**
     * All three login flags, check, web and offline, default to false and are independent keys
     * with no rule tying them together here.
     */
    public static boolean getIsLoginCheck() {
        return mPrefsSys.getBoolean(PREFERENCES_ISLOGINCHECK, false);
    }

    public static void setIsLoginCheck(boolean ischeck) {
        mEditorSys.putBoolean(PREFERENCES_ISLOGINCHECK, ischeck);
        editCommit(ischeck);
    }

    public static boolean getIsWebLogin() {
        return mPrefsSys.getBoolean(PREFERENCES_ISWEBLOGIN, false);
    }

    public static void setIsWebLogin(boolean ischeck) {
        mEditorSys.putBoolean(PREFERENCES_ISWEBLOGIN, ischeck);
        editCommit(ischeck);
    }

    public static boolean getIsOfflineLogin() {
        return mPrefsSys.getBoolean(PREFERENCES_ISOFFLINELOGIN, false);
    }

    public static void setIsOfflineLogin(boolean ischeck) {
        mEditorSys.putBoolean(PREFERENCES_ISOFFLINELOGIN, ischeck);
        editCommit(ischeck);
    }

    /**
     * Width and height are separate keys with independent defaults of 960 and 1280. Setting one
     * leaves the other at its stored or default value.
     */
    public static int getPhotoWidth() {
        return mPrefsSys.getInt(PREFERENCES_PHOTOWIDTH, 960);
    }

    public static void setPhotoWidth(int phototdith) {
        mEditorSys.putInt(PREFERENCES_PHOTOWIDTH, phototdith);
        editCommit(phototdith);
    }

    public static int getPhotoHeight() {
        return mPrefsSys.getInt(PREFERENCES_PHOTOHEIGHT, 1280);
    }

    public static void setPhotoHeight(int photoheight) {
        mEditorSys.putInt(PREFERENCES_PHOTOHEIGHT, photoheight);
        editCommit(photoheight);
    }

    /**
     * Returns false when never set.
     */
    public static boolean getPhotoSound() {
        return mPrefsSys.getBoolean(PREFERENCES_PHOTOSOUND, false);
    }

    public static void setPhotoSound(boolean bool) {
        mEditorSys.putBoolean(PREFERENCES_PHOTOSOUND, bool);
        editCommit("");
    }

    /**
     * Returns 2 when never set. The int is stored as given, with no range check.
     */
    public static int getPhotoFlash() {
        return mPrefsSys.getInt(PREFERENCES_PHOTOFLASH, 2);
    }

    public static void setPhotoFlash(int r) {
        mEditorSys.putInt(PREFERENCES_PHOTOFLASH, r);
        editCommit(r);
    }

    /**
     * Reads the key held in PREFERENCES_ISYAXONCAMERA and returns true when it is absent.
     */
    public static boolean getIsZenvotecCamera() {
        return mPrefsSys.getBoolean(PREFERENCES_ISYAXONCAMERA, true);
    }

    public static void setIsZenvotecCamera(boolean ischeck) {
        mEditorSys.putBoolean(PREFERENCES_ISYAXONCAMERA, ischeck);
        editCommit(ischeck);
    }

    /**
     * No range check: 0, the default, or a negative interval is stored and returned unchanged.
     */
    public static int getGpsInterval() {
        return mPrefsSys.getInt(PREFERENCES_GPSINTERVAL, 0);
    }

    public static void setGpsInterval(int interval) {
        mEditorSys.putInt(PREFERENCES_GPSINTERVAL, interval);
        editCommit(interval);
    }

    /**
     * These location keys are declared here, next to their accessors, but belong to the same store
     * as the keys above.
     */
    private static final String PREFERENCES_LON = "gpslon";
    private static final String PREFERENCES_LAT = "gpslat";
    private static final String PERFERENCES_GPSTIME = "gpstime";

    /**
     * Coordinates are held as int. This class stores and returns the int unchanged and does no
     * scaling, so any conversion from fractional degrees is up to callers. An unset value and a
     * stored 0 both read as 0.
     */
    public static int getLon() {
        return mPrefsSys.getInt(PREFERENCES_LON, 0);
    }

    public static void setLon(int lon) {
        mEditorSys.putInt(PREFERENCES_LON, lon);
        editCommit(lon);
    }

    public static int getLat() {
        return mPrefsSys.getInt(PREFERENCES_LAT, 0);
    }

    public static void setLat(int lat) {
        mEditorSys.putInt(PREFERENCES_LAT, lat);
        editCommit(lat);
    }

    /**
     * When unset, returns a placeholder in year-month-day hour:minute:second form. No parsing is
     * done, so any string passes through.
     */
    public static String getGpstime() {
        return mPrefsSys.getString(PERFERENCES_GPSTIME, "2000-01-01 00:00:00");
    }

    public static void setGpstime(String gpstime) {
        mEditorSys.putString(PERFERENCES_GPSTIME, gpstime);
        editCommit(gpstime);
    }

    /**
     * A second, separate set of location keys with its own time, address text, status and switch.
     * Writing these never changes the values behind getLon and getLat.
     */
    private static final String PERFERENCES_BAIDULON = "baidugpslon";
    private static final String PERFERENCES_BAIDULAT = "baidugpslat";
    private static final String PERFERENCES_BAIDUGPSTIME = "baidugpstime";
    private static final String PERFERENCES_BAIDUGPSDESC = "baidudescribe";
    private static final String PERFERENCES_BAIDUGPSSTATUS = "baidustatus";
    private static final String PERFERENCES_BAIDUMAPSWITCH = "baidumapswitch";

    /**
     * Returns 0 when unset, like getLon, but from a different key.
     */
    public static int getBaiduLon() {
        return mPrefsSys.getInt(PERFERENCES_BAIDULON, 0);
    }

    public static void setBaiduLon(int baidulon) {
        mEditorSys.putInt(PERFERENCES_BAIDULON, baidulon);
        editCommit(baidulon);
    }

    public static int getBaiduLat() {
        return mPrefsSys.getInt(PERFERENCES_BAIDULAT, 0);
    }

    public static void setBaiduLat(int baidulat) {
        mEditorSys.putInt(PERFERENCES_BAIDULAT, baidulat);
        editCommit(baidulat);
    }

    public static String getBaiduGpstime() {
        return mPrefsSys.getString(PERFERENCES_BAIDUGPSTIME, "2000-01-01 00:00:00");
    }

    public static void setBaiduGpstime(String gpstime) {
        mEditorSys.putString(PERFERENCES_BAIDUGPSTIME, gpstime);
        editCommit(gpstime);
    }

    /**
     * Returns an empty string when no address text has been saved.
     */
    public static String getBaiduGpsAdress() {
        return mPrefsSys.getString(PERFERENCES_BAIDUGPSDESC, "");
    }

    public static void setBaiduGpsAdress(String address) {
        mEditorSys.putString(PERFERENCES_BAIDUGPSDESC, address);
        editCommit(address);
    }

    public static int getBaiduGpsStatus() {
        return mPrefsSys.getInt(PERFERENCES_BAIDUGPSSTATUS, 0);
    }

    public static void setBaiduGpsStatus(int status) {
        mEditorSys.putInt(PERFERENCES_BAIDUGPSSTATUS, status);
        editCommit(status);
    }

    /**
     * The default is 1, whereas the status key next to it starts at 0.
     */
    public static int getBaiduMapSwitch() {
        return mPrefsSys.getInt(PERFERENCES_BAIDUMAPSWITCH, 1);
    }

    public static void setBaiduMapSwitch(int toggle) {
        mEditorSys.putInt(PERFERENCES_BAIDUMAPSWITCH, toggle);
        editCommit(toggle);
    }

    /**
     * The default is date-only text, shorter than the date-time placeholders used by getGpstime
     * and the timestamp getters.
     */
    public static String getSystemDate() {
        return mPrefsSys.getString(PREFERENCES_SYSTEMDATE, "2000-01-01");
    }

    public static void setSystemDate(String systemdate) {
        mEditorSys.putString(PREFERENCES_SYSTEMDATE, systemdate);
        editCommit(systemdate);
    }

    public static boolean getIsChangeUserName() {
        return mPrefsSys.getBoolean(PREFERENCES_ISCHANGEUSERNAME, false);
    }

    public static void setIsChangeUserName(boolean ischangeusername) {
        mEditorSys.putBoolean(PREFERENCES_ISCHANGEUSERNAME, ischangeusername);
        editCommit(ischangeusername);
    }

    /**
     * Starts at 1 rather than 0 when unset. No increment happens here, so callers write the next
     * number themselves.
     */
    public static int getPhotoNo() {
        return mPrefsSys.getInt(PREFERENCES_PHOTONO, 1);
    }

    public static void setPhotoNo(int photono) {
        mEditorSys.putInt(PREFERENCES_PHOTONO, photono);
        editCommit(photono);
    }

    /**
     * Returns -1 when unset. getLeaveId, getPrintType, getRealReportId and
     * getLocalCompetitionBandId use the same -1 default.
     */
    public static int getNewShopId() {
        return mPrefsSys.getInt(REFERENCES_NEWSHOPID, -1);
    }

    public static void setNewShopId(int shopid) {
        mEditorSys.putInt(REFERENCES_NEWSHOPID, shopid);
        editCommit(shopid);
    }

    public static int getLeaveId() {
        return mPrefsSys.getInt(PREFERENCES_LEAVEID, -1);
    }

    /**
     * Writes the leave key. The parameter name shopid does not change which key is used.
     */
    public static void setLeaveId(int shopid) {
        mEditorSys.putInt(PREFERENCES_LEAVEID, shopid);
        editCommit(shopid);
    }

    /**
     * User, group and org ids all default to 0 when unset.
     */
    public static int getUserId() {
        return mPrefsSys.getInt(PREFERENCES_USERID, 0);
    }

    public static void setUserId(int userid) {
        mEditorSys.putInt(PREFERENCES_USERID, userid);
        editCommit(userid);
    }

    public static String getPersonName() {
        return mPrefsSys.getString(PREFERENCES_PERSONNAME, "");
    }

    public static void setPersonName(String pname) {
        mEditorSys.putString(PREFERENCES_PERSONNAME, pname);
        editCommit(pname);
    }

    public static int getGroupId() {
        return mPrefsSys.getInt(PREFERENCES_GROUPID, 0);
    }

    public static void setGroupId(int groupid) {
        mEditorSys.putInt(PREFERENCES_GROUPID, groupid);
        editCommit(groupid);
    }

    public static int getOrgId() {
        return mPrefsSys.getInt(PREFERENCES_ORGID, 0);
    }

    public static void setOrgId(int orgid) {
        mEditorSys.putInt(PREFERENCES_ORGID, orgid);
        editCommit(orgid);
    }

    public static String getOrgName() {
        return mPrefsSys.getString(PREFERENCES_ORGNAME, "");
    }

    public static void setOrgName(String orgname) {
        mEditorSys.putString(PREFERENCES_ORGNAME, orgname);
        editCommit(orgname);
    }

    /**
     * Stored as an int rather than a boolean, so any value passes through. It reads back as 1 when
     * never written, as do getInterfaceStyle and getIsEncrypt.
     */
    public static int getUseCache() {
        return mPrefsSys.getInt(PREFERENCES_USECACHE, 1);
    }

    public static void setUseCache(int usecache) {
        mEditorSys.putInt(PREFERENCES_USECACHE, usecache);
        editCommit(usecache);
    }

    public static int getInterfaceStyle() {
        return mPrefsSys.getInt(PREFERENCES_INTERFACESTYLE, 1);
    }

    public static void setInterfaceStyle(int style) {
        mEditorSys.putInt(PREFERENCES_INTERFACESTYLE, style);
        editCommit(style);
    }

    public static int getIsEncrypt() {
        return mPrefsSys.getInt(PREFERENCES_ISENCRYPT, 1);
    }

    public static void setIsEncrypt(int isencrypt) {
        mEditorSys.putInt(PREFERENCES_ISENCRYPT, isencrypt);
        editCommit(isencrypt);
    }

    /**
     * Returns 0 when never written, unlike the int flags just above, which default to 1.
     */
    public static int getSignPhoto() {
        return mPrefsSys.getInt(PREFERENCES_SIGNPHOTO, 0);
    }

    public static void setSignPhoto(int value) {
        mEditorSys.putInt(PREFERENCES_SIGNPHOTO, value);
        editCommit(value);
    }

    public static String getOrgNo() {
        return mPrefsSys.getString(PREFERENCES_ORGNO, "");
    }

    public static void setOrgNo(String orgno) {
        mEditorSys.putString(PREFERENCES_ORGNO, orgno);
        editCommit(orgno);
    }

    /**
     * The default is the comma-separated text 1,2,3,4. The value is stored and returned as one
     * string, without splitting or checking.
     */
    public static String getTimecard() {
        return mPrefsSys.getString(PREFERENCES_TIMECARD, "1,2,3,4");
    }

    public static void setTimecard(String timecard) {
        mEditorSys.putString(PREFERENCES_TIMECARD, timecard);
        editCommit(timecard);
    }

    /**
     * The new and old timestamps share the same placeholder default, so on a fresh store they read
     * as equal strings.
     */
    public static String getNewTimeStamp() {
        return mPrefsSys.getString(PREFERENCES_NEWTIMESTAMP, "2000-01-01 00:00:00");
    }

    public static void setNewTimeStamp(String newtimestamp) {
        mEditorSys.putString(PREFERENCES_NEWTIMESTAMP, newtimestamp);
        editCommit(newtimestamp);
    }

    public static String getOldTimeStamp() {
        return mPrefsSys.getString(PREFERENCES_OLDTIMESTAMP, "2000-01-01 00:00:00");
    }

    public static void setOldTimeStamp(String oldtimestamp) {
        mEditorSys.putString(PREFERENCES_OLDTIMESTAMP, oldtimestamp);
        editCommit(oldtimestamp);
    }

    public static String getRight() {
        return mPrefsSys.getString(PREFERENCES_RIGHT, "");
    }

    public static void setRight(String right) {
        mEditorSys.putString(PREFERENCES_RIGHT, right);
        editCommit(right);
    }

    public static String getMenuGroup() {
        return mPrefsSys.getString(PREFERENCES_MENUGROUP, "");
    }

    public static void setMenuGroup(String menugroup) {
        mEditorSys.putString(PREFERENCES_MENUGROUP, menugroup);
        editCommit(menugroup);
    }

    /**
     * The defaults 00:00:00 here and 23:59:59 in getEndTime together span a whole day when neither
     * has been set. No check keeps the begin time before the end time.
     */
    public static String getBeginTime() {
        return mPrefsSys.getString(PREFERENCES_BEGINTIME, "00:00:00");
    }

    public static void setBeginTime(String begintime) {
        mEditorSys.putString(PREFERENCES_BEGINTIME, begintime);
        editCommit(begintime);
    }

    public static String getEndTime() {
        return mPrefsSys.getString(PREFERENCES_ENDTIME, "23:59:59");
    }

    public static void setEndTime(String endtime) {
        mEditorSys.putString(PREFERENCES_ENDTIME, endtime);
        editCommit(endtime);
    }

    /**
     * Nothing here resets this count by day. setStorePhotoNum adds to it, and only
     * setTodayTakePhotoNum replaces it.
     */
    public static int getTodayTakePhotoNum() {
        return mPrefsSys.getInt(PREFERENCES_TODAYTAKEPHOTONUM, 0);
    }

    public static void setTodayTakePhotoNum(int photonum) {
        mEditorSys.putInt(PREFERENCES_TODAYTAKEPHOTONUM, photonum);
        editCommit(photonum);
    }

    public static int getTodaySendShopNum() {
        return mPrefsSys.getInt(PREFERENCES_TODAYSENDSHOPNUM, 0);
    }

    public static void setTodaySendShopNum(int sendshopnum) {
        mEditorSys.putInt(PREFERENCES_TODAYSENDSHOPNUM, sendshopnum);
        editCommit(sendshopnum);
    }

    /**
     * Returns the fixed text MPT-II when no printer type has been saved. This key is separate from
     * the int print-type key used by getPrintType.
     */
    public static String getPrinterType() {
        return mPrefsSys.getString(PREFERENCES_PRINTERTYPE, "MPT-II");
    }

    public static void setPrinterType(String type) {
        mEditorSys.putString(PREFERENCES_PRINTERTYPE, type);
        editCommit(type);
    }

    /**
     * Returns 0 when unset. The count is stored as given.
     */
    public static int getPrintingNum() {
        return mPrefsSys.getInt(PREFERENCES_PRINTINGNUM, 0);
    }

    public static void setPrintingNum(int num) {
        mEditorSys.putInt(PREFERENCES_PRINTINGNUM, num);
        editCommit(num);
    }

    public static int getScreenCheckStore() {
        return mPrefsSys.getInt(PREFERENCES_SCREEN_CHECKSTORE, 0);
    }

    public static void setScreenCheckStore(int screen) {
        mEditorSys.putInt(PREFERENCES_SCREEN_CHECKSTORE, screen);
        editCommit(screen);
    }

    public static int getScreenOrder() {
        return mPrefsSys.getInt(PREFERENCES_SCREEN_ORDER, 0);
    }

    public static void setScreenOrder(int screen) {
        mEditorSys.putInt(PREFERENCES_SCREEN_ORDER, screen);
        editCommit(screen);
    }

    public static void setScreenMarketing(int screen) {
        mEditorSys.putInt(PREFERENCES_SCREEN_MARKETING, screen);
        editCommit(screen);
    }

    public static int getScreenMarketing() {
        return mPrefsSys.getInt(PREFERENCES_SCREEN_MARKETING, 0);
    }

    public static void setScreenRegister(int screen) {
        mEditorSys.putInt(PREFERENCES_SCREEN_REGISTER, screen);
        editCommit(screen);
    }

    public static int getScreenRegister() {
        return mPrefsSys.getInt(PREFERENCES_SCREEN_REGISTER, 0);
    }

    public static int getScreenCodeManage() {
        return mPrefsSys.getInt(PREFERENCES_SCREEN_CODEMANAGE, 0);
    }

    public static void setScreenCodeManage(int screen) {
        mEditorSys.putInt(PREFERENCES_SCREEN_CODEMANAGE, screen);
        editCommit(screen);
    }

    public static int getScreenBackCommodity() {
        return mPrefsSys.getInt(PREFERENCES_SCREEN_BACKCOMMODITY, 0);
    }

    public static void setScreenBackCommodity(int screen) {
        mEditorSys.putInt(PREFERENCES_SCREEN_BACKCOMMODITY, screen);
        editCommit(screen);
    }

    public static int getScreenCarAllocation() {
        return mPrefsSys.getInt(PREFERENCES_SCREEN_CARALLOCATION, 0);
    }

    public static void setScreenCarAllocation(int screen) {
        mEditorSys.putInt(PREFERENCES_SCREEN_CARALLOCATION, screen);
        editCommit(screen);
    }

    public static int getScreenCompetition() {
        return mPrefsSys.getInt(PREFERENCES_SCREEN_COMPETITION, 0);
    }

    public static void setScreenCompetition(int screen) {
        mEditorSys.putInt(PREFERENCES_SCREEN_COMPETITION, screen);
        editCommit(screen);
    }

    /**
     * The method name says CarStock, but the key read is the car-stock-check screen key.
     */
    public static int getScreenCarStock() {
        return mPrefsSys.getInt(PREFERENCES_SCREEN_CARSTOCKCHECK, 0);
    }

    public static void setScreenCarStock(int screen) {
        mEditorSys.putInt(PREFERENCES_SCREEN_CARSTOCKCHECK, screen);
        editCommit(screen);
    }

    public static int getScreenOrderDelivery() {
        return mPrefsSys.getInt(PREFERENCES_SCREEN_ORDERDELIVERY, 0);
    }

    public static void setScreenOrderDelivery(int screen) {
        mEditorSys.putInt(PREFERENCES_SCREEN_ORDERDELIVERY, screen);
        editCommit(screen);
    }

    public static int getOldNeedApproveNum() {
        return mPrefsSys.getInt(PREFERENCES_OLDNEEDAPPROVENUM, 0);
    }

    public static void setOldNeedApproveNum(int value) {
        mEditorSys.putInt(PREFERENCES_OLDNEEDAPPROVENUM, value);
        editCommit(value);
    }

    public static int getNewNeedApproveNum() {
        return mPrefsSys.getInt(PREFERENCES_NEWNEEDAPPROVENUM, 0);
    }

    public static void setNewNeedApproveNum(int value) {
        mEditorSys.putInt(PREFERENCES_NEWNEEDAPPROVENUM, value);
        editCommit(value);
    }

    /**
     * Returns a date-only placeholder when unset, unlike the notice time, which defaults to an
     * empty string.
     */
    public static String getUnapproveItemTimestamp() {
        return mPrefsSys.getString(PREFERENCES_UNAPPROVE_ITEM_TIME, "2000-01-01");
    }

    public static void setUnapproveItemTimestamp(String value) {
        mEditorSys.putString(PREFERENCES_UNAPPROVE_ITEM_TIME, value);
        editCommit(value);
    }

    public static int getOverBoundNum() {
        return mPrefsSys.getInt(PREFERENCES_OVERBOUND_NUM, 0);
    }

    public static void setOverBoundNum(int value) {
        mEditorSys.putInt(PREFERENCES_OVERBOUND_NUM, value);
        editCommit(value);
    }

    public static int getMorningMeetingNum() {
        return mPrefsSys.getInt(PREFERENCES_UP_MORNING_MEETING_NUM, 0);
    }

    public static void setMorningMeetingNum(int value) {
        mEditorSys.putInt(PREFERENCES_UP_MORNING_MEETING_NUM, value);
        editCommit(value);
    }

    /**
     * Reads the same key that setHighLevelQuery writes, although the method names differ.
     */
    public static String getHighLevelQueryResult() {
        return mPrefsSys.getString(PREFERENCES_HIGH_LEVEL_QUERY, "");
    }

    public static void setHighLevelQuery(String value) {
        mEditorSys.putString(PREFERENCES_HIGH_LEVEL_QUERY, value);
        editCommit(value);
    }

    public static int getOldNoticeNum() {
        return mPrefsSys.getInt(PREFERENCES_OLDNOTICENUM, 0);
    }

    public static void setOldNoticeNum(int num) {
        mEditorSys.putInt(PREFERENCES_OLDNOTICENUM, num);
        editCommit(num);
    }

    public static int getNewNoticeNum() {
        return mPrefsSys.getInt(PREFERENCES_NEWNOTICENUM, 0);
    }

    public static void setNewNoticeNum(int num) {
        mEditorSys.putInt(PREFERENCES_NEWNOTICENUM, num);
        editCommit(num);
    }

    /**
     * Returns an empty string rather than a placeholder timestamp when unset, so callers comparing
     * times must handle the empty case.
     */
    public static String getNoticeTime() {
        return mPrefsSys.getString(PREFERENCES_NOTICE_MODIFIED_TIME, "");
    }

    public static void setNoticeTime(String time) {
        mEditorSys.putString(PREFERENCES_NOTICE_MODIFIED_TIME, time);
        editCommit(time);
    }

    public static int getUnreadNoticeNum() {
        return mPrefsSys.getInt(PREFERENCES_UNREADNOTICENUM, 0);
    }

    public static void setUnreadNoticeNum(int num) {
        mEditorSys.putInt(PREFERENCES_UNREADNOTICENUM, num);
        editCommit(num);
    }

    /**
     * Returns 0 when unset. Unread memo and unread notice counts are independent keys.
     */
    public static int getUnreadMemoNum() {
        return mPrefsSys.getInt(PREFERENCES_UNREADMEMO, 0);

    }

    public static void setUnreadMemoNum(int num) {
        mEditorSys.putInt(PREFERENCES_UNREADMEMO, num);
        editCommit(num);
    }

    /**
     * Reads the brand key that setLocalCompetitionBrandId writes, returning -1 when it is absent.
     */
    public static int getLocalCompetitionBandId() {
        return mPrefsSys.getInt(PREFERENCES_COMPETITION_BRANDID, -1);
    }

    public static void setLocalCompetitionBrandId(int brandId) {

        mEditorSys.putInt(PREFERENCES_COMPETITION_BRANDID, brandId);
        editCommit(brandId);
    }

    /**
     * An absent key yields -1000000, a default distinct from the -1 used by the brand id key.
     */
    public static int getLocalCompetitionCommodityId() {
        return mPrefsSys.getInt(PREFERENCES_COMPETITION_COMMODITYID, -1000000);
    }

    public static void setLocalCompetitionCommodityId(int commodityId) {

        mEditorSys.putInt(PREFERENCES_COMPETITION_COMMODITYID, commodityId);
        editCommit(commodityId);
    }

    /**
     * Uses the same -1000000 default as the commodity id when no count has been saved.
     */
    public static int getLocalPromotionCaseCount() {
        return mPrefsSys.getInt(PREFERENCES_PROMOTIONCASE_COUNT, -1000000);
    }

    public static void setLocalPromotionCaseCount(int count) {

        mEditorSys.putInt(PREFERENCES_PROMOTIONCASE_COUNT, count);
        editCommit(count);
    }

    /**
     * Adds addNum to today's photo count. With 3 stored and addNum 2 it commits 5. With nothing
     * stored it starts from 0, and a negative addNum lowers the count. The read and the write are
     * two separate calls on the shared store, and int addition wraps past Integer.MAX_VALUE.
     */
    public static void setStorePhotoNum(int addNum) {
        int takeNum = getTodayTakePhotoNum();
        setTodayTakePhotoNum(takeNum + addNum);
    }

    /**
     * The three visit ids are strings, each defaulting to empty. The calendar id and visit type
     * below are ints defaulting to 0.
     */
    public static String getVisitId() {
        return mPrefsSys.getString(PREFERENCES_VISITID, "");
    }

    public static void setVisitId(String Id) {
        mEditorSys.putString(PREFERENCES_VISITID, Id);
        editCommit(Id);
    }

    public static String getMarketingVisitId() {
        return mPrefsSys.getString(PREFERENCES_MARKETINGVISITID, "");
    }

    public static void setMarketingVisitId(String Id) {
        mEditorSys.putString(PREFERENCES_MARKETINGVISITID, Id);
        editCommit(Id);
    }

    public static String getRegisterVisitId() {
        return mPrefsSys.getString(PREFERENCES_REGISTERVISITID, "");
    }

    public static void setRegisterVisitId(String Id) {
        mEditorSys.putString(PREFERENCES_REGISTERVISITID, Id);
        editCommit(Id);
    }

    public static int getVisitCalendarId() {
        return mPrefsSys.getInt(PREFERENCES_VISITCALENDARID, 0);
    }

    public static void setVisitCalendarId(int Id) {
        mEditorSys.putInt(PREFERENCES_VISITCALENDARID, Id);
        editCommit(Id);
    }

    public static int getVisitType() {
        return mPrefsSys.getInt(PREFERENCES_VISITTYPE, 0);
    }

    public static void setVisitType(int Id) {
        mEditorSys.putInt(PREFERENCES_VISITTYPE, Id);
        editCommit(Id);
    }

    /**
     * Returns an empty string when no session has been saved.
     */
    public static String getSessionId() {
        return mPrefsSys.getString(PREFERENCES_SESSIONID, "");
    }

    public static void setSessionId(String sessionId) {
        mEditorSys.putString(PREFERENCES_SESSIONID, sessionId);
        editCommit(sessionId);
    }

    /**
     * Stored with putLong, so it must be read with getLong. Reading this key with getInt would
     * throw ClassCastException. The default is 0.
     */
    public static long getDifferTime() {
        return mPrefsSys.getLong(PREFERENCES_DIFFERMILLIONTIME, 0);
    }

    public static void setDifferTime(long differTimeMilliSecond) {
        mEditorSys.putLong(PREFERENCES_DIFFERMILLIONTIME, differTimeMilliSecond);
        editCommit(differTimeMilliSecond);
    }

    /**
     * The value is stored as given, with no clamping to a percentage range.
     */
    public static int getBatteryLevel() {
        return mPrefsSys.getInt(PREFERENCES_BATTERYLEVEL, 0);
    }

    public static void setBatteryLevel(int percent) {
        mEditorSys.putInt(PREFERENCES_BATTERYLEVEL, percent);
        editCommit(percent);
    }

    /**
     * A long key like the time difference, defaulting to 0 when unset.
     */
    public static long getFlow() {
        return mPrefsSys.getLong(PREFERENCES_FLOW, 0);
    }

    public static void setFlow(long flow) {
        mEditorSys.putLong(PREFERENCES_FLOW, flow);
        editCommit(flow);
    }

    /**
     * Returns an empty string when nothing has been saved.
     */
    public static String getPhoneStatusInfo() {
        return mPrefsSys.getString(PREFERENCES_PHONESTATUSINFO, "");
    }

    public static void setPhoneStatusInfo(String statusInfo) {
        mEditorSys.putString(PREFERENCES_PHONESTATUSINFO, statusInfo);
        editCommit(statusInfo);
    }

    /**
     * This key is declared here beside its accessors. The getter falls back to the same date-time
     * placeholder used by the other timestamps.
     */
    private static final String PREFS_UPLOGINTIEM = "upLoginTime";

    public static String getUpLoginTime() {
        return mPrefsSys.getString(PREFS_UPLOGINTIEM, "2000-01-01 00:00:00");
    }

    public static void setUpLoginTime(String upLoginTime) {
        mEditorSys.putString(PREFS_UPLOGINTIEM, upLoginTime);
        editCommit(upLoginTime);
    }

    /**
     * Returns an empty string when no barcode has been saved.
     */
    public static String getShopBarcode() {
        return mPrefsSys.getString(PREFERENCES_SHOP_BARCODE, "");
    }

    public static void setShopBarcode(String barcode) {
        mEditorSys.putString(PREFERENCES_SHOP_BARCODE, barcode);
        editCommit(barcode);
    }

    public static void setIsBaseInfoParserFinish(boolean bool) {
        mEditorSys.putBoolean(PREFERENCES_BASEINFOPARSER, bool);
        editCommit(bool);
    }

    /**
     * Returns false until setIsBaseInfoParserFinish(true) has been committed.
     */
    public static boolean getIsBaseInfoParserFinish() {
        return mPrefsSys.getBoolean(PREFERENCES_BASEINFOPARSER, false);
    }

    /**
     * Returns -1 when unset. This int key is separate from the printer-type string key.
     */
    public static int getPrintType() {
        return mPrefsSys.getInt(PREFERENCES_PRINTTYPE, -1);
    }

    public static void setPrintType(int type) {
        mEditorSys.putInt(PREFERENCES_PRINTTYPE, type);
        editCommit(type);
    }

    /**
     * Returns 0 when unset. The int is stored as given.
     */
    public static int getUpPrevLog() {
        return mPrefsSys.getInt(PREFERENCES_UP_PREV_LOG, 0);
    }

    public static void setUpPrevLog(int state) {
        mEditorSys.putInt(PREFERENCES_UP_PREV_LOG, state);
        editCommit(state);
    }

    public static void setIsModifyOrder(boolean bool) {

        mEditorSys.putBoolean(PREFERENCES_ISMODIFYORDER, bool);
        editCommit(bool);
    }

    /**
     * Returns false when never set.
     */
    public static boolean getIsModifyOrder() {
        return mPrefsSys.getBoolean(PREFERENCES_ISMODIFYORDER, false);
    }

    /**
     * Returns -1 when unset, matching the other id getters that default to -1.
     */
    public static int getRealReportId() {
        return mPrefsSys.getInt(PREFERENCES_REALREPOTID, -1);
    }

    public static void setRealReportId(int state) {
        mEditorSys.putInt(PREFERENCES_REALREPOTID, state);
        editCommit(state);
    }

    /**
     * Returns an empty string when no setting has been saved. The text is stored whole, without
     * parsing.
     */
    public static String getCheckSetting() {
        return mPrefsSys.getString(PREFSSYS_CHECK_SETTING, "");
    }

    public static void setCheckSetting(String setting) {
        mEditorSys.putString(PREFSSYS_CHECK_SETTING, setting);
        editCommit(setting);
    }

    /**
     * Named with an is- prefix rather than get-, but it reads a boolean key like the other flags
     * and defaults to false.
     */
    public static boolean isCheckRun() {
        return mPrefsSys.getBoolean(PREFSSYS_IS_CHECK_RUN, false);
    }

    public static void setCheckRun(boolean isRun) {
        mEditorSys.putBoolean(PREFSSYS_IS_CHECK_RUN, isRun);
        editCommit(isRun);
    }

    public static void setShopDetailLinkMan(String linkMan) {
        mEditorSys.putString(PREFERENCES_SHOP_DETAIL_LINK_MAN, linkMan);
        editCommit(linkMan);
    }

    /**
     * Returns an empty string when nothing has been saved.
     */
    public static String getShopDetailLinkMan() {
        return mPrefsSys.getString(PREFERENCES_SHOP_DETAIL_LINK_MAN, "");
    }

    /**
     * Stored as an int rather than a boolean, so any value passes through. It returns 0 when
     * unset.
     */
    public static int getCommodityIsNormal() {
        return mPrefsSys.getInt(PREFERENCES_IS_NORMAL, 0);
    }

    public static void setCommodityIsNormal(int value) {
        mEditorSys.putInt(PREFERENCES_IS_NORMAL, value);
        editCommit(value);
    }
}
