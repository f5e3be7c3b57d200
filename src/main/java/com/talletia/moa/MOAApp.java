/*
 * Application subclass that holds process-wide state: per-user settings in the "moaShared"
 * preferences, in-memory caches for version beans, groups and key/value pairs, and a server clock
 * estimate kept against elapsedRealtime. onCreate does nothing extra in a process whose name ends
 * in ":remote". Otherwise it builds the account manager, logging, handlers and preferences, starts
 * the NGN engine, parses the app list asset, and starts the cache copy and friend head load.
 * Preference accessors, showToast and the handler getters rely on fields assigned only there, so
 * they fail with a NullPointerException if onCreate returned early or has not run.
 */
package com.talletia.moa;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.lidroid.xutils.http.HttpHandler;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXSDKException;
import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.bms.model.VersionBean;
import com.talletia.bms.model.VersionInfo;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.model.AppConfModel;
import com.talletia.moa.model.Bee2cGroupBean;
import com.talletia.moa.model.EmailBean;
import com.talletia.moa.model.ShareStatue;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.instance.IXinData;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.AppLogger;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.CrashHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;

public class MOAApp extends NgnApplication {

    /**
     * Built from NgnApplication's class, not MOAApp, so parseAppIni logs under that name.
     */
    private static final String TAG = NgnApplication.class.getCanonicalName();

    /**
     * Assigned only in onCreate; it is the same "moaShared" file that getRosterVer and
     * setRosterVer open afresh.
     */
    private SharedPreferences shared;

    private boolean NewVersion = false;

    private VersionBean etcApp;

    private VersionBean moaApp;

    private EmailBean emailApp;

    /**
     * All five flags except isDownload are reset by clearCache; isDownload is set false in
     * onCreate.
     */
    private boolean isLoadFriendComplete, isLoadGroupComplete, isExit, isGetServerTime, isDownload;


    /**
     * currentTime is the elapsedRealtime anchor, and serverTime is the server clock value at that
     * anchor.
     */
    private long currentTime, serverTime;

    /**
     * Milliseconds that initServerTime subtracts from a parsed sync time.
     */
    public static final long OFFSET_TIME = 50000;

    public String packageName = null;

    public String apkpath = null;

    /**
     * Holds the package versionName, not the version code.
     */
    public String currentVersionCode;

    public String newapkpath = null;

    /**
     * Set to this in onCreate; loadAllFriendHead and the roster version accessors use it, so they
     * need onCreate to have run.
     */
    Context mContext;

    public List<ContactsFriendsModel> localUserIx;

    private List<Object> localFriendsList;

    private List<AppConfModel> confList = new ArrayList<AppConfModel>();

    //存取固定的键值对
    private Map<String, String> infoMap = new HashMap<String, String>();

    private String customerWelcomeTip;

    private VersionInfo versionInfo = null;

    /**
     * The two values for insertGroupStaus, and they choose how addGroup writes to the database.
     */
    public static final int TYPE_NO_GROUP_INSERT = 0;
    public static final int TYPE_GROUP_INSERTING = 1;

    private Handler mHandler;
    private Handler myHandler = null;

    /**
     * Static, so these are shared by the whole process and are not touched by clearCache.
     */
    public static SparseArray<HttpHandler<File>> fileDownHandlerMap = new SparseArray<HttpHandler<File>>();
    public static SparseBooleanArray fileUploadMap = new SparseBooleanArray();
    public static List<String> jisList = new ArrayList<>();

    //创建群组插入
    private int insertGroupStaus;

    private List<ContactsFriendsModel> modelList = new ArrayList<>();

    private List<GroupBean> groupList = new ArrayList<>();

    private ShareStatue shareStatue;


    private Map<String, Bee2cGroupBean> bee2cGroupMap = new HashMap<>();

    private MXAccountManager accountMgr = null;

    private int screenWidth;

    /** Percent of the new version's apk downloaded so far. */
    public int downloadprogress;
    
    public void setLocalUserIx(List<ContactsFriendsModel> localUserIxs) {
        this.localUserIx = localUserIxs;
    }

