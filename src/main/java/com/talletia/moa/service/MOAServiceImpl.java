/*
 * Singleton client that talks to the app's server back ends: login, chat rooms, contact and
 * department lookups, head images, the app list, log-control settings, short links and phone
 * conferences. Most methods build a JSON body, encrypt it with AESEncrypt, send it through one of
 * the synchronized post overloads on the shared mClient, then decrypt and parse the reply. Many
 * retry up to retryTimes + 1 times, and the room methods call relogin to refresh the token when
 * the reply code equals GET_SOFT_FAIL. start must create mClient before any post runs, and
 * InitHessian must create the Hessian proxies before the _unuse wrappers are used. Failure text is
 * left in the message field for getMessage; conference calls are passed to the NGN engine's http
 * client service.
 */
package com.talletia.moa.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.caucho.hessian.client.HessianProxyFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.callback.RequestCallBackHandler;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talletia.moa.config.ServerConfig;
import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.bms.model.Message;
import com.talletia.bms.model.UserInfoBean;
import com.talletia.bms.model.VersionBean;
import com.talletia.bms.model.VersionInfo;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.dao.AppInfoDao;
import com.talletia.moa.dao.AppInfoShowDao;
import com.talletia.moa.dao.DepartDao;
import com.talletia.moa.dao.FriendInfoDao;
import com.talletia.moa.encrypt.AESEncrypt;
import com.talletia.moa.encrypt.CryptHttp;
import com.talletia.moa.async.DownloadListener;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.model.Bee2cGroupBean;
import com.talletia.moa.model.ChatUserInfo;
import com.talletia.moa.model.EmailBean;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.model.HeadInfoList;
import com.talletia.moa.model.LeaveMessageBean;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.model.PrivatePersonBean;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.model.SecretaryMessageBean;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.util.ToolPackages;
import com.talletia.moa.util.FileUtil;
import com.talletia.moa.util.ImageUtils;
import com.talletia.moa.util.AppLogger;
import com.talletia.moa.util.JsonContactParser;
import com.talletia.moa.util.MessageDisplayImageUtil;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.util.TaskQueue;
import com.talletia.moa.util.Base64Utils;
import com.talletia.moa.util.AppLogger2;
import com.talletia.moa.util.XmlUtils;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.BroadcastUtils;
import com.talletia.moa.util.Stopwatch;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.services.INgnHttpClientService;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;

public class MOAServiceImpl {
    /**
     * Result codes compared against server and conference replies. GET_SOFT_FAIL and TOKEN_FAIL
     * share the same value, and the room methods answer that code with relogin followed by a
     * resend.
     */
    public static final String SYSTEM_OUT = "204";
    public static final String SYSTEM_ERROR = "203";
    public static final String GET_SOFT_FAIL = "202";
    public static final String TOKEN_FAIL = "202";
    /**
     * Results makeCall produces by itself: START_CALL_FAIL for a blank conference id and
     * START_SYS_ERROR when the user has no ssuserid; otherwise makeCall passes on the sip
     * service's own number.
     */
    public static final int START_CALL_FAIL = 32;
    public static final int START_CALL_TOKEN_FAIL = 8;
    public static final int START_CALL_SOFT_FAIL = 16;
    public static final int START_CALL_SUCCESS = 0;
    public static final int START_SYS_ERROR = -1;
    /**
     * Results of updatePwd, chosen only from the text of the server reply. A blank reply gives
     * UPDATE_PWD_OUTTIME.
     */
    public static final int UPDATE_PWD_ERROR = 2;
    public static final int UPDATE_PWD_SUCCESS = 1;
    public static final int UPDATE_PWD_OUTTIME = 0;
    public static final int UPDATE_PWD_ETC = 3;

    /**
     * Key suffixes matching the ones saveUserInfo appends to the current user id in the moaShared
     * preferences, for example userId + "email".
     */
    public static final String INFOADRESS = "address";
    public static final String INFOTELEPHONE = "telephone";
    public static final String INFOEMAIL = "email";
    public static final String INFOPHONE = "mobilephone";
    public static final String INFOPART = "part";
    public static final String INFOSIGN = "sign_name";
    public static final String INFONICKNAME = "nickName";
    /**
     * Single instance, created lazily by getInstance.
     */
    private static MOAServiceImpl service;
    private static final int POST_TIME = 10000;
    /**
     * Sent as CurrentSystemId at login and as SystemId in every room request.
     */
    private static final String SYSTEM_ID = "2";
    private static final String TAG = "MOAServiceImpl";
    private static final int outTimeCount = 3;
    /**
     * Loops written as i from 0 to retryTimes inclusive make at most three attempts.
     */
    private static final int retryTimes = 2;
    /**
     * Connect and socket timeouts in milliseconds, applied by start, login_new, relogin and
     * getLongUrl.
     */
    private static final int sTimeoutConnection = 30000;
    private static final int sTimeoutSocket = 30000;
    /**
     * Built-in head images indexed by HeadInfo's imgid. There are ten entries, so the valid ids
     * are 0 to 9.
     */
    static final int[] DEFAULT_HEADER = { R.drawable.icon_default_header,
            R.drawable.icon_header_default_1, R.drawable.icon_header_default_2,
            R.drawable.icon_header_default_3, R.drawable.icon_header_default_4,
            R.drawable.icon_header_default_5, R.drawable.icon_header_default_6,
            R.drawable.icon_header_default_7, R.drawable.icon_header_default_8,
            R.drawable.icon_header_default_9 };
    /**
     * Hessian proxy created by InitHessian. It is unset until that runs, and the _unuse wrappers
     * call through it.
     */
    BMSService bmsService;
    /**
     * Second Hessian proxy from InitHessian, used by the httpService-based _unuse wrappers.
     */
    private MOAService httpService;
    private boolean isMeet;
    /**
     * Last failure or server message. Many calls overwrite it, so read it through getMessage right
     * after the call of interest.
     */
    private String message;
    private String result;

    public String getMessage() {
        return this.message;
    }

    /**
     * Head records loaded by downloadImgs; entries are removed as their images download.
     */
    List<HeadInfo> list;
    /**
     * UserInfo instance captured at construction. Some methods read it through this field, others
     * call UserInfo.getInstance() again.
     */
    private UserInfo user;
    Gson gson;
    /**
     * Set to 1 by the constructor and to 2 once a login reply has been parsed; only getPwd_unuse
     * reads it, for logging.
     */
    int flag = 0;

    /**
     * "logcontrol" preferences holding the log trace settings that setAnualLogControlList compares
     * against and rewrites.
     */
    SharedPreferences shared = MOAApp.getMOAContext().getSharedPreferences(
            "logcontrol", Context.MODE_WORLD_READABLE);
    /**
     * One editor shared by all log-control writes; each batch of puts ends with commit.
     */
    SharedPreferences.Editor editor = this.shared.edit();
    /**
     * Two worker threads that run asynPost requests.
     */
    private ExecutorService threadPool;
    private INgnHttpClientService sipSerivce;
    /**
     * Shared HTTP client. The post overloads synchronize on it, so requests sent through it run
     * one at a time. It is null until start and again after stop.
     */
    private HttpClient mClient;
    /**
     * Room ids whose member list getRoomMembers has fetched. clear empties it and removeGroup
     * drops one id.
     */
    private Set<String> memberLoadedRoomIds = new HashSet<String>();

    /**
     * Lock that lets only one getRoomMembers request run at a time.
     */
    Object roomMemberSync = new Object();

    /**
     * Private so that instances come only from getInstance. The NGN http client service is fetched
     * here and again in InitHessian.
     */
    private MOAServiceImpl() {
        this.flag = 1;
        this.user = UserInfo.getInstance();
        this.gson = new Gson();
        this.threadPool = Executors.newFixedThreadPool(2);
        this.sipSerivce = NgnEngine.getInstance().getHttpClientService();
    }