    public List<ContactsFriendsModel> getLocalUserIx() {
        return localUserIx;
    }

    public List<Object> getLocalFriendsList() {
        return localFriendsList;
    }

    public void setLocalFriendsList(List<Object> localFriendsList) {
        this.localFriendsList = localFriendsList;
    }

    /**
     * Writes an int under any key the caller gives.
     */
    public void setSysSetting(String key, int result) {
        shared.edit().putInt(key, result).commit();
    }

    /**
     * Reads "setting_msg_bg" (default 1) and maps any value above 3 back to 1 before indexing the
     * selector table. For example, a stored 5 gives chatBgRightSelectorIds[1].
     */
    public int getMsgBg() {
        int input = shared.getInt("setting_msg_bg", 1);
        if (input > 3) {
            input = 1;
        }
        return BaseUtil.chatBgRightSelectorIds[input];
    }

    /**
     * Same index rule as getMsgBg, but it indexes the normal-state table.
     */
    public int getMsgBgBitmap() {
        int input = shared.getInt("setting_msg_bg", 1);
        if (input > 3) {
            input = 1;
        }
        return BaseUtil.chatBgRightNormalIds[input];
    }

    /**
     * Reads "setting_chat_bg" (default 0), and any value above 3 falls back to 0 before indexing
     * bgMsgResIds.
     */
    public int getChatBg() {
        int input = shared.getInt("setting_chat_bg", 0);
        if (input > 3) {
            input = 0;
        }
        return BaseUtil.bgMsgResIds[input];
    }

    public int getTxtFont() {
        return shared.getInt("setting_text_size", 1);
    }

    /**
     * The key is the user id followed by "pre_approved", so each account keeps its own value, and
     * "" comes back when none is stored.
     */
    public String getNewFriendsSetting() {
        return shared.getString(UserInfo.getInstance().getUserId() + "pre_approved", "");
    }

    public void setNewFriendsSetting(String flag) {
        shared.edit().putString(UserInfo.getInstance().getUserId() + "pre_approved", flag).commit();
    }

    /**
     * The stored flag is inverted: "1" means off (false), while "0", a missing key or any other
     * value means on (true).
     */
    public boolean getMyDetailInfoSetting() {
        if (shared.getString(UserInfo.getInstance().getUserId() + "openMyDetailInfoSwitch", "").equals("1")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stores "0" for true and "1" for false, which matches the inverted reading in
     * getMyDetailInfoSetting.
     */
    public void setMyDetailInfoSetting(boolean flag) {
        if (flag) {
            shared.edit().putString(UserInfo.getInstance().getUserId() + "openMyDetailInfoSwitch", "0").commit();
        } else {
            shared.edit().putString(UserInfo.getInstance().getUserId() + "openMyDetailInfoSwitch", "1").commit();
        }
    }

    /**
     * Not inverted: only a stored "1" gives true, and the default "0" gives false.
     */
    public boolean getAddGroupMemberAuth() {
        return (shared.getString(UserInfo.getInstance().getUserId() + "AddGroupMemberSwitch", "0").equals("1") ? true : false);
    }

    public void setAddGroupMemberAuth(boolean flag) {
        if (flag) {
            shared.edit().putString(UserInfo.getInstance().getUserId() + "AddGroupMemberSwitch", "1").commit();
        } else {
            shared.edit().putString(UserInfo.getInstance().getUserId() + "AddGroupMemberSwitch", "0").commit();
        }
    }

    /**
     * The user id goes after the key name here, while most per-user keys put it in front.
     */
    public int getCallSetting() {
        return shared.getInt("setting_call_method" + UserInfo.getInstance().getUserId(), 0);
    }

    public boolean isOpenAudio() {
        return shared.getBoolean("flag_msg_audio", true);
    }

    public void setOpenAudio(boolean flag) {
        shared.edit().putBoolean("flag_msg_audio", flag).commit();
    }

    public boolean isOpenShack() {
        return shared.getBoolean("flag_msg_shack", false);
    }

    public void setOpenShack(boolean flag) {
        shared.edit().putBoolean("flag_msg_shack", flag).commit();
    }

    public boolean isOpenAll() {
        return shared.getBoolean("flag_msg_all", true);
    }

    public void setOpenAll(boolean flag) {
        shared.edit().putBoolean("flag_msg_all", flag).commit();
    }

    public SharedPreferences getShared() {
        return shared;
    }


    /**
     * Anchors the clock, marks the server time as known, and sets serverTime either to the local
     * anchor (null syncTime) or to syncTime minus OFFSET_TIME. For example, "1000000" gives
     * 950000. A string that is not numeric throws NumberFormatException after the flag and anchor
     * are already set.
     */
    public void initServerTime(String syncTime) {
        setGetServerTime(true);
        setCurrentTime(SystemClock.elapsedRealtime());
        if (syncTime == null) {
            serverTime = currentTime;
        } else {
            serverTime = Long.parseLong(syncTime) - OFFSET_TIME;
        }

    }

    /**
     * Moves serverTime forward by the real time passed since the last anchor, then re-anchors. For
     * example, anchor 5000 and now 7000 add 2000. With no anchor yet (0), it only sets the anchor.
     */
    public void advanceServerTime() {
        if (currentTime != 0) {
            long currentSysTime = SystemClock.elapsedRealtime();
            serverTime += (currentSysTime - currentTime);
        }
        currentTime = SystemClock.elapsedRealtime();
    }
    
    public long getServerTime() {
        return serverTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public boolean isGetServerTime() {
        return isGetServerTime;
    }

    public void setGetServerTime(boolean isGetServerTime) {
        this.isGetServerTime = isGetServerTime;
    }

    public EmailBean getEmailApp() {
        return emailApp;
    }

    public void setEmailApp(EmailBean emailApp) {
        this.emailApp = emailApp;
    }

    public VersionBean getMoaApp() {
        return moaApp;
    }

    public void setMoaApp(VersionBean moaApp) {
        this.moaApp = moaApp;
    }

    public VersionBean getEtcApp() {
        return etcApp;
    }

    public void setEtcApp(VersionBean etcApp) {
        this.etcApp = etcApp;
    }

    public boolean isLoadFriendCompleted() {
        return isLoadFriendComplete;
    }

    public void setLoadFriendComplete(boolean isLoadFriendComplete) {
        this.isLoadFriendComplete = isLoadFriendComplete;
    }

    public boolean isLoadGroupComplete() {
        return isLoadGroupComplete;
    }

    public void setLoadGroupComplete(boolean isLoadGroupComplete) {
        this.isLoadGroupComplete = isLoadGroupComplete;
    }

    /**
     * Resets session caches and flags only: confList, localUserIx, localFriendsList,
     * bee2cGroupMap, the static maps and the stored preferences are kept.
     */
    public void clearCache() {
        etcApp = null;
        moaApp = null;
        emailApp = null;
        infoMap.clear();
        isExit = false;
        isLoadFriendComplete = false;
        isLoadGroupComplete = false;
        isGetServerTime = false;
        insertGroupStaus = TYPE_NO_GROUP_INSERT;
        modelList.clear();
        groupList.clear();
    }

    /**
     * True only once all three version and email beans have been set.
     */
    public boolean isAppInitFinish() {
        if (etcApp != null && moaApp != null && emailApp != null) {
            return true;
        }
        return false;
    }

    public boolean contains(String key) {
        return infoMap.containsKey(key);
    }

    /**
     * Values that BaseUtil.isBlankStr rejects are dropped, so any earlier value for the key is
     * kept.
     */
    public void put(String key, String value) {
        if (BaseUtil.isBlankStr(value)) {
            return;
        }
        infoMap.put(key, value);
    }

    public void remove(String key) {
        infoMap.remove(key);
    }

    /**
     * Returns "" for a missing key instead of null.
     */
    public String get(String key) {
        if (infoMap.containsKey(key)) {
            return infoMap.get(key);
        }
        return "";

    }


    /**
     * Casts the NGN application context, so it works only in a process whose Application is this
     * class.
     */
    public static MOAApp getMOAContext() {
        return (MOAApp) NgnApplication.getContext();
    }

    /**
     * The behaviour depends on insertGroupStaus. With no group being created, the bean is added to
     * the list if not already there (by equals), and only that bean is saved, even if it was
     * already listed. While a group is being created, a null bean is skipped but the whole list is
     * saved. Any other status does nothing.
     */
    public void addGroup(GroupBean bean) {
        switch (insertGroupStaus) {
            case TYPE_NO_GROUP_INSERT://非创建群组时，单条数据插入
                if (!groupList.contains(bean)) {
                    groupList.add(bean);
                }
                List<GroupBean> singleList = new ArrayList<>();
                singleList.add(bean);
                //单条数据插入
                ChatDatabaseHelper.getInstance(this).saveGroups(singleList);
                break;
            case TYPE_GROUP_INSERTING:
                if (bean != null) {//创建群组时，多条数据插入
                    if (!groupList.contains(bean)) {
                        groupList.add(bean);
                    }
                }
                ChatDatabaseHelper.getInstance(this).saveGroups(groupList);
                break;
        }
    }

    public boolean hasGroup(GroupBean u) {
        if (groupList.contains(u)) {
            return true;
        }
        return false;
    }

    public void setGroupInsert(int insertGroupStaus) {
        this.insertGroupStaus = insertGroupStaus;
    }

    /**
     * Posts the toast to mHandler, which is created on the thread that ran onCreate, so callers on
     * any thread show it on that thread.
     */
    public void showToast(Object msg) {
        mHandler.post(new ToastTask(this, msg));
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Handler getMyHandler() {
        return myHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The ":remote" process skips all of the setup below.
        if (!isRemoteService()) {
            try {
                if (accountMgr == null) {
                    accountMgr = MXAccountManager.createInstance(getApplicationContext());
                }
            } catch (MXSDKException.InvalidParameter e) {
                e.printStackTrace();

                // If account manager creation fails, the user sees a toast and onCreate returns
                // before shared, mHandler and the engine are set up.
                Toast.makeText(this, "ERROR：：MXAccountManager.createInstance()", Toast.LENGTH_LONG).show();

                return;
            }

            SharedPreferences sharedPreferences = getMOAContext().getSharedPreferences("logcontrol", MODE_PRIVATE);

            // Logging starts only when a non-empty "log_level" is stored in the "logcontrol"
            // preferences.
            if (!"".equals(sharedPreferences.getString("log_level", ""))) {//开启log抓取
                AppLogger.getInstance(getContext()).startLogging(sharedPreferences.getString("log_level", ""));

            }

            IXinData.getInstance(this);

            mContext = this;

            isDownload = false;

            packageName = getPackageName();
            setScreenWidth(getResources().getDisplayMetrics().widthPixels);
            try {
                currentVersionCode = getPackageManager().getPackageInfo(packageName, 0).versionName;
                apkpath = getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.d("moa", "packageName:" + packageName + " currentVersionCode:" + currentVersionCode + "  apkpath:" + apkpath);

            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());

            MOAServiceImpl.getInstance().start();

            mHandler = new Handler();
            myHandler = new BroadcastHandler(this);

            // Must come before the put calls and parseAppIni, which both read shared.
            shared = getSharedPreferences("moaShared", Context.MODE_PRIVATE);

            // put ignores blank values, so a missing bound phone or zone code leaves no entry in
            // infoMap.
            put("user_bind_phone", shared.getString("bind_telnum", ""));
            put("ZoneCode", shared.getString("ZoneCode", ""));

            // Initialize engine
            if (!NgnEngine.getInstance().isStarted()) {
                NgnEngine.getInstance().start();
            }

            parseAppIni();

            // Runs the asset copy on a plain thread that is not tracked or joined.
            new Thread(new CacheLoadTask(this)).start();

            // Comes after mContext is set, because the BackgroundTask receives mContext.
            loadAllFriendHead();


        }
    }


    /**
     * Finds this process by pid in the running process list, and reports true only when its name
     * ends with ":remote". If the pid is not found, the result is false.
     */
    protected boolean isRemoteService() {
        int myPid = android.os.Process.myPid();

        boolean isRemoteService = false;

        ActivityManager activityManager = (ActivityManager) super
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager
                .getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo process : list) {
            if (process.pid == myPid) {
                isRemoteService = !TextUtils.isEmpty(process.processName)
                        && process.processName.endsWith(":remote");
                break;
            }
        }

        return isRemoteService;

    }


    private void loadAllFriendHead() {
        new BackgroundTask(mContext, new FriendLoadCallback(this)).execute(0);

    }

    public void initSipConfig() {



        final INgnConfigurationService mConfigurationService = NgnEngine.getInstance().getConfigurationService();

        mConfigurationService.putString(NgnConfigurationEntry.NETWORK_IP_VERSION, "ipv4");              // "ipv4" or "ipv6"
        mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, UserInfo.getInstance().getSsip());
        mConfigurationService.putString(NgnConfigurationEntry.NETWORK_CONF_HOST, "http://"+UserInfo.getInstance().getSipConfServer());
        mConfigurationService.putString(NgnConfigurationEntry.NETWORK_CONF_USER, UserInfo.getInstance().getSsuserid());
        mConfigurationService.putString(NgnConfigurationEntry.NETWORK_CONF_PWD, BaseUtil.aesEncrypt(UserInfo.getInstance().getSsuserpwd()));
        mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, UserInfo.getInstance().getSsport());
        mConfigurationService.putString(NgnConfigurationEntry.NETWORK_TRANSPORT, "udp");                // "udp", "tcp", "tls", "sctp"
        mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_DISCOVERY, "none"); // "none", "dhcp", "dns_srv", "dns_naptr", "dns_a"
        mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_WIFI, true);
        mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, true);
        mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_SIGCOMP, false);

        mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM, UserInfo.getInstance().getSsip());
        mConfigurationService.putString(NgnConfigurationEntry.NETWORK_USER_NO,UserInfo.getInstance().getUserId());
        mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_EARLY_IMS, true);
        mConfigurationService.putBoolean(NgnConfigurationEntry.RCS_USE_PRESENCE, true);

        mConfigurationService.putString(NgnConfigurationEntry.NETWORK_MOA_HOST,UserInfo.getInstance().getMoaHttpIm());

        mConfigurationService.commit();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the engine only if it is running, which mirrors the start guard in onCreate.
        if (NgnEngine.getInstance().isStarted()) {
            NgnEngine.getInstance().stop();
        }
        BaseUtil.recycleCachedDrawables();
        Log.d("xx", "onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BaseUtil.recycleCachedDrawables();
        Log.d("xx", "onLowMemory");
    }

    /**
     * Reads assets/applist.ini as GBK. Each line is split on "=", and lines with at least two
     * parts become an AppConfModel with the first part as id and the second as name; any text
     * after a second "=" is dropped. For example, "mail=Mail" gives id "mail" and name "Mail".
     * Visibility is read from shared under the app id and defaults to true. Any exception stops
     * the loop, keeping the entries read so far, and both streams are closed in finally.
     */
    private void parseAppIni() {
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = getAssets().open("applist.ini", AssetManager.ACCESS_BUFFER);
            reader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
            String str = "";
            String[] section = null;
            while ((str = reader.readLine()) != null) {
                section = str.split("=");
                if (section != null && section.length > 1) {
                    AppConfModel confModel = new AppConfModel();
                    confModel.setAppId(section[0]);
                    confModel.setAppName(section[1]);
                    confModel.setShow(shared.getBoolean(confModel.getAppId(), true));
                    confList.add(confModel);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Filled only by parseAppIni and never cleared.
     */
    public List<AppConfModel> getConfList() {
        return confList;
    }

    public boolean isExit() {
        return isExit;
    }

    public void setExit(boolean isExit) {
        this.isExit = isExit;
    }

    public Map<String, Bee2cGroupBean> getBee2cGroupMap() {
        return bee2cGroupMap;
    }

    public void setBee2cGroupMap(Map<String, Bee2cGroupBean> bee2cGroupMap) {
        this.bee2cGroupMap = bee2cGroupMap;
    }

    /**
     * Keyed by the bare user id, with "" when unset.
     */
    public String getCustomerJid() {
        return shared.getString(UserInfo.getInstance().getUserId(), "");
    }

    public void setCustomerJid(String jid) {
        SharedPreferences.Editor edit = shared.edit();
        edit.putString(UserInfo.getInstance().getUserId(), jid);
        edit.commit();
    }

    /**
     * Turns null into "" once, so callers never get null.
     */
    public String getCustomerWelcomeTip() {

        if (customerWelcomeTip == null) {
            customerWelcomeTip = "";
        }

        return customerWelcomeTip;
    }

    public void setCustomerWelcomeTip(String customerWelcomeTip) {
        this.customerWelcomeTip = customerWelcomeTip;
    }

    public boolean isNewVersion() {
        return NewVersion;
    }

    public void setNewVersion(boolean newVersion) {
        NewVersion = newVersion;
    }


    /**
     * Opens the "moaShared" file again through mContext rather than using shared, and keys the
     * value by user id plus "roster_ver".
     */
    public String getRosterVer() {
        return mContext.getSharedPreferences("moaShared", Context.MODE_PRIVATE)
                .getString(UserInfo.getInstance().getUserId() + "roster_ver", "");
    }

    public void setRosterVer(String roster_ver) {
        mContext.getSharedPreferences("moaShared", Context.MODE_PRIVATE).edit()
                .putString(UserInfo.getInstance().getUserId() + "roster_ver", roster_ver).commit();
    }


    public boolean getLoadRosterFlag() {
        return shared.getBoolean(UserInfo.getInstance().getUserId() + "load_roster_flag", false);
    }

    public void setLoadRosterFlag(boolean flag) {
        shared.edit().putBoolean(UserInfo.getInstance().getUserId() + "load_roster_flag", flag).commit();
    }


    public ShareStatue getShareStatue() {
        return shareStatue;
    }

    public void setShareStatue(ShareStatue shareStatue) {
        this.shareStatue = shareStatue;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    /**
     * 个人免字典数据头
     */
    public String getHeadTime() {
        // Unlike most string getters here, this returns null when nothing is stored.
        return shared.getString("header_" + UserInfo.getInstance().getUserId(), null);
    }

    public void setHeadTime(String headTime) {
        shared.edit().putString("header_" + UserInfo.getInstance().getUserId(), headTime).commit();
    }

    /**
     * 跨域免字典数据头
     */
    public String getFHeadTime() {
        return shared.getString("fheader_" + UserInfo.getInstance().getUserId(), null);
    }

    public void setFHeadTime(String headTime) {
        shared.edit().putString("fheader_" + UserInfo.getInstance().getUserId(), headTime).commit();
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }


    /**
     * Writes under the key the caller passes, but getLanguageSetting reads only
     * "setting_language_method", so the two match only when that key is passed.
     */
    public void setLanguageSetting(String key, int result) {
        shared.edit().putInt(key, result).commit();
    }

    public int getLanguageSetting() {
        return shared.getInt("setting_language_method", 0);
    }

    public int getSceenWidth() {
        return screenWidth;
    }

    /**
     * Non-positive widths are ignored, so the last valid width is kept.
     */
    public void setScreenWidth(int screenWidth) {
        if (screenWidth > 0) {
            this.screenWidth = screenWidth;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext so that classes in secondary dex files can load
        // before onCreate.
        MultiDex.install(this);
    }

    public MXAccountManager getAccountMgr() {
        return accountMgr;
    }

    public void setAccountMgr(MXAccountManager accountMgr) {
        this.accountMgr = accountMgr;
    }

}