    /**
     * Creates the Hessian proxies for MOAService and BMSService at the URLs held by BaseUtil.
     * Hessian2 replies and chunked posts are switched off.
     */
    public void InitHessian() {
        HessianProxyFactory factory = new HessianProxyFactory();
        sipSerivce = NgnEngine.getInstance().getHttpClientService();
        factory.setHessian2Reply(false);
        factory.setChunkedPost(false);
        try {
            this.httpService = ((MOAService) factory.create(MOAService.class, BaseUtil.moaServiceUrl, MOAServiceImpl.class.getClassLoader()));

            this.bmsService = ((BMSService) factory.create(BMSService.class,
                    BaseUtil.bmsServiceUrl, MOAServiceImpl.class.getClassLoader()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static MOAServiceImpl getInstance() {
        if (service == null) {
            service = new MOAServiceImpl();
        }
        return service;
    }

    /**
     * Fetches the meeting password over Hessian, Base64-decodes it and re-encrypts the text with
     * BaseUtil.aesEncrypt. If the call or the decoding throws, str is still empty when it is
     * encrypted.
     */
    public String getPwd_unuse() {
        String str = "";
        try {
            Log.i("MOAServiceImpl", "getMeetingPsswd---tag:"+this.flag);
            Log.i("MOAServiceImpl", "getMeetingPsswd---userId:"+this.user.getUserId());
            String psswd = this.bmsService.getMeetingPsswd(this.user
                    .getToken(), this.user.getUserId());
            Log.i("MOAServiceImpl", "meetingPsd received");
            str = new String(Base64Utils.decode(psswd));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return BaseUtil.aesEncrypt(str);
    }

    /**
     * Builds the shared client with 30-second connect and read timeouts. Returns true only when it
     * created a client, and false when one already exists.
     */
    public boolean start() {
        Log.d("MOAServiceImpl", "Starting...");
        boolean started = false;
        if (this.mClient == null) {
            this.mClient = new DefaultHttpClient();
            BasicHttpParams localBasicHttpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(localBasicHttpParams, sTimeoutConnection);
            HttpConnectionParams.setSoTimeout(localBasicHttpParams, sTimeoutSocket);
            ((DefaultHttpClient) this.mClient).setParams(localBasicHttpParams);
            started = true;
        } else {
            Log.e("MOAServiceImpl", "Already started");
        }
        return started;
    }

    /**
     * Shuts down the client's connection manager and clears the field. The post overloads
     * synchronize on mClient, so start must run again before they are used.
     */
    public boolean stop() {
        if (this.mClient != null) {
            this.mClient.getConnectionManager().shutdown();
        }
        this.mClient = null;
        return true;
    }

    public boolean isMeet() {
        return this.isMeet;
    }

    public void clear() {
        if (this.memberLoadedRoomIds != null)
            this.memberLoadedRoomIds.clear();
    }

    public void removeGroup(String groupId) {
        if (this.memberLoadedRoomIds != null)
            this.memberLoadedRoomIds.remove(groupId);
    }

    /**
     * Logs in with LoginIAM and, on success, stores the user, starts the message service and runs
     * the follow-up loading steps. Returns false with a reason in message when there is no
     * network, no reply, a non-200 code, missing identity fields or any exception.
     */
    public boolean login_new(String username, String password) {
        if (!BaseUtil.isNetworkAvailable(MOAApp.getContext())) {
            this.message = MOAApp.getContext().getResources().getString(
                    R.string.toast_network_error);
            return false;
        }
        // Each phase is timed between mark and logElapsed, and the elapsed times add up in
        // totalTime for the final log line.
        Stopwatch stopWatch=new Stopwatch("MoaServiceImp");
        long totalTime=0;
        stopWatch.mark("login-log login get database start---");
        // Opens the chat database before the network call; this step is also timed.
        ChatDatabaseHelper.getInstance(MOAApp.getContext());
        totalTime+=stopWatch.logElapsed("login-log login get database end---");
        try {
            String url = BaseUtil.imUrl + "LoginIAM";
            Map<String, String> param = new HashMap();
            param.put("LoginId", username);
            param.put("Password", password);
            param.put("CurrentSystemId", SYSTEM_ID);
            // Lang defaults to 1033 and becomes 2052 when the device country, upper-cased, is CN.
            String lang = "1033";
            if (Locale.getDefault().getCountry().toUpperCase().equals("CN")) {
                lang = "2052";
            }
            param.put("Lang", lang);
            stopWatch.mark("login-log login param encrypt start---");
            // CryptHttp turns the parameter map into the encrypted request body for this URL.
            StringEntity entity = CryptHttp.encrypt(url, param);
            totalTime+=stopWatch.logElapsed("login-log login param encrypt end---");
            // Resets the timeouts on the existing client. This cast needs mClient to be a
            // DefaultHttpClient already created by start.
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, sTimeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParams, sTimeoutSocket);
            ((DefaultHttpClient) this.mClient).setParams(httpParams);
            stopWatch.mark("login-log login web start---");
            String responseString = post(url, entity);
            totalTime+=stopWatch.logElapsed("login-log login web end---");
            Log.d("MOAServiceImpl", responseString == null ? "null" : responseString);
            // A null reply means the post failed or threw, so the user sees the network text.
            if (responseString == null) {
                this.message = MOAApp.getContext().getResources().getString(
                        R.string.toast_network_ungelivable);
                return false;
            }
            stopWatch.mark("login-log login result decript start---");
            // The reply is encrypted XML. It is decrypted first, then mapped onto UserInfo by the
            // Simple XML Persister with strict set to false, so elements without a mapping are
            // ignored.
            String respString = XmlUtils.decryptXml(responseString);
            Log.d("trace", "登录返回数据");
            totalTime+=stopWatch.logElapsed("login-log login result decript end---");
            stopWatch.mark("login-log login user info xml read start---");
            Persister persister = new Persister();
            UserInfo persiObject = persister.read(UserInfo.class, respString, false);
            totalTime+=stopWatch.logElapsed("login-log login user info xml read end---");
            this.flag = 2;
            // Only code "200" counts as success. Any other code copies the server's message into
            // message.
            if ("200".equals(persiObject.getCode())) {
                String userJid = persiObject.getUserjid();
                // A successful reply still fails the login when the jid, user id or token is
                // empty, because the later steps send them.
                if ((TextUtils.isEmpty(userJid)) || (TextUtils.isEmpty(persiObject.getUserId())) || (TextUtils.isEmpty(persiObject.getToken()))) {
                    this.message = MOAApp.getContext().getString(R.string.toast_userinfo_error);
                    return false;
                }
                // Drops the current client and builds a new one, so post-login requests use a
                // client with the default timeouts.
                this.mClient = null;
                start();
                Log.i("MOAServiceImpl", "login handle-----token received");
                Log.i("MOAServiceImpl", "login handle-----MOA 登录成功");
                String token = persiObject.getToken();
                stopWatch.mark("login-log login save userinfo start---");
                // The user info must be stored before the steps below, which read the token, ids
                // and server addresses from UserInfo.getInstance().
                UserInfo.getInstance().setUserInfo(persiObject, respString);
                totalTime+=stopWatch.logElapsed("login-log login save userinfo end---");
                // The message service keeps the chat connection logged in until logout stops it.
                MOAApp.getContext().startService(new Intent(MOAApp.getContext(), MessageService.class));
                // Broadcasts a login success and then a contact update to the app's receivers.
                MOAApp.getMOAContext().sendBroadcast(
                        new Intent(
                                ActionConstants.BroadcastActions.LOGIN_SUCCESS));
                MOAApp.getMOAContext().sendBroadcast(
                        new Intent(
                                ActionConstants.BroadcastActions.CONTACT_UPDATED));
                // getContactType runs a blocking request. Its result, which can be a contact type,
                // another response code or null, is stored under userId + "ContactType".
                String ctype = getContactType(persiObject.getCompanyid());
                MOAApp.getContext().getSharedPreferences(
                        "moaShared", Context.MODE_PRIVATE)
                        .edit()
                        .putString(persiObject.getUserId() + "ContactType",
                                ctype).commit();

                stopWatch.mark("login-log login save ixin params start---");
                saveIXinParams(persiObject);
                totalTime+=stopWatch.logElapsed("login-log login save ixin params end---");
                // getOrgID runs synchronously and skips the request when an org id is already
                // cached for this user.
                getOrgID();
                stopWatch.mark("login-log login download friend head start");
                // The friend-data task, the own-head download, the app-list download, the
                // department refresh and the log-control check each run in the background. Only
                // the welcome-message fetch inside initFriendsHead blocks this thread.
                initFriendsHead();
                totalTime+=stopWatch.logElapsed("login-log login download friend end");
                stopWatch.mark("login-log login download own head start");
                downloadMyHead();
                totalTime+=stopWatch.logElapsed("login-log login download own end");
                stopWatch.mark("login-log login download applist start");
                AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("trace", "login_new()/  " + " returncode = 200");
                downloadAppInfoList();
                totalTime+=stopWatch.logElapsed("login-log login download applist end");
                stopWatch.mark("login-log login download department start");
                initDepartMent();
                totalTime+=stopWatch.logElapsed("login-log login download department end");
                initLogControl();
                Log.i("MOAServiceImpl", "login-log loginnew use time:"+totalTime);
            } else {
                this.message = persiObject.getMessage();
                Log.i("MOAServiceImpl", "login handle-----MOA 登录异常：" + this.message);
                Log.d("trace", "MOA 登录异常: userCode = " + persiObject.getCode() + ",  message = " + this.message);
                return false;
            }
        } catch (Exception e1) {
            // Any exception here, including an XML parse failure, is reported as the network
            // failure text.
            e1.printStackTrace();
            this.message = MOAApp.getContext().getResources().getString(
                    R.string.toast_network_ungelivable);
            Log.i("MOAServiceImpl", "login handle-----MOA 登录异常：网络异常，不给力");
            return false;
        }
        return true;
    }

    /**
     * Posts the company id to companyContactType and returns CONTACT_TYPE when the code is 200.
     * Otherwise it returns the response code itself; for example, a reply of
     * {"ResponseCode":"201"} returns "201".
     */
    private String getContactType(String companyId) {
        try {
            String url = ServerConfig.SITE_URL + "/IM_JYT/companyContactType.action";
            url = url + "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("COMPANY_ID", companyId);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity rstr = new StringEntity(str, "utf-8");

            String resp = post(url, rstr);
            if (resp != null) {
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    return respJson.optString("CONTACT_TYPE");
                } else {
                    Log.i("MOAServiceImpl", "getContactType: " + json_str);
                }
                return respJson.optString("ResponseCode");
            }
            // A null reply is turned into an exception, so the catch below sets message and the
            // method returns null.
            throw new Exception("网络不给力！");
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }
        return null;
    }

    /**
     * Fetches the mox_orgid value once per user and caches it encrypted under "orgID_" + userId. A
     * non-empty cached value skips the request.
     */
    private void getOrgID() {
        if (!TextUtils.isEmpty(Preferences.getEncryptedString("orgID_" + UserInfo.getInstance().getUserId()))) {
            return;
        }
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "getExtendData.action";
            url += "?isNeedCrypt=1";

            JSONObject json = new JSONObject();
            json.put("userId", UserInfo.getInstance().getUserId());
            json.put("token", UserInfo.getInstance().getToken());

            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            // Non-200 codes are logged and the same body is sent again, up to three attempts. A
            // null reply throws and ends the loop at once.
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                if (resp == null) {
                    throw new Exception("网络不给力！");
                }
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    String orgID = respJson.optString("mox_orgid");
                    Log.d("trace", "getOrgID() orgID = " + orgID);
                    // An empty org id is not stored, so the next login asks again.
                    if (!TextUtils.isEmpty(orgID)) {
                        Preferences.putEncryptedString("orgID_" + UserInfo.getInstance().getUserId(), orgID);
                    }
                    return;
                } else {
                    Log.e("trace", "getOrgID() " +
                            "ERROR: ResponseCode = " + respJson.optString("ResponseCode")
                            + ", ResponseMessage = " +  respJson.optString("ResponseMessage"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }
    }

    /**
     * Returns the server's flag for the given company and user, or -1 when no attempt gets code
     * 200 or an exception ends the loop.
     */
    public int checkUserOfPartnerCmp(String companyID, String pId) {
        int flag = -1;
        String url = new String(BaseUtil.imUrl
                + "usermanager/checkUserOfPartnerCmp.action");
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("companyId", companyID);
            userInfo.put("selfcompanyId", UserInfo.getInstance().getCompanyid());
            userInfo.put("selfpId", UserInfo.getInstance().getUserId());
            userInfo.put("pId", pId);
            userInfo.put("token", UserInfo.getInstance().getToken());
            String str = AESEncrypt.enCrypt(userInfo.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            int i = 0;
            while (i <= retryTimes) {
                String resp = post(url, data);
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    // Integer.decode also accepts hex and octal forms: "1" gives 1 and "0x10"
                    // gives 16. A non-numeric flag throws and the method returns -1.
                    flag = Integer.decode((respJson.getString("flag")));
                    break;
                }
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Looks up a user by company and pId and returns the jid and name on code 200. Null or empty
     * replies and non-200 codes each use up one of the three attempts, and the method returns null
     * after the last one.
     */
    public ChatUserInfo checkUserValid(String companyID, String pId) {
        String url = new String(
                BaseUtil.imUrl
                        + "usermanager/checkUserValid.action");
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("companyId", companyID);
            userInfo.put("pId", pId);
            userInfo.put("token", UserInfo.getInstance().getToken());
            String str = AESEncrypt.enCrypt(userInfo.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            int i = 0;
            while (i <= retryTimes) {
                String resp = post(url, data);
                if (resp == null || "".equals(resp)) {
                    i++;
                    continue;
                }
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    return new ChatUserInfo(respJson.optString("userJid"),
                            respJson.optString("name"));
                }
                i++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the logged-in user's details and device facts into the "moa sdk share" preferences. A
     * single editor collects every value and one commit writes them all.
     */
    public void saveIXinParams(UserInfo localUserInfo) {
        SharedPreferences preferences = MOAApp.getMOAContext().getSharedPreferences("moa sdk share", Context.MODE_PRIVATE);
        // one editor so that the final commit stores every value
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putString("IMEI", BaseUtil.getDeviceId(MOAApp.getContext()));
        preferencesEditor.putString("ixin_address", localUserInfo.getAddress());
        preferencesEditor.putString("ixin_department", localUserInfo.getDepartment());
        preferencesEditor.putString("ixin_email", localUserInfo.getEmail());
        preferencesEditor.putString("ixin_id", localUserInfo.getUserId());
        preferencesEditor.putString("ixin_name", localUserInfo.getName());
        preferencesEditor.putString("ixin_tel", localUserInfo.getTelephone());
        preferencesEditor.putString("ixin_token", localUserInfo.getToken());
        preferencesEditor.putString("model", Build.MODEL);
        // Stores the device's country code and the default time zone's display name alongside the
        // model and product.
        preferencesEditor.putString("lang", Locale.getDefault().getCountry());
        preferencesEditor.putString("system", Build.PRODUCT);
        preferencesEditor.putString("timezone", TimeZone.getDefault().getDisplayName());
        preferencesEditor.commit();
    }

    /**
     * Reads the newest stored department timestamp on the calling thread, then fetches and applies
     * the department update on a new thread.
     */
    private void initDepartMent() {
        String tmp = DepartDao.getLatestTimestamp();
        final String existTime = tmp;
        new Thread(new Runnable() {

            @Override
            public void run() {
                String data = getUpdateDeparts(existTime, user.getCompanyid(),
                        user.getToken());
                if (data != null) {
                    try {
                        parseData(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Replaces the department table when respCode is 200. orgId and orgName are parallel arrays
     * that share one timestamp.
     */
    final void parseData(String data) throws JSONException {
        JSONObject jsonObj = new JSONObject(data);

        if ("200".equals(jsonObj.optString("respCode"))) {
            // The table is emptied before any row is inserted, so orgName must have at least as
            // many entries as orgId. Otherwise getString throws partway through and only the rows
            // inserted so far remain.
            DepartDao.deleteTable("tb_departs");
            JSONArray orgID = jsonObj.getJSONArray("orgId");
            JSONArray orgName = jsonObj.getJSONArray("orgName");
            String timestamp = jsonObj.getString("timestamp");
            for (int i = 0; i < orgID.length(); i++) {
                ContentValues values = new ContentValues();
                values.put("orgId", orgID.getString(i));
                values.put("orgName",
                        orgName.getString(i));
                values.put("timestamp", timestamp);
                DepartDao.insertDepart(values);
            }
        }
    }

    /**
     * Repeats the LoginIAM call with the stored user id and the saved password from the encrypted
     * "loginPwd" preference. Only the token is refreshed on code 200. Exceptions from the request
     * or the parsing reach the caller, and the room methods catch them.
     */
    public boolean relogin() throws Exception {
        String url = BaseUtil.imUrl
                + "LoginIAM";
        Map<String, String> param = new HashMap<String, String>();
        param.put("LoginId", UserInfo.getInstance().getUserId());
        param.put("Password", Preferences.getEncryptedString("loginPwd"));
        param.put("CurrentSystemId", SYSTEM_ID);
        String lang = "1033";
        if (Locale.getDefault().getCountry().toUpperCase().equals("CN")) {
            lang = "2052";
        }
        param.put("Lang", lang);
        StringEntity entity = CryptHttp.encrypt(url, param);
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, sTimeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParams, sTimeoutSocket);
        ((DefaultHttpClient) mClient).setParams(httpParams);
        String responseString = post(url, entity);
        String respString = XmlUtils.decryptXml(responseString);
        Persister persister = new Persister();

        UserInfo persiObject = persister.read(UserInfo.class,
                respString, false);
        if ("200".equals(persiObject.getCode())) {
            String token = persiObject.getToken();
            UserInfo.getInstance().setToken(token);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a form post to the "login" endpoint and classifies the reply text: blank gives
     * UPDATE_PWD_OUTTIME, "success" gives UPDATE_PWD_SUCCESS, both "failed" and "bee2c_user" give
     * UPDATE_PWD_ETC, and anything else gives UPDATE_PWD_ERROR.
     */
    public int updatePwd(String oldPwd, String newPwd) {
        String url = UserInfo.getInstance().getMoaHttpIm() + "login";
        List<NameValuePair> localArrayList = new ArrayList<NameValuePair>();
        localArrayList.add(new BasicNameValuePair("type", "updaepassword"));
        localArrayList.add(new BasicNameValuePair("userId", UserInfo.getInstance().getUserId()));
        localArrayList.add(new BasicNameValuePair("oldPwd", oldPwd));
        localArrayList.add(new BasicNameValuePair("newPwd", newPwd));
        String result = null;

        try {
            result = post(url, localArrayList);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        }
        // A failed post leaves result null, which counts as blank and so as a timeout.
        if (BaseUtil.isBlankStr(result)) {
            return UPDATE_PWD_OUTTIME;
        } else if (result.contains("success")) {
            return UPDATE_PWD_SUCCESS;
        } else if (result.contains("failed") && result.contains("bee2c_user")) {
            return UPDATE_PWD_ETC;
        } else {
            return UPDATE_PWD_ERROR;
        }
    }

    /**
     * Creates a room owned by the current user with the given member jids and returns its RoomId.
     * Returns null with message set when the room is not created.
     */
    public String createRoom(String roomName, Collection<String> memberJid) {
        try {
            String url = UserInfo.getInstance().getMoaHttpImRoom()
                    + "createRoomApprove.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("OwnerId", this.user.getUserId());
            json.put("RoomName", roomName);

            JSONArray array = new JSONArray();
            for (String jid : memberJid) {
                array.put(jid);
            }

            json.put("MemberJid", array);
            json.put("Token", UserInfo.getInstance().getToken());
            json.put("SystemId", SYSTEM_ID);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            // Retry pattern shared by the room methods. Code 200 returns, GET_SOFT_FAIL triggers
            // relogin and a resend, and any other code stores the server message and stops. A null
            // reply throws, which ends the loop with the network text.
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                if (resp == null) {
                    throw new Exception("网络不给力！");
                }
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    return respJson.optString("RoomId");
                } else if (GET_SOFT_FAIL.equals(respJson
                        .optString("ResponseCode"))) {
                    // After relogin the new token is written into the same JSON, and the body is
                    // re-encrypted so the next pass sends it.
                    relogin();
                    json.put("Token", UserInfo.getInstance().getToken());
                    data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                } else {
                    this.message = respJson.optString("ResponseMessage");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }

        return null;
    }

    /**
     * Reads one room's owner, name, member counts, nickname and no-disturb flag into a GroupBean.
     * Unlike its neighbours it lets exceptions reach the caller, and it returns null on a non-200
     * code or after three GET_SOFT_FAIL replies.
     */
    public GroupBean getRoomInfo(String roomId) throws Exception {
        String url = UserInfo.getInstance().getMoaHttpImRoom()
                + "getRoomInfo.do";
        url += "?isNeedCrypt=1";
        JSONObject json = new JSONObject();
        json.put("RoomId", roomId);
        json.put("Token", UserInfo.getInstance().getToken());
        json.put("SystemId", SYSTEM_ID);
        String str = AESEncrypt.enCrypt(json.toString());
        StringEntity data = new StringEntity(str, "utf-8");
        for (int i = 0; i <= retryTimes; i++) {
            String resp = post(url, data);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            String json_str = AESEncrypt.deCrypt(resp);
            JSONObject respJson = new JSONObject(json_str);
            if ("200".equals(respJson.optString("ResponseCode"))) {
                // message is set even on success, so getMessage then holds the server's success
                // text.
                this.message = respJson.optString("ResponseMessage");
                GroupBean groupBean = new GroupBean();
                groupBean.setGroupId(respJson.optString("RoomId"));
                groupBean.setGroupUri(respJson.optString("RoomOwner"));
                groupBean.setName(respJson.optString("RoomName"));
                groupBean.setMaxNum(respJson.optInt("MaxNum"));
                groupBean.setCurNum(respJson.optInt("CurNum"));
                groupBean.setNickName(respJson.optString("nickname"));
                groupBean.setDisturbFlag(respJson.optString("disturb_flag"));
                return groupBean;
            } else if (GET_SOFT_FAIL.equals(respJson
                    .optString("ResponseCode"))) {
                relogin();
                json.put("Token", UserInfo.getInstance().getToken());
                data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
            } else {
                this.message = respJson.optString("ResponseMessage");
                break;
            }
        }
        return null;
    }

    /**
     * Renames a room and returns true on code 200. Every failure path also shows message in a
     * toast before returning false.
     */
    public boolean updateRoomName(String roomId, String roomName,
                                  String userJid) {
        try {
            String url = UserInfo.getInstance().getMoaHttpImRoom()
                    + "updateRoomName.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("RoomId", roomId);
            json.put("RoomName", roomName);
            json.put("UpdateBy", userJid);
            json.put("Token", UserInfo.getInstance().getToken());
            json.put("SystemId", SYSTEM_ID);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    this.message = respJson.optString("ResponseMessage");
                    return true;
                } else if (GET_SOFT_FAIL.equals(respJson
                        .optString("ResponseCode"))) {
                    relogin();
                    json.put("Token", UserInfo.getInstance().getToken());
                    data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                } else {
                    this.message = respJson.optString("ResponseMessage");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }

        MOAApp.getMOAContext().showToast(
                this.message);
        return false;
    }

    /**
     * Lists the rooms of the current user's jid. Code 200 gives the parsed rooms, 201 gives an
     * empty list, and failure gives null, so callers can tell "no rooms" apart from an error.
     */
    public List<GroupBean> getRoomId() {
        List<GroupBean> list = new ArrayList<GroupBean>();
        try {
            String url = user.getMoaHttpImRoom()
                    + "getMyRoomId.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("UserJid", user.getJid());
            json.put("Token", UserInfo.getInstance().getToken());
            json.put("SystemId", SYSTEM_ID);
            Log.i("MOAServiceImpl", "login handle  getRoomId");
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                // Codes other than 200, 201 and GET_SOFT_FAIL do not stop the loop, so the same
                // request is sent again until the three attempts are used.
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    this.message = respJson.optString("ResponseMessage");
                    JSONArray groupArray = respJson.optJSONArray("groups");
                    int len = groupArray.length();
                    for (int j = 0; j < len; j++) {
                        GroupBean bean = new GroupBean();
                        JSONObject groupJson = groupArray.optJSONObject(j);
                        bean.setGroupId(groupJson.optString("Id"));
                        bean.setGroupUri(groupJson.optString("owner"));
                        bean.setName(groupJson.optString("name"));
                        bean.setStatus(0);
                        bean.setSavestatue(groupJson.optInt("isSaved"));
                        bean.setNickName(groupJson.optString("nickname"));
                        bean.setDisturbFlag(groupJson.optString("disturb_flag"));
                        list.add(bean);
                    }
                    return list;
                } else if (GET_SOFT_FAIL.equals(respJson
                        .optString("ResponseCode"))) {
                    relogin();
                    json.put("Token", UserInfo.getInstance().getToken());
                    data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                } else if ("201"
                        .equals(respJson.optString("ResponseCode"))) {
                    // Code 201 returns the list while it is still empty, after storing the server
                    // message.
                    this.message = respJson.optString("ResponseMessage");
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "获取群失败";
        }
        return null;
    }

    /**
     * Lists the saved rooms from getRoomId.do, skipping null replies instead of stopping. Each
     * returned bean is marked as saved.
     */
    public List<GroupBean> getRoomSaveId() {
        List<GroupBean> list = new ArrayList<GroupBean>();
        try {
            String url = user.getMoaHttpImRoom()
                    + "getRoomId.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("UserJid", user.getJid());
            json.put("Token", UserInfo.getInstance().getToken());
            json.put("SystemId", SYSTEM_ID);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                if (resp != null) {
                    String json_str = AESEncrypt.deCrypt(resp);
                    JSONObject respJson = new JSONObject(json_str);
                    if ("200".equals(respJson.optString("ResponseCode"))) {
                        this.message = respJson.optString("ResponseMessage");
                        JSONArray groupArray = respJson.optJSONArray("groups");
                        int len = groupArray.length();
                        for (int j = 0; j < len; j++) {
                            GroupBean bean = new GroupBean();
                            JSONObject groupJson = groupArray.optJSONObject(j);
                            bean.setGroupId(groupJson.optString("Id"));
                            bean.setGroupUri(groupJson.optString("owner"));
                            bean.setName(groupJson.optString("name"));
                            bean.setStatus(0);
                            bean.setSavestatue(1);
                            list.add(bean);
                        }
                        return list;
                    } else if (GET_SOFT_FAIL.equals(respJson
                            .optString("ResponseCode"))) {
                        relogin();
                        json.put("Token", UserInfo.getInstance().getToken());
                        data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                    } else if ("201"
                            .equals(respJson.optString("ResponseCode"))) {
                        this.message = respJson.optString("ResponseMessage");
                        return list;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "获取群失败";
        }
        return null;
    }

    /**
     * Sends the saved flag for a room and returns true only on code 200. Code 201 and other codes
     * store the message and resend, up to three attempts, after which the message is shown as a
     * toast when it is not empty.
     */
    public boolean saveGroup(String roomId, String flag) {
        try {
            String url = user.getMoaHttpImRoom()
                    + "saveRoom.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("RoomId", roomId);
            json.put("UserJid", user.getJid());
            json.put("Token", UserInfo.getInstance().getToken());
            json.put("SystemId", SYSTEM_ID);
            json.put("isSaved", flag);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    return true;
                } else if (GET_SOFT_FAIL.equals(respJson
                        .optString("ResponseCode"))) {
                    relogin();
                    json.put("Token", UserInfo.getInstance().getToken());
                    data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                } else if ("201"
                        .equals(respJson.optString("ResponseCode"))) {
                    this.message = respJson.optString("ResponseMessage");
                } else {
                    this.message = respJson.optString("ResponseMessage");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "修改失败";
        }

        if (this.message != null && !"".equals(this.message)) {
            MOAApp.getMOAContext().showToast(
                    this.message);
        }
        return false;
    }

    /**
     * Fetches a room's members as ContactsFriendsModel entries with id, jid, role, name, pid and
     * group nickname. A null reply or a non-200 code other than GET_SOFT_FAIL returns the list as
     * it stands, while an exception is rethrown as a new Exception with the network text.
     */
    public ArrayList<ContactsFriendsModel> getRoomMembers(String roomId,
                                                          String userId) throws Exception {
        synchronized (roomMemberSync) {
            ArrayList<ContactsFriendsModel> friendList = new ArrayList<ContactsFriendsModel>();
            try {
                String url = UserInfo.getInstance().getMoaHttpImRoom()
                        + "getRoomMembers.do";
                url += "?isNeedCrypt=1";
                JSONObject json = new JSONObject();
                json.put("RoomId", roomId);
                json.put("Token", UserInfo.getInstance().getToken());
                Log.i("MOAServiceImpl", "login handle  getRoomMember");
                json.put("SystemId", SYSTEM_ID);
                String str = AESEncrypt.enCrypt(json.toString());
                StringEntity data = new StringEntity(str, "utf-8");
                for (int i = 0; i <= retryTimes; i++) {
                    String resp = post(url, data);
                    // A null reply returns the empty list without recording the room as loaded.
                    if (resp == null) {
                        return friendList;
                    }

                    String json_str = AESEncrypt.deCrypt(resp);
                    JSONObject respJson = new JSONObject(json_str);
                    if (respJson.optString("ResponseCode").equals("200")) {
                        JSONObject roomObj = respJson
                                .optJSONObject("RoomInfo");
                        JSONArray friArray = roomObj.optJSONArray("Member");
                        int len = friArray.length();
                        for (int j = 0; j < len; j++) {
                            ContactsFriendsModel model = new ContactsFriendsModel();
                            JSONObject friJson = friArray.optJSONObject(j);
                            model.setUserId(friJson.optString("id"));
                            model.setUri(friJson.optString("jid"));
                            model.setRole(friJson.optString("role"));
                            model.setName(friJson.optString("name"));
                            model.setPid(friJson.optString("pid"));
                            model.setGroupMyNickName(friJson
                                    .optString("nickname"));
                            friendList.add(model);
                        }
                        // Only a successful member load adds the room id to memberLoadedRoomIds.
                        if (memberLoadedRoomIds == null) {
                            memberLoadedRoomIds = new HashSet<String>();
                        }
                        memberLoadedRoomIds.add(roomId);
                        return friendList;
                    } else if (GET_SOFT_FAIL.equals(respJson
                            .optString("ResponseCode"))) {
                        relogin();
                        json.put("Token", UserInfo.getInstance().getToken());
                        data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                    } else {
                        this.message = respJson.optString("ResponseMessage");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("网络不给力！");
            }
            System.out.println("------getRoomMembers end");
            return friendList;
        }
    }

    /**
     * Asks the server to remove userJid from the room. Code 200 and any code other than
     * GET_SOFT_FAIL both return true. False comes only after an exception or three GET_SOFT_FAIL
     * replies, always with the room-submit error toast.
     */
    public boolean quitRoom(String roomId, String userJid) {
        String errorMsg = "";
        try {
            String url = UserInfo.getInstance().getMoaHttpImRoom()
                    + "quitRoom.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("RoomId", roomId);
            json.put("UserJid", userJid);
            json.put("Token", UserInfo.getInstance().getToken());
            json.put("SystemId", SYSTEM_ID);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    return true;
                } else if (GET_SOFT_FAIL.equals(respJson
                        .optString("ResponseCode"))) {
                    relogin();
                    json.put("Token", UserInfo.getInstance().getToken());
                    data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = MOAApp.getMOAContext().getString(
                    R.string.toast_room_sumbit_error);
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = MOAApp.getMOAContext().getString(
                    R.string.toast_room_sumbit_error);
        }
        MOAApp.getMOAContext().showToast(
                errorMsg);
        return false;
    }

    /**
     * Invites a set of jids to a room in the name of invitedBy, which is sent as a one-element
     * array. Returns true on code 200. Otherwise it shows errorMsg as a toast, which stays empty
     * if every attempt got GET_SOFT_FAIL.
     */
    public boolean addMember(String roomId, Collection<String> invitedUids,
                             String invitedBy) {
        String errorMsg = "";
        try {
            String url = UserInfo.getInstance().getMoaHttpImRoom()
                    + "addMember.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (String jid : invitedUids) {
                array.put(jid);
            }
            json.put("InvitedJid", array);
            JSONArray inviteByArray = new JSONArray();
            inviteByArray.put(invitedBy);
            json.put("InviteByJid", inviteByArray);
            json.put("RoomId", roomId);
            json.put("Token", UserInfo.getInstance().getToken());
            json.put("SystemId", SYSTEM_ID);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    return true;
                } else if (GET_SOFT_FAIL.equals(respJson
                        .optString("ResponseCode"))) {
                    relogin();
                    json.put("Token", UserInfo.getInstance().getToken());
                    data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                } else {
                    errorMsg = respJson.optString("ResponseMessage");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = "网络不给力！";
        }
        MOAApp.getMOAContext().showToast(
                errorMsg);
        return false;
    }

    /**
     * Same request as addMember sent to addMemberConfirm.do. On code 200 it returns the server's
     * NotApproveJid text, and on failure it returns null after a toast.
     */
    public String addMemberConfirm(String roomId, Collection<String> invitedUids,
                                   String invitedBy) {
        String errorMsg = "";
        try {
            String url = UserInfo.getInstance().getMoaHttpImRoom()
                    + "addMemberConfirm.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (String jid : invitedUids) {
                array.put(jid);
            }
            json.put("InvitedJid", array);
            JSONArray inviteByArray = new JSONArray();
            inviteByArray.put(invitedBy);
            json.put("InviteByJid", inviteByArray);
            json.put("RoomId", roomId);
            json.put("Token", UserInfo.getInstance().getToken());
            json.put("SystemId", SYSTEM_ID);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    return respJson.optString("NotApproveJid");
                } else if (GET_SOFT_FAIL.equals(respJson
                        .optString("ResponseCode"))) {
                    relogin();
                    json.put("Token", UserInfo.getInstance().getToken());
                    data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                } else {
                    errorMsg = respJson.optString("ResponseMessage");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = "网络不给力！";
        }
        MOAApp.getMOAContext().showToast(
                errorMsg);
        return null;
    }

    /**
     * Removes kickedJid from the room in the name of kickedBy. Returns true on code 200 and leaves
     * the server or network text in message otherwise.
     */
    public boolean deleteMember(String roomId, String kickedJid, String kickedBy) {
        try {
            String url = UserInfo.getInstance().getMoaHttpImRoom()
                    + "deleteMember.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("RoomId", roomId);
            json.put("KickedJid", kickedJid);
            json.put("KickbyJid", kickedBy);
            json.put("Token", UserInfo.getInstance().getToken());
            json.put("SystemId", SYSTEM_ID);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    this.message = respJson.optString("ResponseMessage");
                    return true;
                } else if (GET_SOFT_FAIL.equals(respJson
                        .optString("ResponseCode"))) {
                    relogin();
                    json.put("Token", UserInfo.getInstance().getToken());
                    data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                } else {
                    this.message = respJson.optString("ResponseMessage");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }
        return false;
    }

    /**
     * Approves an invitation for invitedJid. The first body carries no token; one is added only
     * after a GET_SOFT_FAIL reply and relogin.
     */
    public boolean agreeGroupInvite(String roomId, String invitedJid,
                                    String invitedBy) {
        try {
            String url = UserInfo.getInstance().getMoaHttpImRoom()
                    + "addMemberApprove.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("RoomId", roomId);
            json.put("InviteByJid", invitedBy);
            json.put("InvitedJid", invitedJid);
            json.put("SystemId", SYSTEM_ID);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    this.message = respJson.optString("ResponseMessage");
                    return true;
                } else if (GET_SOFT_FAIL.equals(respJson
                        .optString("ResponseCode"))) {
                    relogin();
                    json.put("Token", UserInfo.getInstance().getToken());
                    data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                } else {
                    this.message = respJson.optString("ResponseMessage");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }
        return false;
    }

    /**
     * Sends an approval to the IMAS start URL as plain JSON, without AESEncrypt, and treats
     * returnCode "UDT-0001" as success. ResponseMessage is copied into message in both cases.
     */
    public boolean bee2cApproval(String msgID, String content,
                                 String receptionTime, String orderNumber) {
        try {
            String url = ServerConfig.IMAS_START_URL;
            String serviceId = "\"serviceId\":\"43\",";
            String session = "\"sessionId\":\"\",";
            // values are quoted and escaped so they cannot break the JSON body
            String msgIDS = "\"msgID\":" + JSONObject.quote(String.valueOf(msgID)) + ",";
            String contentS = "\"content\":" + JSONObject.quote(String.valueOf(content)) + ",";
            String receptionTimeS = "\"receptionTime\":" + JSONObject.quote(String.valueOf(receptionTime)) + ",";
            String orderNumberS = "\"orderNumber\":" + JSONObject.quote(String.valueOf(orderNumber));
            String paramsS = "\"params\":{" + msgIDS + contentS
                    + receptionTimeS + orderNumberS + "}";
            String reqStr = "{" + serviceId + session + paramsS + "}";
            StringEntity data = new StringEntity(reqStr, "utf-8");
            String resp = post(url, data);
            JSONObject json = new JSONObject(resp);
            if ("UDT-0001".equals(json.optString("returnCode"))) {
                this.message = json.optString("ResponseMessage");
                return true;
            }
            this.message = json.optString("ResponseMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends userId and roomId to madeActive.do with the usual retry and relogin handling,
     * returning true on code 200.
     */
    public boolean madeActive(String userId, String roomId) {
        try {
            String url = UserInfo.getInstance().getMoaHttpImRoom()
                    + "madeActive.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("UserId", userId);
            json.put("RoomId", roomId);
            json.put("Token", UserInfo.getInstance().getToken());
            json.put("SystemId", SYSTEM_ID);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("ResponseCode"))) {
                    this.message = respJson.optString("ResponseMessage");
                    return true;
                } else if (GET_SOFT_FAIL.equals(respJson
                        .optString("ResponseCode"))) {
                    relogin();
                    json.put("Token", UserInfo.getInstance().getToken());
                    data = new StringEntity(AESEncrypt.enCrypt(json.toString()), "utf-8");
                } else {
                    this.message = respJson.optString("ResponseMessage");
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }
        return false;
    }

    /**
     * Loads the customer-service groups with Opera_Type 22 as plain JSON and returns them keyed by
     * group id. Failures leave the map empty.
     */
    public Map<String, Bee2cGroupBean> getBee2cGroup() {
        Map<String, Bee2cGroupBean> groupMap = new HashMap<String, Bee2cGroupBean>();
        try {
            String url = UserInfo.getInstance().getMoaHttpBee2c();
            JSONObject json = new JSONObject();
            json.put("Opera_Type", 22);
            json.put("SystemId", 1);
            String resp = post(url, new StringEntity(json.toString(), "utf-8"));
            JSONObject object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                StringBuilder msgBuilder = new StringBuilder();
                msgBuilder.append(MOAApp.getContext().getResources()
                        .getString(R.string.str_bee2c_welcome_tip));
                // The four arrays are read in parallel by index, and GroupName sets the count. A
                // shorter companion array yields "" for the missing entries through optString.
                JSONArray groupNameArray = object.optJSONArray("GroupName");
                JSONArray systemIds = object.optJSONArray("systemId");
                JSONArray companyIds = object.optJSONArray("companyId");
                JSONArray groupIds = object.optJSONArray("GroupId");
                int lent = groupNameArray.length();
                for (int i = 0; i < lent; i++) {
                    Bee2cGroupBean bean = new Bee2cGroupBean();
                    bean.setGroupName(groupNameArray.optString(i));
                    bean.setGroupId(groupIds.optString(i));
                    bean.setCompanyId(companyIds.optString(i));
                    bean.setSystemId(systemIds.optString(i));
                    // A repeated group id overwrites the earlier bean in the map.
                    groupMap.put(bean.getGroupId(), bean);
                    // The welcome text starts with the tip string, and each group adds a line of
                    // the form name, space, login tip, id, newline.
                    msgBuilder.append(bean.getGroupName())
                            .append(" ")
                            .append(MOAApp.getContext().getResources()
                                    .getString(R.string.str_bee2c_login_tip))
                            .append(bean.getGroupId()).append("\n");
                }

                MOAApp.getMOAContext().setBee2cGroupMap(groupMap);
                MOAApp.getMOAContext().setCustomerWelcomeTip(
                        msgBuilder.toString());

                // The welcome text is stored as a chat message only when an identical one is not
                // already saved for the customer session, so repeated calls do not duplicate it.
                if (!ChatDatabaseHelper.getInstance(MOAApp.getMOAContext())
                        .existsNormalMsg(msgBuilder.toString(),
                                BaseUtil.customerName)) {
                    String jid = MOAConnection.getInstance().getCurChatJid();
                    Message message = new Message();
                    message.setUserid(UserInfo.getInstance().getUserId());
                    message.setSession_id(BaseUtil.customerName);
                    message.setSession_name(BaseUtil.businessServiceName);
                    message.setSessionType(1);
                    message.setMessage_time(System.currentTimeMillis());
                    // The message is stored as read when the open chat is the customer session.
                    message.setIsread(BaseUtil.customerName.equals(jid));
                    message.setStatues(0);
                    message.setMsgType(2);
                    message.setMessage_text(msgBuilder.toString());
                    ChatDatabaseHelper.getInstance(MOAApp.getMOAContext())
                            .insertMessage(message);
                    Intent intent = new Intent(ActionConstants.BroadcastActions.MESSAGE_RECEIVED);
                    intent.putExtra("message", message);
                    intent.putExtra("jid", BaseUtil.customerName);
                    MOAApp.getMOAContext().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String shortName = "";
        if (TextUtils.isEmpty(shortName)) {
        }
        return groupMap;
    }

    /**
     * Requests a customer-service agent for the group with Opera_Type 0. Code 200 gives six
     * entries in the fixed order OCSJid, IP, IsBusy, AccessDate, UserJid, UserJidPassword. Code
     * 210 gives a single entry holding the server message, and anything else gives an empty list,
     * so callers tell the cases apart by size.
     */
    public List<String> getBee2cCustomer(Bee2cGroupBean bean) {
        List<String> list = new ArrayList<String>();
        try {
            String url = UserInfo.getInstance().getMoaHttpBee2c();
            JSONObject json = new JSONObject();
            json.put("Opera_Type", 0);
            json.put("CompanyId", bean.getCompanyId());
            json.put("SCompanyId", "");
            json.put("SystemId", bean.getSystemId());
            json.put("GroupId", bean.getGroupId());
            json.put("UserId", UserInfo.getInstance().getUserId());
            String resp = post(url, new StringEntity(json.toString(), "utf-8"));
            JSONObject object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                String ocsJid = object.optString("OCSJid");
                String ip = object.optString("IP");
                String isBusy = object.optString("IsBusy");
                String accessDate = object.optString("AccessDate");
                String ujid = object.optString("UserJid");
                String password = object.optString("UserJidPassword");
                list.add(ocsJid);
                list.add(ip);
                list.add(isBusy);
                list.add(accessDate);
                list.add(ujid);
                list.add(password);
            } else if ("210".equals(object.optString("ResponseCode"))) {
                list.add(object.optString("ResponseMessage"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Releases an agent session with Opera_Type 4 and returns true only on code 200.
     */
    public boolean realseBee2cCustomer(String jid, String ujid) {
        try {
            String url = UserInfo.getInstance().getMoaHttpBee2c();
            JSONObject json = new JSONObject();
            json.put("Opera_Type", 4);
            json.put("UJID", ujid);
            json.put("JID", jid);
            String resp = post(url, new StringEntity(json.toString(), "utf-8"));
            JSONObject object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Form-encoded post over the shared client. It returns the reply text or null when anything
     * throws. An empty or null list sends a request with no body.
     */
    public String post(String url, List<NameValuePair> params) {
        // Locking on mClient lets only one request at a time use the shared client.
        synchronized (mClient) {
            String responseString = null;
            HttpResponse response = null;
            HttpPost post = null;
            try {
                post = new HttpPost(url);
                if (params != null && !params.isEmpty()) {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                            params, "UTF-8");
                    post.setEntity(entity);
                }

                response = mClient.execute(post);
                if (response != null) {
                    responseString = BaseUtil.readResponseString(response);
                }
                return responseString;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The request is aborted and the entity consumed after the text has been read,
                // which releases the connection for the next caller.
                if (post != null) {
                    post.abort();
                }
                if (response != null) {
                    try {
                        response.getEntity().consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return responseString;
        }
    }

    /**
     * Same as the form post but sends a prepared entity, usually an AES-encrypted JSON string.
     */
    public String post(String url, StringEntity data) {
        synchronized (mClient) {
            String responseString = null;
            HttpResponse response = null;

            HttpPost post = null;
            try {
                Log.d("xx", "uri:" + url);
                post = new HttpPost(url);
                post.setEntity(data);
                response = mClient.execute(post);
                if (response != null) {
                    responseString = BaseUtil.readResponseString(response);
                }
                return responseString;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (post != null) {
                    post.abort();
                }
                if (response != null) {
                    try {
                        response.getEntity().consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return responseString;
        }
    }

    public void asynPost(final String url, final Map<String, Object> param,
                         final int tag, final DownloadListener l) {
        // The reply reaches the listener on the calling thread, with tag as its request id.
        final Handler handler = new CallbackHandler(this, l);
        // The task converts the map to form pairs and posts it on a pool thread. Each value is
        // cast to String, so a non-String value throws in the pool thread and no message reaches
        // the handler.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                for (Map.Entry<String, Object> entry : param.entrySet()) {
                    params.add(new BasicNameValuePair(entry.getKey(),
                            (String) entry.getValue()));
                }
                String enResult = MOAServiceImpl.this.post(url, params);
                // what carries the tag and obj carries the reply, which is null when the post
                // failed.
                handler.obtainMessage(tag, enResult).sendToTarget();
            }
        };

        this.threadPool.submit(task);
    }

    /**
     * Parses JSON with Gson into the type held by the TypeToken, which keeps generic types such as
     * lists. Blank input returns null.
     */
    public Object getEnteyFromJson(String json, TypeToken<?> clazz) {
        if (BaseUtil.isBlankStr(json)) {
            return null;
        }
        return this.gson.fromJson(json, clazz.getType());
    }

    public Object getEnteyFromJson(String json, Class clazz) {
        if (BaseUtil.isBlankStr(json)) {
            return null;
        }
        return this.gson.fromJson(json, clazz);
    }

    /**
     * Post with an empty body over the shared client, with the same locking and cleanup as the
     * other overloads.
     */
    public String post(String url) {
        synchronized (mClient) {
            String responseString = null;
            HttpResponse response = null;
            HttpPost post = null;
            try {
                post = new HttpPost(url);
                response = mClient.execute(post);
                if (response != null) {
                    responseString = BaseUtil.readResponseString(response);
                }
                return responseString;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (post != null) {
                    post.abort();
                }
                if (response != null) {
                    try {
                        response.getEntity().consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return responseString;
        }
    }

    /**
     * Ends a conference through the sip service with at most three attempts, returning the last
     * result.
     */
    public boolean confFinish(String confId) {
        boolean result = true;
        int count = 0;
        while (count < 3) {
            result = this.sipSerivce.confFinish(confId);
            if (result) {
                break;
            }
            count++;
        }
        return result;
    }

    /**
     * Starts a conference for the given members with the user's ssuserid and password, returning
     * the sip service's result. SYSTEM_ERROR is returned when there is no ssuserid or the result
     * is blank.
     */
    public String intstantConf(List<MeetMember> members) {
        String result;
        if (TextUtils.isEmpty(UserInfo.getInstance().getSsuserid())) {
            result = SYSTEM_ERROR;
        } else {
            List<INgnHttpClientService.ConfMember> list = new ArrayList<INgnHttpClientService.ConfMember>();
            String phoneNum = "";
            for (MeetMember member : members) {
                phoneNum = member.getConfTelnum();
                // Mobile numbers and numbers starting with 0 are dialled as given. Others get the
                // stored ZoneCode in front, so 12345 with ZoneCode 021 becomes 02112345.
                if ((ToolPackages.isMobileNO(phoneNum)) || (phoneNum.startsWith("0"))) {
                    phoneNum = member.getConfTelnum();
                } else {
                    phoneNum = (MOAApp.getMOAContext().get("ZoneCode") + member
                            .getConfTelnum());
                }
                list.add(new INgnHttpClientService.ConfMember(
                        INgnHttpClientService.ConfRole.CONF_ROLE_PARTICIPATOR,
                        member.getConfId(), member.getConfName(), phoneNum,
                        false));
            }

            result = this.sipSerivce.intstantConf(list, UserInfo
                    .getInstance().getSsuserid(), UserInfo.getInstance()
                    .getSsuserpwd());
            if (BaseUtil.isBlankStr(result)) {
                result = SYSTEM_ERROR;
            }
        }
        return result;
    }

    /**
     * The conference helpers below hand their arguments straight to the sip service and return its
     * result.
     */
    public INgnHttpClientService.ConfInfo confDetail(String serverConfId) {
        return this.sipSerivce.confDetail(serverConfId);
    }

    public INgnHttpClientService.ConfMemberInfo addmember(String serverConfId, MeetMember m) {
        return this.sipSerivce.addmember(serverConfId, new INgnHttpClientService.ConfMember(
                INgnHttpClientService.ConfRole.CONF_ROLE_PARTICIPATOR, m
                .getConfId(), m.getConfName(), m.getConfTelnum(),
                false));
    }

    public boolean delmember(String serverConfId, String confId) {
        return this.sipSerivce.delmember(serverConfId, confId);
    }

    public INgnHttpClientService.ConfMemberState memberState(String servverConfId) {
        return this.sipSerivce.memberState(servverConfId);
    }

    public boolean redial(String serverConfId, String mid) {
        return this.sipSerivce.redial(serverConfId, mid);
    }

    public boolean confManage(String serverConfId, String mid,
                              INgnHttpClientService.ConfMemberActtype type) {
        return this.sipSerivce.confManage(serverConfId, mid, type);
    }

    /**
     * Always returns true; the sip service's hangup result is not read.
     */
    public boolean hangup(long id) {
        this.sipSerivce.hangup(id);
        return true;
    }

    public long makeCall(String serverConfId) {
        long result;
        Log.e(TAG, "call:" + serverConfId);
        if (BaseUtil.isBlankStr(serverConfId)) {
            result = START_CALL_FAIL;
        } else {
            // Spaces are stripped before dialling, so "123 456" is sent as "123456".
            serverConfId = serverConfId.replace(" ", "");
            if (BaseUtil.isBlankStr(UserInfo.getInstance().getSsuserid())) {
                result = START_SYS_ERROR;
            } else {
                result = this.sipSerivce.makeCall(serverConfId, UserInfo
                        .getInstance().getSsuserid(), UserInfo.getInstance()
                        .getSsuserpwd());
            }
        }
        return result;
    }

    public boolean sendDTMF(int tag, long id) {
        return this.sipSerivce.sendDTMF(tag, id);
    }

    /**
     * Hessian wrappers like this one log any exception and return null, false or an empty string
     * instead of throwing.
     */
    public VersionInfo getVersion_unuse(String hasPackage, String sysCode,
                                        String currentVer, String targetVer) {
        try {
            return this.bmsService.getVersionInfo("ixin", String
                    .valueOf(2), hasPackage, sysCode, currentVer,
                    targetVer);
        } catch (Exception e) {
            Log.e(TAG, "error" + e.toString());
        }
        return null;
    }

    public VersionBean getVersionBySysCode_unuse(String sysCode) {
        try {
            return this.bmsService.getVersionBean("moa", "android",
                    sysCode);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    public VersionBean getETCVersionCode_unuse(String sysCode) {
        try {
            return this.bmsService.getVersionBySysCode(sysCode);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    /**
     * Fetches the address book over Hessian, with up to two refresh rounds. A "206" reply triggers
     * relogin, re-reads the user id and token and asks again.
     */
    public String getEnterpriseAddressBook_unuse(String key, String value,
                                                 String user, String token) {
        String data = "";
        int count = 0;
        try {
            while (count < 2) {
                data = this.bmsService.getEnterpriseAddressBook(key,
                        value, user, "2", token);
                if (!"206".equals(data)) {
                    break;
                }
                relogin();
                user = UserInfo.getInstance().getUserId();
                token = UserInfo.getInstance().getToken();
                data = this.bmsService.getEnterpriseAddressBook(key,
                        value, user, "2", token);
                count++;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            data = null;
        }
        return data;
    }

    /**
     * Searches the address book by type and key for one page. Code 200 returns the whole decrypted
     * JSON, any other code returns the respCode text, and a missing reply or an exception returns
     * null with message set.
     */
    public String getEnterpriseAddressBook(String key, String value,
                                           String userId, String token, int page) {
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "addressList.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("searchType", key);
            json.put("searchKey", value);
            json.put("userId", userId);
            json.put("token", token);
            json.put("currentSystemId", "1");
            json.put("page", String.valueOf(page));
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            String resp = post(url, data);
            if (resp != null) {
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                if ("200".equals(respJson.optString("respCode"))) {
                    return json_str;
                }
                return respJson.optString("respCode");
            }
            throw new Exception("网络不给力！");

        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }

        return null;
    }

    /**
     * Fetches one page of a department's contacts and returns the decrypted reply without checking
     * its code. Null means no reply or an exception.
     */
    public String getEnterpriseDepartment(String orgId, String userId,
                                          String token, int pageIndex) {
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "contactList.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("key", orgId);
            json.put("userId", userId);
            json.put("token", token);
            json.put("page", String.valueOf(pageIndex));
            json.put("type", "2");
            json.put("currentSystemId", "1");
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            String resp = post(url, data);
            if (resp != null) {
                return AESEncrypt.deCrypt(resp);
            }
            throw new Exception("网络不给力！");
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }
        return null;
    }

    /**
     * Looks up user info by ssuserid and returns the decrypted reply text, or null with message
     * set.
     */
    public String getUserinfoBySsuerid(String concator, String token) {
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "getUserinfoBySsuserid.do";
            url += "?isNeedCrypt=1";
            JSONObject json = new JSONObject();
            json.put("ssuserid", concator);
            json.put("token", token);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            String resp = post(url, data);
            if (resp != null) {
                return AESEncrypt.deCrypt(resp);
            }
            throw new Exception("网络不给力！");
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }

        return null;
    }

    /**
     * Fetches departments for a company, sending the given timestamp. The decrypted reply is
     * returned for parseData to check, and null means no reply or an exception.
     */
    public String getUpdateDeparts(String timestamp, String orgId, String token) {
        String result = null;
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "queryDepartments.action";
            JSONObject json = new JSONObject();
            json.put("companyId", orgId);
            json.put("token", token);
            // A null timestamp, which is what an empty department table gives, is sent as an empty
            // string.
            json.put("timestamp", timestamp == null ? "" : timestamp);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            String resp = post(url, data);
            if (resp != null) {
                result = AESEncrypt.deCrypt(resp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.message = "网络不给力！";
        }
        return result;
    }

    public EmailBean getEmailInfoByUserId_unuse(String userId) {
        try {
            return this.bmsService.getEmailInfoByUserId(userId);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    /**
     * The first-login flag is set only after the version report has been sent without an
     * exception.
     */
    public void gatherClientVersion_unuse(String clientver, String clientno,
                                          String moaVer) {
        try {
            this.httpService.gatherClientVersion(clientver, "ICT",
                    clientno, moaVer);
            BaseUtil.setFirstLogin(MOAApp.getContext(), true);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public boolean informAgentOnline_unuse(String idName, String userId) {
        try {
            return this.httpService.informAgentOnline(idName, userId);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return false;
    }

    public boolean informAgentOffline_unuse(String idName, String userId) {
        try {
            return this.httpService.informAgentOffline(idName, userId);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return false;
    }

    /**
     * Builds a two-party call: the chairman is the bound phone from the "user_bind_phone" setting,
     * used as id, name and number, and the participant is the given phone.
     */
    public String makeBackCall(String phone) {
        List<INgnHttpClientService.ConfMember> list = new ArrayList<INgnHttpClientService.ConfMember>();
        String phoneNumer = MOAApp.getMOAContext().get("user_bind_phone");
        list.add(new INgnHttpClientService.ConfMember(
                INgnHttpClientService.ConfRole.CONF_ROLE_CHAIRMAN,
                phoneNumer, phoneNumer, phoneNumer, false));

        list.add(new INgnHttpClientService.ConfMember(
                INgnHttpClientService.ConfRole.CONF_ROLE_PARTICIPATOR, phone,
                phone, phone, false));
        return this.sipSerivce.intstantBackConf(list);
    }

    /**
     * Same chairman as makeBackCall, followed by one participant for each meeting member.
     */
    public String intstantBackConf(List<MeetMember> members) {
        List<INgnHttpClientService.ConfMember> list = new ArrayList<INgnHttpClientService.ConfMember>();

        String phoneNumer = MOAApp.getMOAContext().get("user_bind_phone");
        list.add(new INgnHttpClientService.ConfMember(
                INgnHttpClientService.ConfRole.CONF_ROLE_CHAIRMAN,
                phoneNumer, phoneNumer, phoneNumer, false));
        for (MeetMember member : members) {
            list.add(new INgnHttpClientService.ConfMember(
                    INgnHttpClientService.ConfRole.CONF_ROLE_PARTICIPATOR,
                    member.getConfId(), member.getConfName(), member
                    .getConfTelnum(), false));
        }
        return this.sipSerivce.intstantBackConf(list);
    }

    public boolean uploadErrorLog_unuse(String fileName, byte[] file) {
        try {
            return this.httpService.uploadErrorLog(fileName, file);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return false;
    }

    public boolean addLeaveMessage_unuse(LeaveMessageBean leave) {
        try {
            return this.httpService.addLeaveMessage(leave);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return false;
    }

    public String getFriDetailInfo_unuse(String ca_id, String token) {
        try {
            return this.httpService.getFriDetailInfo(ca_id, token);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    public String getBusinessContact_unuse() {
        String objs = null;
        try {
            objs = this.httpService.getBusinessContact(UserInfo.getInstance()
                    .getCompanyid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objs;
    }

    public String getChangedBusinessContact_unuse(int time) {
        String objs = null;
        try {
            objs = this.httpService.getChangedBusinessContact(UserInfo.getInstance()
                    .getCompanyid(), 2, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objs;
    }

    public byte[] downloadFile_unuse(String name) {
        return this.httpService.downloadFile(name);
    }

    public String uploadFile_unuse(String fileName, byte[] bytes, boolean hasCount)
            throws Exception {
        return this.httpService.uploadFile(fileName, bytes, hasCount);
    }

    public String updateBusinessContact_unuse(int id, String photoName) {
        return this.httpService.updateBusinessContact(id);
    }

    /**
     * Uploads a file as a multipart form with parts "userfile" and "type", and returns the
     * server's fileName when the status is 200 and respCode is "200". Anything else throws.
     */
    public String postByXUtils(String path, final String url, String type,
                               final int messageID) throws Exception {
        File file = new File(path);
        com.lidroid.xutils.http.RequestParams acParam = new com.lidroid.xutils.http.RequestParams();
        com.lidroid.xutils.http.client.multipart.MultipartEntity fileUpload = new com.lidroid.xutils.http.client.multipart.MultipartEntity();
        com.lidroid.xutils.http.client.multipart.content.FileBody fileBody = new com.lidroid.xutils.http.client.multipart.content.FileBody(
                file);
        com.lidroid.xutils.http.client.multipart.content.StringBody typeBody = new com.lidroid.xutils.http.client.multipart.content.StringBody(
                type, Charset.forName("US-ASCII"));
        fileUpload.addPart("userfile", fileBody);
        fileUpload.addPart("type", typeBody);
        // The upload is registered as active before sending. The progress callback reads this
        // entry on every update.
        MOAApp.fileUploadMap.put(messageID, true);
        fileUpload.setCallBackHandler(new RequestCallBackHandler() {
            private int progress = 0;

            @Override
            public boolean updateProgress(long total, long current, boolean forceUpdateUI) {
                // The total > 0 guard avoids dividing by zero; 512 of 2048 bytes gives 25.
                // progress only ever grows.
                int percent = total > 0 ? (int) (100 * current / total) : 0;
                if (percent > this.progress) {
                    this.progress = percent;
                }
                // The callback returns true only while fileUploadMap still maps messageID to TRUE.
                return Boolean.TRUE.equals(MOAApp.fileUploadMap.get(messageID));
            }

        });
        acParam.setBodyEntity(fileUpload);

        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils(
                Integer.MAX_VALUE);
        com.lidroid.xutils.http.ResponseStream fResp = http.sendSync(
                HttpRequest.HttpMethod.POST,
                url, acParam);
        if (fResp.getStatusCode() == HttpStatus.SC_OK) {
            String resp = fResp.readString();
            JSONObject json = new JSONObject(resp);
            if (!"200".equals((String) json.get("respCode"))) {
                throw new Exception();
            }
            String filename = (String) json.get("fileName");
            fResp.close();
            return filename;
        } else {
            throw new Exception();
        }
    }

    /**
     * Uploads one file as the "userfile" part using a new client and HTTP/1.1, and returns the raw
     * reply text. A reply without an entity throws.
     */
    public String postFile(String fileName, String url) throws Exception {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter("http.protocol.version",
                HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(url);
        File file = new File(fileName);
        MultipartEntity reqEntity = new MultipartEntity();

        reqEntity.addPart("userfile", new FileBody(file));

        httppost.setEntity(new HttpEntityWrapper(reqEntity));
        System.out.println("executing request " + httppost.getRequestLine());
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();

        System.out.println(response.getStatusLine());
        if (resEntity == null) {
            throw new Exception();
        }
        String result = EntityUtils.toString(resEntity, "utf-8");
        if (resEntity != null) {
            resEntity.consumeContent();
        }

        httpclient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Multipart upload with a "type" part, wrapped so that progress callbacks fire. It returns
     * fileName only when respCode is "200" and throws otherwise.
     */
    public String post(String fileName, String url, String type,
                       final int messageID) throws Exception {
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter("http.protocol.version",
                HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(url);
        File file = new File(fileName);
        MultipartEntity reqEntity = new MultipartEntity();

        reqEntity.addPart("userfile", new FileBody(file));

        reqEntity.addPart("type", new StringBody(type));
        // The callback keeps only the highest whole percent seen; nothing else reads it.
        ProgressHttpEntityWrapper.ProgressCallback mListener = new ProgressHttpEntityWrapper.ProgressCallback() {
            private int progress = 0;

            public void progress(float percent) {
                int temp = (int) percent;
                if (temp > this.progress) {
                    this.progress = temp;
                }
            }
        };
        ProgressHttpEntityWrapper pWrapper = new ProgressHttpEntityWrapper(
                reqEntity, mListener);
        httppost.setEntity(pWrapper);
        System.out.println("executing request " + httppost.getRequestLine());
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();

        System.out.println(response.getStatusLine());
        if (resEntity == null) {
            throw new Exception();
        }
        String result = EntityUtils.toString(resEntity, "utf-8");
        JSONObject json = new JSONObject(result);
        if (!"200".equals((String) json.get("respCode"))) {
            throw new Exception();
        }
        String filename = (String) json.get("fileName");
        if (resEntity != null) {
            resEntity.consumeContent();
        }

        httpclient.getConnectionManager().shutdown();
        return filename;
    }

    /**
     * Uploads a log file with the JSON log parameters as a "logparam" part. It returns returnCode
     * and returnInfo joined by the file separator, for example "0000/ok" on Android, and returns
     * null if anything throws.
     */
    public String post(String fileName, String url, JSONObject logParam)
            throws Exception {
        HttpClient httpclient = new DefaultHttpClient();
        String result = null;
        HttpEntity resEntity;
        try {
            httpclient.getParams().setParameter("http.protocol.version",
                    HttpVersion.HTTP_1_1);
            HttpPost httppost = new HttpPost(url);
            File file = new File(fileName);
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("userfile", new FileBody(file));
            reqEntity.addPart("logparam", new StringBody(logParam.toString()));
            httppost.setEntity(reqEntity);
            System.out.println("executing request " + httppost.getRequestLine());
            HttpResponse response = httpclient.execute(httppost);
            resEntity = response.getEntity();
            System.out.println(response.getStatusLine());
            if (resEntity != null) {
                String theString = EntityUtils.toString(resEntity, "utf-8");
                JSONObject json = new JSONObject(theString);
                result = (String) json.get("returnCode") + File.separator
                        + json.getString("returnInfo");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            if (resEntity != null) {
                resEntity.consumeContent();
            }
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Downloads a URL with a new client and returns the body bytes. Null is returned for a blank
     * URL, a non-200 status or an I/O error.
     */
    public byte[] downloadImg(String url) {
        byte[] bytes = null;
        if (!BaseUtil.isBlankStr(url)) {
            try {
                HttpGet getRequest = new HttpGet(url);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(getRequest);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream bis = response.getEntity().getContent();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[100];
                    int size = -1;
                    // Reads in 100-byte chunks until read returns 0 or -1.
                    while ((size = bis.read(buffer, 0, buffer.length)) > 0) {
                        baos.write(buffer, 0, size);
                    }
                    bytes = baos.toByteArray();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    public List<SecretaryMessageBean> pullUnAchievedMsgsByUserId_unuse(
            String userId) {
        try {
            return this.httpService.pullUnAchievedMsgsByUserId(userId);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    public String getUserRegisterCode_unuse(String phone) {
        String code = "";
        try {
            code = this.httpService.getUserRegisterCode(phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public String registerUser_unuse(String phone, String pwd) {
        try {
            return this.httpService.registerUser(phone, pwd);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return "";
    }

    public String modifyPassword_unuse(String userId, String originalPwd,
                                       String newPwd) {
        try {
            return this.httpService.modifyPassword(userId, originalPwd,
                    newPwd);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return "";
    }

    public List<PrivatePersonBean> getPrivatePersons_unuse(
            String uidsJsonString) {
        try {
            return this.httpService.getPrivatePersons(uidsJsonString);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return null;
    }

    public String inviteContactor_unuse(String phoneNum) {
        try {
            return this.httpService.inviteContactor(UserInfo.getInstance()
                    .getToken(), phoneNum);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return "";
    }

    /**
     * Lists the user's public accounts from the public server as a plain JSON array. accountCode,
     * accountName, logoUrl and version are required, and a parse error keeps the accounts read
     * before it.
     */
    public List<PublicUser> getMyPublicAccountList(String userId) {
        String url = "http://"
                + this.user.getPublicserver()
                + "/ixin/ws/serve.htm?service=get_pubaccount_list_new";
        Log.i("MOAServiceImpl", "getMyPublicAccountList:" + url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userno", userId));
        params.add(new BasicNameValuePair("type", "mobile"));
        String resp = post(url, params);

        List<PublicUser> result = new ArrayList<PublicUser>();
        try {
            JSONArray array = new JSONArray(resp);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                PublicUser user = new PublicUser();
                user.setCode(json.getString("accountCode"));
                user.setName(json.getString("accountName"));
                user.setLogo(json.getString("logoUrl"));
                user.setVersion(json.getString("version"));
                // A missing or blank force defaults to "false" and a missing desc to an empty
                // string.
                if (!BaseUtil.isBlankStr(json.optString("force"))) {
                    user.setForce(json.getString("force"));
                } else {
                    user.setForce("false");
                }
                if (!BaseUtil.isBlankStr(json.optString("desc"))) {
                    user.setDescription(json.getString("desc"));
                } else {
                    user.setDescription("");
                }
                // Here menu is JSON text that is parsed again, and only its menuBody and version
                // fields are copied.
                if (!BaseUtil.isBlankStr(json.optString("menu"))) {
                    String menuAddress = json.getString("menu");
                    JSONObject menuJson = new JSONObject(menuAddress);
                    if (menuJson.has("menuBody")) {
                        user.setMenu(menuJson.getString("menuBody"));
                    }
                    if (menuJson.has("version")) {
                        user.setMenuVersion(menuJson.getString("version"));
                    }
                }
                result.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches one public account. Unlike the list call, menu is a nested object here. A parse
     * failure after the account object is created returns it partly filled, and a reply that does
     * not parse at all returns null.
     */
    public PublicUser getMyPublicAccount(String publicNo) {
        String url = "http://"
                + this.user.getPublicserver()
                + "/ixin/ws/serve.htm?service=get_pubaccount_info_new";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("accountCode", publicNo));
        params.add(new BasicNameValuePair("type", "mobile"));
        String resp = post(url, params);
        PublicUser user = null;
        try {
            JSONObject json = new JSONObject(resp);
            user = new PublicUser();
            user.setCode(json.getString("accountCode"));
            user.setName(json.getString("accountName"));
            user.setLogo(json.getString("logoUrl"));
            user.setVersion(json.getString("version"));
            if (!BaseUtil.isBlankStr(json.optString("desc"))) {
                user.setDescription(json.getString("desc"));
            } else {
                user.setDescription("");
            }
            JSONObject menuJson = json.getJSONObject("menu");
            if (menuJson.has("menuBody")) {
                user.setMenu(menuJson.getString("menuBody"));
            }
            if (menuJson.has("version")) {
                user.setMenuVersion(menuJson.getString("version"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Starts the friend-data task, then sets up the welcome conversation once per user id, using
     * the default preferences entry keyed by that id as the marker.
     */
    public void initFriendsHead() {
        try {
            new FriendDataTask(MOAApp.getMOAContext(), null, 17)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(MOAApp.getContext());

        if (preferences.getString(UserInfo.getInstance().getUserId(), null) == null) {
            String body = getWelcomeMessage();
            // The marker is written before initIxinTeam runs, so the welcome setup is not repeated
            // even if the fetched body is null.
            preferences.edit()
                    .putString(UserInfo.getInstance().getUserId(),
                            UserInfo.getInstance().getUserId()).commit();
            ChatDatabaseHelper.getInstance(MOAApp.getContext())
                    .initIxinTeam(body);
        }
    }

    /**
     * Fetches the invite SMS text. While replies keep code 200 the loop keeps posting, up to three
     * times, and the last text is kept. A non-200 reply stops the loop and a null reply ends it
     * through the catch, each returning whatever text was already read.
     */
    public String getInviteMessage() {
        String url = BaseUtil.siteUrl
                + "/IM/mobileservice/getIxinInviteSMS.action";
        StringEntity entity = null;
        String inviteMsg = null;
        try {
            JSONObject json = new JSONObject();
            String token = UserInfo.getInstance().getToken();
            String user = UserInfo.getInstance().getUserId();
            json.put("token", token);
            json.put("userid", user);
            String str = AESEncrypt.enCrypt(json.toString());
            entity = new StringEntity(str, "utf-8");

            int count = 0;
            while (count <= retryTimes) {
                String resp = post(url, entity);
                if (resp == null) {
                    throw new Exception();
                }
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                Log.i("GETMESSAGE", respJson.toString());
                if (!"200".equals(respJson.optString("ResponseCode"))) {
                    break;
                }
                inviteMsg = respJson.optString("ixinInviteSMS");
                count++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inviteMsg;
    }

    /**
     * Same flow as getInviteMessage for the customer-service welcome text in ixinCustService.
     */
    public String getWelcomeMessage() {
        String url = BaseUtil.siteUrl
                + "/IM/mobileservice/getIxinCustServiceSMS.action";
        StringEntity entity = null;
        String inviteMsg = null;
        try {
            JSONObject json = new JSONObject();
            String token = UserInfo.getInstance().getToken();
            String user = UserInfo.getInstance().getUserId();
            json.put("token", token);
            json.put("userid", user);
            String str = AESEncrypt.enCrypt(json.toString());
            entity = new StringEntity(str, "utf-8");

            int count = 0;
            while (count <= retryTimes) {
                String resp = post(url, entity);
                if (resp == null) {
                    throw new Exception();
                }
                String json_str = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(json_str);
                Log.i("GETMESSAGE", respJson.toString());
                if (!"200".equals(respJson.optString("ResponseCode"))) {
                    break;
                }
                inviteMsg = respJson.optString("ixinCustService");
                count++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inviteMsg;
    }

    /**
     * Replaces the stored public accounts with the fetched list. The update broadcast is sent even
     * when fetching or storing fails.
     */
    public synchronized void initMyConcernedAccount() {
        List<PublicUser> users = null;
        try {
            users = getMyPublicAccountList(UserInfo.getInstance()
                    .getUserId());
            ChatDatabaseHelper.getInstance(MOAApp.getMOAContext())
                    .replacePublicUsers(users);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        MOAApp.getMOAContext().sendBroadcast(
                new Intent(ActionConstants.BroadcastActions.ACCOUNT_LIST_UPDATED));
    }

    public String modifyUserInfo_unuse(String key, UserInfoBean info) {
        String result = "";
        try {
            result = this.bmsService.modifyUserInfo(key, info);
            // A "202" result triggers one relogin and a single retry with the same arguments.
            if ("202".equals(result)) {
                relogin();
                result = this.bmsService.modifyUserInfo(key, info);
            }
        } catch (Exception e) {
            Log.e(TAG, "eee:" + e.toString());
        }
        return result;
    }

    public boolean markFrequentContact_unuse(String userId, String contactJid,
                                             String status) {
        boolean result = false;
        Log.d(TAG, String.format("markFrequentContact begin userid:%s, contactId:%s, type:%s", userId, contactJid, status));
        try {
            // Smack's parseName keeps the part of a jid before the at sign, so "u100@host/res"
            // becomes "u100".
            String contactId = StringUtils.parseName(contactJid);
            result = this.bmsService.markFrequentContact(userId, contactId, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, String.format("markFrequentContact end result:%s", result));
        return result;
    }

    public List<String> getFrequentContact_unuse(String userId) {
        List<String> result = null;
        Log.d(TAG, String.format("getFrequentContact begin %s",  userId));
        try {
            result = this.bmsService.getFrequentContact(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up a user by token on a new thread. The handler receives the UserInfo in obj, or arg1
     * set to 1 when the call fails or returns null.
     */
    public void getUserInfoByToken_unuse(final String key,
                                         final Handler handler, final String account) {
        new Thread(new Runnable() {
            public void run() {
                UserInfo userInfo = null;
                try {
                    userInfo = MOAServiceImpl.this.bmsService.getUserInfoByToken(
                            key, account);
                } catch (Exception e) {
                    userInfo = null;
                }
                android.os.Message msg = new android.os.Message();
                if (userInfo != null) {
                    msg.obj = userInfo;
                } else {
                    msg.arg1 = 1;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Writes each non-null field of info under the current user's id plus a suffix, for example
     * "u1sign_name". The key uses UserInfo.getInstance()'s id, not the id inside info, and each
     * field gets its own editor and commit.
     */
    public void saveUserInfo(UserInfo info) {
        if (info != null) {
            SharedPreferences localPreference = MOAApp.getMOAContext()
                    .getSharedPreferences("moaShared", Context.MODE_PRIVATE);
            if (info.getSignName() != null) {
                localPreference.edit()
                        .putString(UserInfo.getInstance().getUserId() + "sign_name",
                                info.getSignName()).commit();
            }
            if (info.getTelephone() != null) {
                localPreference.edit()
                        .putString(UserInfo.getInstance().getUserId() + "telephone",
                                info.getTelephone()).commit();
            }
            if (info.getMobilephone() != null) {
                localPreference.edit()
                        .putString(UserInfo.getInstance().getUserId() + "mobilephone",
                                info.getMobilephone()).commit();
            }
            if (info.getDepartment() != null) {
                localPreference.edit()
                        .putString(UserInfo.getInstance().getUserId() + "part",
                                info.getDepartment()).commit();
            }
            if (info.getAddress() != null) {
                localPreference.edit()
                        .putString(UserInfo.getInstance().getUserId() + "address",
                                info.getAddress()).commit();
            }
            if (info.getEmail() != null)
                localPreference.edit()
                        .putString(UserInfo.getInstance().getUserId() + "email",
                                info.getEmail()).commit();
        }
    }

    /**
     * Queues a bill query on the given TaskQueue. The handler receives what 1 and the reply, or
     * null after an exception, and nothing is sent when handler is null.
     */
    public void getBilldetail(final String account, final String startTime,
                              final String endTime, final int startPage, final int currentSystemId,
                              final Handler handler, TaskQueue queue) {
        queue.enqueue(new Runnable() {
            @Override
            public void run() {
                String resp = null;
                try {
                    resp = MOAServiceImpl.this.bmsService.getBilldetail(account,
                            startTime, endTime, startPage, currentSystemId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (handler != null) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 1;
                    msg.obj = resp;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Uploads a new head image, registers its URL with the server, then records a head entry for
     * the current user's jid in the database and in the in-memory list, and refreshes the cached
     * image.
     */
    public void uploadHead(String path) throws Exception {
        String url = UserInfo.getInstance().getUploadHeadServer() + "?user_jid=" + UserInfo.getInstance().getUserId() + "&org_id=" + UserInfo.getInstance().getCompanyid();
        String resp = postFile(path, url);
        JSONObject jObject = new JSONObject(resp);
        // Both the upload and the registration must answer returnCode "0000", or an exception
        // stops the method before any local change.
        if (!"0000".equals(jObject.optString("returnCode"))) {
            throw new Exception();
        }
        String file_url = jObject.optString("original_url");
        updateHead2Server(file_url);
        // The local entry points at a variant with -1 before the extension, so ".../a.jpg" becomes
        // ".../a-1.jpg". A URL without a dot makes substring throw.
        int index = file_url.lastIndexOf(".");
        String type = file_url.substring(index + 1, file_url.length());
        file_url = file_url.substring(0, index) + "-1." + type;
        String userNo = UserInfo.getInstance().getUserjid();
        HeadInfo info = new HeadInfo();
        info.setPath(file_url);
        info.setUserNo(userNo);
        info.setState(-1);
        info.parseHeadPath();
        if (!FriendInfoDao.existsHeadInfo(userNo)) {
            FriendInfoDao.insertHeadInfo(info);
        } else {
            FriendInfoDao.updateHeadInfo(info);
        }
        HeadInfoList.getInstance().add(info);
        setMyHeadInBelrazo(info);

    }

    public void updateHead2Server(String file_url) throws Exception {
        String url = UserInfo.getInstance().getMoaHttpIm()
                + "headManager.do?method=saveHead";
        JSONObject j_data = new JSONObject();
        j_data.put("user_jid", UserInfo.getInstance().getJid());
        j_data.put("original_url", file_url);
        String param = j_data.toString();
        StringEntity str = new StringEntity(param, "utf-8");
        String resp = post(url, str);
        JSONObject res = new JSONObject(resp);
        String code = res.optString("returnCode");
        if (!"0000".equals(code)) {
            throw new Exception();
        }
    }

    /**
     * Runs downloadOwnHead on a new thread and prints any exception.
     */
    private void downloadMyHead() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    MOAServiceImpl.this.downloadOwnHead();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches the current user's head info, sending the stored head timestamp. Synchronized so
     * overlapping calls run one after the other.
     */
    public synchronized void downloadOwnHead() throws Exception {
        JSONObject json = new JSONObject();

        String url = UserInfo.getInstance().getMoaHttpIm()
                + "headManager.do?method=getFriHeadInfo&isNeedCrypt=1";
        json.put("fri_jids", UserInfo.getInstance().getJid());
        json.put("size", 1);
        String time = MOAApp.getMOAContext().getHeadTime();
        json.put("timestamp", time);
        String str = AESEncrypt.enCrypt(json.toString());
        StringEntity data = new StringEntity(str, "utf-8");
        String resp = post(url, data);
        resp = AESEncrypt.deCrypt(resp);
        Log.i("MOAServiceImpl", "my head:" + resp);
        JSONObject object = new JSONObject(resp);
        JSONArray items = object.optJSONArray("items");
        // When items is present the new timestamp is stored even if the array is empty. Only a
        // non-empty array updates the head record.
        if (items != null) {
            String ttime = object.optString("timestamp");
            MOAApp.getMOAContext().setHeadTime(ttime);
            // The last item's compress_url is used, while logo_id is read from the top-level reply
            // rather than the item.
            int jLen = items.length() - 1;
            if (jLen >= 0) {
                JSONObject jitem = items.getJSONObject(jLen);
                String head_url = jitem.optString("compress_url");
                int id = object.optInt("logo_id");
                String userNo = UserInfo.getInstance().getUserjid();
                HeadInfo info = new HeadInfo();
                info.setPath(head_url);
                info.setImgid(id);
                info.setUserNo(userNo);
                info.parseHeadPath();
                info.setState(-1);
                if (!FriendInfoDao.existsHeadInfo(userNo)) {
                    FriendInfoDao.insertHeadInfo(info);
                } else {
                    FriendInfoDao.updateHeadInfo(info);
                }
                HeadInfoList.getInstance().add(info);
                setMyHeadInBelrazo(info);
            }
        }
    }

    /**
     * Caches the head image under the key "system_belrazo_icon" on a background task, skipping an
     * empty path.
     */
    private void setMyHeadInBelrazo(final HeadInfo info) {
        BackgroundTask backgroundTask = new BackgroundTask(null, new ResultTask() {
            public Object run() {
                if (!TextUtils.isEmpty(info.getPath())) {
                    MessageDisplayImageUtil.setImageToCaCheView(info.getPath(),
                            "system_belrazo_icon");
                }
                return null;
            }

            public void loadedCallback(Object result) {
            }
        });
        backgroundTask.execute(0);
    }

    /**
     * The "kk" pattern counts hours 1 to 24, so five past midnight prints as 24:05:00.
     */
    public String getCurrentDateStr() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        return format.format(new Date());
    }

    /**
     * Fetches head info for every friend URI in the chat database and, when the reply timestamp
     * differs from the stored one, saves the parsed heads, replaces the in-memory list and
     * broadcasts a head update.
     */
    public void downloadFHeads() {
        JSONObject json = new JSONObject();
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "headManager.do?method=getFriHeadInfo";
            String timeStr = MOAApp.getMOAContext().getFHeadTime();
            url += "&isNeedCrypt=1";

            json.put("fri_jids", ChatDatabaseHelper.getInstance(MOAApp.getContext()).getFriendUris());
            // Putting null into an org.json JSONObject removes the key, so no timestamp is sent
            // with this request.
            json.put("timestamp", null);
            json.put("size", 1);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            String resp = post(url, data);
            resp = AESEncrypt.deCrypt(resp);

            Log.d("xx", String.format("getFriHeadInfo : %s", resp));
            json = new JSONObject(resp);
        } catch (Exception ee) {
            ee.printStackTrace();
            return;
        }

        if (json == null) {
            return;
        }

        // An unchanged timestamp returns early, leaving the stored heads and the in-memory list
        // alone.
        if (json.optString("timestamp").equals(
                MOAApp.getMOAContext().getFHeadTime())) {
            return;
        }
        MOAApp.getMOAContext()
                .setFHeadTime(json.optString("timestamp"));
        JSONArray items = json.optJSONArray("items");
        List<HeadInfo> infos = JsonContactParser.parseHeadInfos(items);
        FriendInfoDao.saveHeadInfosAsync(infos);
        HeadInfoList.getInstance().replaceAll(infos);
        BroadcastUtils.sendBroadcastWithExtras(ActionConstants.BroadcastActions.HEAD_UPDATED, null);
    }

    /**
     * Downloads every stored head image. The loop runs from the end so removing entry i does not
     * shift entries not yet visited. Each success is removed and announced with its own broadcast.
     */
    public synchronized void downloadImgs() {
        list = FriendInfoDao.getAllHeadInfos();

        if (list.size() == 0){
            return;
        }
        for (int i = list.size() - 1;i >= 0; i--) {
            String headPath = downProcessNew(list.get(i));
            if (headPath != null) {
                list.remove(i);
                BroadcastUtils.sendBroadcastWithExtras(ActionConstants.BroadcastActions.HEAD_UPDATED,
                        null);
            }
        }
    }

    /**
     * Downloads one head image for userNo and reports whether a file path came back.
     */
    public boolean downProcess(String userNo, String headPath) {
        HeadInfo info = new HeadInfo();
        info.setUserNo(userNo);
        info.setPath(headPath);
        String path = downProcessNew(info);
        if (path != null)
            return true;

        return false;
    }

    private boolean downProcess(HeadInfo info) {
        boolean result = false;
        Log.d("xx", String.format("downProcess uri:%s, id:%s, path:%s",
                info.getUserNo(), info.getImgid(), info.getPath()));
        if ((!TextUtils.isEmpty(info.getUserNo())) && (BaseUtil.isSdCardMounted())) {
            File temp = new File(BaseUtil.imgDir + info.getUserNo()
                    + ".temp");
            try {
                if (!isInImgDir(temp)) {
                    return false;
                }
                Bitmap bitmap;
                if (TextUtils.isEmpty(info.getPath())) {
                    bitmap = BitmapFactory.decodeResource(
                            MOAApp.getMOAContext().getResources(),
                            DEFAULT_HEADER[info.getImgid()]);
                } else {
                    String imgUrl = info.getPath();
                    URL url = new URL(imgUrl);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                }
                if (bitmap != null) {
                    temp.delete();
                    temp.createNewFile();
                    FileOutputStream out = new FileOutputStream(temp);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                    out.close();
                    ChatDatabaseHelper.getInstance(MOAApp.getContext())
                            .resetImgState(info.getUserNo());
                    MOAApp.getContext().sendBroadcast(
                            new Intent(ActionConstants.BroadcastActions.ACCOUNT_LIST_UPDATED)
                                    .putExtra("puser_header", true));
                    System.out.println("-------------download success!!");
                    return true;
                }

            } catch (Exception e) {
                result = false;
                System.out.println(info.getUserNo() + ":" + info.getPath() + "-download failed!!");
                e.printStackTrace();
            }
        } else {
            return true;
        }
        return result;
    }

    /**
     * Saves a head image to imgDir + userNo + ".temp" and returns that path. Null is returned when
     * userNo or the URL is empty, the SD card is not mounted, the path falls outside imgDir, or
     * the URL or copy fails.
     */
    private String downProcessNew(HeadInfo info) {
        String path = null;
        if ((!TextUtils.isEmpty(info.getUserNo())) && (BaseUtil.isSdCardMounted())) {
            path = BaseUtil.imgDir + info.getUserNo() + ".temp";
            String headUrl = info.getPath();
            File temp = new File(path);
            if (!TextUtils.isEmpty(headUrl)) {
                try {
                    if (!isInImgDir(temp)) {
                        return null;
                    }
                    // An existing file is deleted and recreated empty before the copy writes into
                    // it.
                    if (temp.exists()) {
                        temp.delete();
                        temp.createNewFile();
                    }
                    Stopwatch sw = new Stopwatch("MOAServiceImp");
                    if (!headUrl.contains("http://")) {
                        headUrl = "http://" + headUrl;
                    }
                    sw.mark(headUrl+" 下载开始...");
                    ImageUtils.copyStreamToFile((new URL(headUrl)).openStream(),
                            path);
                    sw.logElapsed(headUrl+" 下载完成...");
                    return path;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            path = null;
        }
        return path;
    }

    /**
     * Checks that the file's canonical parent directory is imgDir itself. The dummy child "x"
     * yields imgDir's directory whether or not imgDir ends with a separator, and a userNo such as
     * ../x is rejected.
     */
    private static boolean isInImgDir(File file) throws IOException {
        File base = new File(BaseUtil.imgDir + "x").getAbsoluteFile().getParentFile();
        File parent = file.getAbsoluteFile().getParentFile();
        return base != null && parent != null
                && base.getCanonicalPath().equals(parent.getCanonicalPath());
    }


    /**
     * Loads the app list on a new thread so login does not wait for it.
     */
    private void downloadAppInfoList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAppInfoList();
            }
        }).start();
    }

    /**
     * Fetches the user's app list, stores it with three built-in entries in front, syncs the shown
     * list and broadcasts completion. If the request or decryption throws, it returns the stored
     * list instead and still broadcasts.
     */
    public List<AppInfo> getAppInfoList() {
        AppLogger2.getInstance(MOAApp.getMOAContext())
                .writeLog("trace", "getAppInfoList()/   begin ..........userId = " + UserInfo.getInstance().getUserId());
        JSONObject json = new JSONObject();
        String resp = null;
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "appInfo.do";
            url += "?isNeedCrypt=1";

            json.put("userId", UserInfo.getInstance().getUserId());
            json.put("clientType", 0);
            json.put("token", UserInfo.getInstance().getToken());
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");

            // Up to three posts, stopping at the first non-empty reply.
            for (int i = 0; i < 3; i++) {
                resp = post(url, data);
                if (!TextUtils.isEmpty(resp)) {
                    break;
                }
            }
            resp = AESEncrypt.deCrypt(resp);
            AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("trace", "getAppInfoList()/ response = " + resp);
        } catch (Exception e) {
            e.printStackTrace();
            List<AppInfo> infos = AppInfoDao.getAppListByUser(UserInfo.getInstance().getUserId());
            MOAApp.getMOAContext().sendBroadcast(new Intent("com.talletia.moa.action.APPINFO_DOWNLOAD_COMPLETE"));
            return infos;
        }

        String userId = UserInfo.getInstance().getUserId();
        List<AppInfo> appList = new ArrayList<>();
        // Stored rows are deleted only when a reply came back, and the parsed entries are added
        // before that.
        if (!BaseUtil.isBlankStr(resp)) {
            List<AppInfo> infos = JsonContactParser.parseAppInfos(resp);
            if (infos != null && !infos.isEmpty()) {
                appList.addAll(infos);
            }
            AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("trace", "getAppInfoList()/ before delete db, resp list.size() = " + appList.size());
            AppInfoDao.deleteByUser(userId);
        }

        String strContact = MOAApp.getInstance().getString(R.string.str_app_contact);
        String strTel = MOAApp.getInstance().getString(R.string.str_app_tel);
        String strTelMeet = MOAApp.getInstance().getString(R.string.str_app_tel_meet);

        // The three local entries always take positions 0, 1 and 2, ahead of the server's apps.
        appList.add(0, new AppInfo("local_app_contact", strContact));
        appList.add(1, new AppInfo("local_app_tell", strTel));
        appList.add(2, new AppInfo("local_app_tell_meet", strTelMeet));

        AppInfoDao.saveAppList2(appList, userId);
        AppInfoShowDao.syncShowList(appList, userId);
        MOAApp.getMOAContext().sendBroadcast(new Intent("com.talletia.moa.action.APPINFO_DOWNLOAD_COMPLETE"));

        AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("trace", "getAppInfoList()/   after send broadcast ..........");
        return appList;
    }

    /**
     * Posts the encrypted request body for user details and returns userInfoStr when responseCode
     * is 200. optInt also accepts the text "200". Null means failure.
     */
    public String getFriDetailInfoNew(String token, String body) {
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "getUserInfoList.do?isNeedCrypt=1";
            String str = AESEncrypt.enCrypt(body);
            StringEntity data = new StringEntity(str, "utf-8");

            String resp = post(url, data);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);
            JSONObject json = new JSONObject(resp);
            if (json.optInt("responseCode") == 200) {
                return json.optString("userInfoStr");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up one jid and returns the first parsed contact, or null.
     */
    public ContactsFriendsModel getFriendByJid(String jid) {
        List<String> list = new ArrayList<String>();
        list.add(jid);
        List<ContactsFriendsModel> result = this.getFriendListByJids(list);
        ContactsFriendsModel friend = null;
        if (result != null && result.size() > 0) {
            friend = result.get(0);
        }
        return friend;
    }

    public List<ContactsFriendsModel> getFriendListByJids(String jid) {
        List<String> list = new ArrayList<String>();
        list.add(jid);
        return getFriendListByJids(list);
    }

    /**
     * Fetches details for the jids, up to three attempts, stopping at the first non-empty reply,
     * and returns the parsed contacts or null. getJSONObjectByJids gives null for an empty list,
     * so callers pass at least one jid.
     */
    public List<ContactsFriendsModel> getFriendListByJids(List<String> list) {
        JSONObject object = getJSONObjectByJids(list);
        String token = UserInfo.getInstance().getToken();
        String body = object.toString();
        String result = null;
        for (int i = 0; i < 3; i++) {
            try {
                result = MOAServiceImpl.getInstance()
                        .getFriDetailInfoNew(token, body);
                if (!TextUtils.isEmpty(result)) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        List<ContactsFriendsModel> friends = null;
        if (!TextUtils.isEmpty(result)) {
            friends = JsonContactParser.parseContacts(result);
        }
        return friends;
    }

    /**
     * Wraps the jids in {"userJidArr":[...]}.
     */
    private JSONObject getJSONObjectByJids(List<String> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        for (String jid : list) {
            array.put(jid);
        }
        try {
            object.put("userJidArr", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Sets one user field, named by key, through modifyUserInfo.action. Returns "200" on success
     * and null otherwise.
     */
    public String modifyUserInfoNew(String key, String content) {
        try {
            String url = UserInfo.getInstance().getMoaHessionAddr()
                    + "modifyUserInfo.action";
            JSONObject object = new JSONObject();
            object.put("token", UserInfo.getInstance().getToken());
            object.put("userId", UserInfo.getInstance().getUserId());
            object.put(key, content);

            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);

            object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                return "200";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks or unmarks a frequent contact and returns true only on code 200.
     */
    public boolean markFrequentContactNew(String contactId, String type) {
        try {
            String url = UserInfo.getInstance().getMoaHessionAddr()
                    + "markFrequentContact.action";
            JSONObject object = new JSONObject();
            object.put("userid", UserInfo.getInstance().getUserId());
            object.put("contactId", contactId);
            object.put("type", type);

            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);

            object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the frequent contact ids from param on code 200, trying up to three times. Null
     * means no 200 reply, an exception, or a 200 reply without param.
     */
    public List<String> getFrequentContactNew(String userId) {
        List<String> list = null;
        try {
            String url = UserInfo.getInstance().getMoaHessionAddr()
                    + "getFrequentContact.action";
            JSONObject object = new JSONObject();
            object.put("userId", userId);

            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            String resp = null;
            for (int i = 0; i <= retryTimes; i++) {
                resp = post(url, entity);
                resp = AESEncrypt.deCrypt(resp);
                object = new JSONObject(resp);
                if ("200".equals(object.optString("ResponseCode"))) {
                    JSONArray array = object.optJSONArray("param");
                    if (array == null) {
                        return list;
                    }
                    list = new ArrayList<String>();
                    for (int j = 0; j < array.length(); j++) {
                        if (array.getString(j) != null) {
                            list.add(array.getString(j));
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Asks whether a client update exists. The arguments map onto different field names: clientno
     * goes to userId, clientver to current_ver and currentVer to target_ver.
     */
    public VersionInfo getVersionInfoNew(String clientno, String clientver,
                                         String currentVer, String hasPackage) {
        VersionInfo info = new VersionInfo();
        try {
            String url = UserInfo.getInstance().getMoaHessionAddr()
                    + "getVersionInfo.action";
            JSONObject object = new JSONObject();
            object.put("sysCode", "ixin");
            object.put("clientType", String.valueOf(2));
            object.put("userId", clientno);
            object.put("current_ver", clientver);
            object.put("target_ver", currentVer);
            object.put("hasPackage", hasPackage);

            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, entity);
                resp = AESEncrypt.deCrypt(resp);
                object = new JSONObject(resp);
                if ("200".equals(object.optString("ResponseCode"))) {
                    // Both flags are true only for the exact text "true".
                    if ("true".equals(object.optString("isFouceUpdate"))) {
                        info.setFouceUpdate(true);
                    } else {
                        info.setFouceUpdate(false);
                    }
                    if ("true".equals(object.optString("needUpdate"))) {
                        info.setNeedUpdate(true);
                    } else {
                        info.setNeedUpdate(false);
                    }
                    info.setMemo(object.optString("memo"));
                    info.setPackageMd5(object.optString("packageMd5"));
                    info.setPackageType(object.optString("packageType"));
                    info.setPackageUrl(object.optString("packageUrl"));
                    return info;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a log file's contents and name as JSON, returning true only on code 200.
     */
    public boolean uploadErrorLogNew(String fileName, String file) {
        try {
            String url = UserInfo.getInstance().getMoaHessionAddr()
                    + "uploadErrorLog.action";
            JSONObject object = new JSONObject();
            object.put("fileName", fileName);
            object.put("file", file);

            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);
            object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends a leave-message form and returns true only on code 200.
     */
    public boolean addLeaveMessageNew(LeaveMessageBean bean) {
        try {
            String url = UserInfo.getInstance().getMoaHessionAddr()
                    + "addLeaveMessage.action";
            JSONObject object = new JSONObject();
            object.put("messageTitle", bean.getMessageTitle());
            object.put("messageContent", bean.getMessageContent());
            object.put("userName", bean.getUserName());
            object.put("contact", bean.getContact());
            object.put("email", bean.getEmail());

            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);
            object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Downloads a file's content from param as bytes in the platform's default charset. optString
     * never returns null, so a 200 reply returns on the first pass, with an empty array when param
     * is missing.
     */
    public byte[] downloadFileNew(String name) {
        try {
            String url = UserInfo.getInstance().getMoaHessionAddr()
                    + "downloadFile.action";
            JSONObject object = new JSONObject();
            object.put("downFileName", name);

            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");
            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, entity);
                if (resp == null) {
                    throw new Exception("网络不给力！");
                }

                resp = AESEncrypt.deCrypt(resp);
                object = new JSONObject(resp);
                if (!"200".equals(object.optString("ResponseCode"))) {
                    return null;
                }

                String temp = object.optString("param");
                if (temp != null) {
                    return temp.getBytes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks which of the given user ids are app users. userId and isIxinUser are paired by index
     * into beans, and null is returned when isIxinUser is missing or no 200 reply arrives.
     */
    public List<PrivatePersonBean> getPrivatePersonsNew(String uidsJsonString) {
        List<PrivatePersonBean> list = new ArrayList<PrivatePersonBean>();
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "getPrivatePersons";
            String str = AESEncrypt.enCrypt(uidsJsonString);
            StringEntity entity = new StringEntity(str, "utf-8");

            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, entity);
                resp = AESEncrypt.deCrypt(resp);
                Log.d(TAG, "PrivatePersons:" + resp);
                JSONObject object = new JSONObject(resp);
                if ("200".equals(object.optString("ResponseCode"))) {
                    JSONArray uidArray = object.optJSONArray("userId");
                    JSONArray typeArray = object.optJSONArray("isIxinUser");
                    if (uidsJsonString == null || typeArray == null) {
                        return null;
                    }
                    for (int j = 0; j < uidArray.length(); j++) {
                        PrivatePersonBean bean = new PrivatePersonBean();
                        String uid = uidArray.getString(j);
                        String type = typeArray.getString(j);
                        bean.setUserId(uid);
                        bean.setIsIxinUser(type);
                        list.add(bean);
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends an invite to a mobile number and returns "200" on success or null.
     */
    public String inviteContactorNew(String mobile) {
        try {
            String url = UserInfo.getInstance().getMoaHessionAddr()
                    + "inviteContactor.action";
            JSONObject object = new JSONObject();
            object.put("token", UserInfo.getInstance().getToken());
            object.put("mobile", mobile);
            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);
            object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                return "200";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs setAnualLogControlList on a new thread.
     */
    private void initLogControl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setAnualLogControlList();
            }
        }).start();
    }

    /**
     * Applies the server's log settings for this user. Up to three passes stop early on a non-200
     * code, on settings that are already applied, or after a NOW request starts the log service.
     */
    public void setAnualLogControlList() {
        String url = UserInfo.getInstance().getMoaHttpIm()
                + "getUserLogSet.action";
        try {
            JSONObject json = new JSONObject();
            json.put("userid", UserInfo.getInstance().getPid());
            json.put("terminal_type", "1");
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            int i = 0;
            while (i <= retryTimes) {
                String resp = post(url, data);
                if (resp == null) {
                    throw new Exception("网络不给力！");
                }
                resp = AESEncrypt.deCrypt(resp);
                JSONObject respJson = new JSONObject(resp);
                if (!"200".equals(respJson.optString("returnCode"))) {
                    break;
                }

                String traceId = respJson.optString("log_trace_id");
                // A trace id equal to the stored one with status Y means these settings are
                // already in force, so nothing changes.
                if (traceId.equals(this.shared.getString("log_trace_id", ""))
                        && "Y".equals(respJson.optString("status"))) {
                    break;
                }
                // A point of NOW starts LogProcessService for this trace id and stops without
                // storing the settings.
                if ("NOW".equals(respJson.optString("point"))) {
                    Intent intent = new Intent(MOAApp.getContext(),
                            LogProcessService.class);
                    intent.putExtra("type", "now");
                    intent.putExtra("log_trace_id", traceId);
                    MOAApp.getContext().startService(intent);
                    break;
                }

                // Status Y stores the settings, reschedules the log upload and restarts the logger
                // at the new level. On the next pass the stored id matches, so the loop ends.
                // optString never returns null, so the level check always passes.
                if ("Y".equals(respJson.optString("status"))) {
                    this.editor.putString("userjid", respJson.optString("userjid"));
                    this.editor.putString("log_trace_id", traceId);
                    this.editor.putString("log_level", respJson.optString("log_level"));
                    this.editor.putString("point", respJson.optString("point"));
                    this.editor.putString("interval", respJson.optString("interval"));
                    this.editor.commit();
                    BaseUtil.cancelLogUpload(MOAApp.getContext());
                    BaseUtil.scheduleLogUpload(MOAApp.getContext());
                    if (respJson.optString("log_level") != null) {
                        AppLogger.getInstance(
                                MOAApp.getContext()).stopLogThread();
                        AppLogger.getInstance(
                                MOAApp.getContext()).startLogging(respJson.optString("log_level"));
                    }
                } else {
                    // Any other status cancels the upload, stops logging, clears the log directory
                    // and blanks the stored id and level.
                    BaseUtil.cancelLogUpload(MOAApp.getContext());
                    AppLogger.getInstance(
                            MOAApp.getContext()).stopLogThread();
                    FileUtil.clearDirectory(BaseUtil.getLogDirectory());
                    this.editor.putString("log_trace_id", "");
                    this.editor.putString("log_level", "");
                    this.editor.commit();
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for manual log settings covering the time from the latest log time to now. On code 200
     * the log_trace_content text is passed to XmlUtils.parseLogControl.
     */
    public void setManualLogControlList() {
        String url = UserInfo.getInstance().getMoaHttpIm()
                + "getUserManualLogSet.action";
        // Unlike getCurrentDateStr, "HH" counts hours 0 to 23.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTime = format.format(new Date(System.currentTimeMillis()));
        try {
            JSONObject json = new JSONObject();
            json.put("userid", UserInfo.getInstance().getPid());
            json.put("terminal_type", "1");
            json.put("log_start", BaseUtil.getLatestLogTime());
            json.put("log_end", endTime);
            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");
            String resp = post(url, data);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);
            JSONObject json2 = new JSONObject(resp);
            if ("200".equals(json2.optString("returnCode"))) {
                String uid = json2.optString("userjid");
                String info = json2.optString("log_trace_content");

                XmlUtils.parseLogControl(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the pre-approval flag and returns true only on code 200.
     */
    public boolean modPreApproved(String flag) {
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "usermanager/modPreApproved.action";
            JSONObject object = new JSONObject();
            object.put("token", UserInfo.getInstance().getToken());
            object.put("flag", flag);

            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);

            object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the add-group-member switch and returns true only on code 200.
     */
    public boolean modAddGroupMemberSwitch(String flag) {
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "usermanager/addGroupMemberSwitch.action";
            JSONObject object = new JSONObject();
            object.put("token", UserInfo.getInstance().getToken());
            object.put("addGroupMemberSwitch", flag);

            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);
            object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets whether the user's details are public and returns true only on code 200.
     */
    public boolean setOpenMyDetailInfoStatus(String status) {
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "usermanager/publicUserInfoSwitch.action";
            JSONObject object = new JSONObject();
            object.put("token", UserInfo.getInstance().getToken());
            object.put("publicUserInfoSwitch", status);

            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);
            object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the server to shorten a URL and returns shortURL on returnCode 200, otherwise null.
     */
    public String getShortUrl(String url) {
        String str = null;
        String serviceUrl = UserInfo.getInstance().getMoaHttpIm()
                + "longUrl2ShortUrl.action";
        try {
            JSONObject object = new JSONObject();
            object.put("longURL", url);
            String data = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(data, "utf-8");
            String resp = post(serviceUrl, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);
            JSONObject json = new JSONObject(resp);
            if ("200".equals(json.optString("returnCode"))) {
                str = json.optString("shortURL");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Resolves a short link with one GET on a new client, with redirects off so the Location
     * header can be read. A 302 with Location returns that target, a 302 without it returns null,
     * any other status returns the input unchanged, and an exception returns null.
     */
    public String getLongUrl(String url) {
        String longUrl = url;
        HttpGet get = null;
        HttpResponse resp = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpParams params = new BasicHttpParams();
            params.setParameter("http.protocol.handle-redirects", false);
            HttpConnectionParams.setConnectionTimeout(params, sTimeoutConnection);
            HttpConnectionParams.setSoTimeout(params, sTimeoutSocket);
            ((DefaultHttpClient) client).setParams(params);
            get = new HttpGet(url);
            resp = client.execute(get);
            if (resp != null) {
                int statusCode = resp.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                    if (resp.getFirstHeader("location") != null) {
                        longUrl = resp.getHeaders("location")[0].getValue();
                    } else {
                        longUrl = null;
                    }
                }
                return longUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (get != null) {
                get.abort();
            }
            if (resp != null) {
                try {
                    resp.getEntity().consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns true only when the server answers code 200 with flag "1".
     */
    public boolean checkUserOfPartnerCmpRequireApprove(String adduserJid,
                                                       String addeduserJid) {
        boolean result = false;
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "usermanager/checkUserOfPartnerCmpRequireApprove.action";
            JSONObject object = new JSONObject();
            object.put("token", UserInfo.getInstance().getToken());
            object.put("adduserJid", adduserJid);
            object.put("addeduserJid", addeduserJid);
            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");

            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }

            resp = AESEncrypt.deCrypt(resp);
            object = new JSONObject(resp);
            if ("200".equals(object.optString("ResponseCode"))) {
                if ("1".equals(object.optString("flag"))) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets the user's nickname in a group. This endpoint reports success with returnCode, not
     * ResponseCode.
     */
    public boolean modifyGroupMyNickName(String groupId, String nickName) {
        try {
            String url = UserInfo.getInstance().getMoaHttpImRoom()
                    + "nickNameMod.action";
            JSONObject object = new JSONObject();
            object.put("groupid", groupId);
            object.put("userjid", UserInfo.getInstance().getJid());
            object.put("nickname", nickName);
            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");
            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);
            object = new JSONObject(resp);
            if ("200".equals(object.optString("returnCode"))) {
                return (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the group's no-disturb flag for the user and returns true on returnCode 200.
     */
    public boolean changeGroupMsgNoDisturb(String groupId, String disturbFlag) {
        try {
            String url = UserInfo.getInstance().getMoaHttpImRoom()
                    + "disturbMod.action";
            JSONObject object = new JSONObject();
            object.put("groupid", groupId);
            object.put("userjid", UserInfo.getInstance().getJid());
            object.put("disturb_flag", disturbFlag);
            String str = AESEncrypt.enCrypt(object.toString());
            StringEntity entity = new StringEntity(str, "utf-8");
            String resp = post(url, entity);
            if (resp == null) {
                throw new Exception("网络不给力！");
            }
            resp = AESEncrypt.deCrypt(resp);
            object = new JSONObject(resp);
            if ("200".equals(object.optString("returnCode"))) {
                return (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks for the chat server address as host:port and stores both parts on success, so
     * "hostA:5222" sets the domain hostA and the port 5222.
     */
    public String getXmppServerAgain() {
        try {
            String url = UserInfo.getInstance().getMoaHttpIm()
                    + "XmppServerIssued.action";

            JSONObject json = new JSONObject();
            json.put("token", UserInfo.getInstance().getToken());

            String str = AESEncrypt.enCrypt(json.toString());
            StringEntity data = new StringEntity(str, "utf-8");

            for (int i = 0; i <= retryTimes; i++) {
                String resp = post(url, data);
                if (resp == null) {
                    throw new Exception("网络不给力！");
                }
                resp = AESEncrypt.deCrypt(resp);
                json = new JSONObject(resp);
                if ("200".equals(json.optString("returnCode"))) {
                    String resultString = json.optString("XmppServer");
                    // A 200 reply without a colon does not stop the loop, so the request is
                    // repeated until the attempts run out.
                    if (resultString != null && resultString.contains(":")) {
                        UserInfo.getInstance().setXmppDomain(resultString.split(":")[0]);
                        UserInfo.getInstance().setXmppPort(resultString.split(":")[1]);
                        return resultString;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no address is obtained, the stored IP and port are returned instead.
        return (UserInfo.getInstance().getXmppIP()+":"+UserInfo.getInstance().getXmppPort());
    }
}
