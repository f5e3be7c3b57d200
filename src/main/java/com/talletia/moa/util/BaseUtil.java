/*
 * Gathers static helpers for a chat and office app. They cover server URLs and local storage
 * folders, emoji tables, date and phone-number formatting, network checks, call control, chat
 * notifications, link and emoji spans, cached downloads, a phone-location lookup over a binary
 * data file, chat backgrounds, a block list and log-upload scheduling. Loading the class runs a
 * static block that fills the lookup maps, creates the storage folders and opens the block-list
 * preferences through MOAApp, so the application context must exist before BaseUtil is first
 * touched. State shared across calls lives in static fields: notification counters and sender
 * lists persist until cancelChatNotification, the chat background until clearChatBackground, and
 * the log alarm objects once ensureLogAlarm has made them. The phone lookup needs
 * copyMpDataFromAssets to have run before lookupPhoneLocation reads the file through readVarInt
 * and binarySearchPhoneIndex.
 */
package com.talletia.moa.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.activity.ChattingActivity;
import com.talletia.moa.activity.GroupChattingActivity;
import com.talletia.moa.activity.MOAMainActivty;
import com.talletia.moa.activity.PMsgDetailActivity;
import com.talletia.moa.activity.PUserChatingActivity;
import com.talletia.moa.config.ServerConfig;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.MeetMember;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.receiver.AutoAccpetBroadCastReceiver;
import com.talletia.moa.service.LogProcessService;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.task.FriendDataTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static. The counters, lists and caches below are shared by every caller in the
 * process, so a change made by one screen is seen by the others.
 */
public class BaseUtil {
	public static Message message;
	public static String ixinServiceName = "i信客服";
	public static String businessServiceName = "商旅客服";
	public static String teamName = "ixin_team";
	public static String customerName = "bee2c_customer";
	public static String siteUrl = ServerConfig.SITE_URL;
	public static String serverUrl = ServerConfig.SERVER_URL;
	/**
	 * The derived URLs are concatenated once, when the class loads. Assigning serverUrl or siteUrl
	 * later does not change bmsUrl, imUrl or the service URLs built from them.
	 */
	public static String bmsUrl = serverUrl + "/BMS/";
	public static String imUrl = siteUrl + "/IM/";
	public static String uploadPath = "fileupload/upload/";
	public static String uploadDir = "upload";	
	public static String bmsServiceUrl = bmsUrl + "BMSService";
	
	/**
	 * saveBytesToFile strips this prefix plus "/" from the paths it is given, so a server path
	 * passed there becomes a relative local name.
	 */
	public static String moaServiceUrl = bmsUrl + "MOAService";	
	public static String wsdlUrl = ServerConfig.SITE_URL + "/services/BmsService?wsdl";
	
	/**
	 * Every folder below is built from rootDir once, at class load, and the static block creates
	 * each one that is missing. filesDir is the exception: it is declared here but the block never
	 * creates it.
	 */
	public static String rootDir = PathSelect.getRootPath();
	public static final String mpdbDir = rootDir + "mpdb/";
	public static final String recorderDir = rootDir + "recorder/";
	public static final String imgDir = rootDir + "img/";
	public static final String filesDir = rootDir + "files/";
	public static final String webcacheDir =  rootDir + "webcache/";
	public static final String apkUpdateDir = rootDir + "apkupdate/";
	public static final String imgTempFile = imgDir + "MOA_IMG_TEMP.a";

	/**
	 * Maps a dial character to a code: each digit maps to its own value, "*" to 10 and "#" to 11.
	 */
	public static final HashMap<String, Integer> dialKeyCodes = new HashMap<String, Integer>();
	/**
	 * Keyed by application codes such as "MAIL" or "PHONE". Looking up a code that is not listed
	 * returns null, so callers must not unbox the result blindly.
	 */
	public static final HashMap<String, Integer> appIconResIds = new HashMap<String, Integer>();
	/**
	 * Filled in the static block by pairing faceNames[i] with faceResIds[i]. replaceEmojiSpans
	 * turns only the bracketed tokens found here into images.
	 */
	public static final HashMap<String, Integer> faceNameToResId = new HashMap<String, Integer>();
	
	/**
	 * Holds 68 entries, index-aligned with faceNames. The selector drawable sits at indices 23, 47
	 * and 67, the same positions as the three "[删除]" names. Inserting or removing an entry here
	 * without the same change in faceNames breaks the pairing; unequal lengths leave
	 * faceNameToResId empty.
	 */
	public static final int[] faceResIds = new int[]{
		R.drawable.e0,R.drawable.e1,R.drawable.e2,R.drawable.e3,R.drawable.e4,R.drawable.e5,
		R.drawable.e6,R.drawable.e7,R.drawable.e8,R.drawable.e9,R.drawable.e10,R.drawable.e11,
		R.drawable.e12,R.drawable.e13,R.drawable.e14,R.drawable.e15,R.drawable.e16,R.drawable.e17,
		R.drawable.e18,R.drawable.e19,R.drawable.e20,R.drawable.e21,R.drawable.e22,R.drawable.bg_facechat_selector,
		R.drawable.e23,R.drawable.e24,R.drawable.e25,R.drawable.e26,R.drawable.e27,R.drawable.e28,
		R.drawable.e29,R.drawable.e30,R.drawable.e31,R.drawable.e32,R.drawable.e33,R.drawable.e34,
		R.drawable.e35,R.drawable.e36,R.drawable.e37,R.drawable.e38,R.drawable.e39,R.drawable.e40,
		R.drawable.e41,R.drawable.e42,R.drawable.e43,R.drawable.e44,R.drawable.e45,R.drawable.bg_facechat_selector,
		R.drawable.e46,R.drawable.e47,R.drawable.e48,R.drawable.e49,R.drawable.e50,R.drawable.e51,
		R.drawable.e52,R.drawable.e53,R.drawable.e54,R.drawable.e55,R.drawable.e56,R.drawable.e57,
		R.drawable.e58,R.drawable.e59,R.drawable.e60,R.drawable.e61,R.drawable.e62,R.drawable.e63,
		R.drawable.e64,R.drawable.bg_facechat_selector
	};
	/**
	 * Also 68 entries. "[删除]" appears three times, but all three pair with the same selector id,
	 * so faceNameToResId ends up with 66 distinct keys.
	 */
	public static final String[] faceNames = new String[]{"[微笑]","[调皮]","[害羞]","[偷笑]","[大笑]","[献花]","[傻笑]",
	"[安慰]","[胜利]","[陶醉]","[中意]","[思考]","[左撇嘴]","[嗨唱]","[鼓励]","[加油]","[可爱]","[没钱]","[抱抱]","[招呼]","[生气]",
	"[疑问]","[美梦]","[删除]","[犯晕]","[愤怒]","[右撇嘴]","[等待]","[投降]","[侮辱]","[鄙视]","[傲慢]","[质疑]","[真棒]","[恭喜]",
	"[握手]","[OK]","[叹气]","[研究]","[骄傲]","[哈欠]","[大哭]","[再见]","[住口]","[惊呆]","[无奈]","[亲亲]","[删除]","[炸弹]","[窃喜]",
	"[猪头]","[礼物]","[蛋糕]","[香吻]","[心碎]","[红心]","[凋谢]","[鲜花]","[月亮]","[太阳]","[闪电]","[彩虹]","[咖啡]","[西瓜]","[米饭]",
	"[菜刀]","[恐惧]","[删除]"};
	
	public static final int[] faceResIdsSmall = new int[] { R.drawable.face1, R.drawable.face2, R.drawable.face3 };

	public static final int[] bgMsgResIds = new int[] {
			R.drawable.bg_msg1, R.drawable.bg_msg2, R.drawable.bg_msg3,
			R.drawable.bg_msg4, };

	/**
	 * Both bubble arrays list four variants in the same order, so one index picks the matching
	 * selector and normal drawable.
	 */
	public static final int[] chatBgRightSelectorIds = new int[] { R.drawable.bg_chatting_msg_right1_selector,
			R.drawable.bg_chatting_msg_right_selector, R.drawable.bg_chatting_msg_right3_selector,
			R.drawable.bg_chatting_msg_right4_selector, };

	public static final int[] chatBgRightNormalIds = new int[] { R.drawable.bg_chatting_msg_right1_n,
			R.drawable.bg_chatting_msg_right_n, R.drawable.bg_chatting_msg_right3_n,
			R.drawable.bg_chatting_msg_right4_n, };

	/**
	 * Time of the last sound or vibration alert. showChatNotification allows a new alert only when
	 * at least 2000 ms have passed since then.
	 */
	static long lastNotifyTime = 0;

	/**
	 * Cleared by the first showChatNotification call made with updateAudio set. That call leaves
	 * defaults untouched; later updateAudio calls get lights only.
	 */
	public static boolean firstNotify = true;

	/**
	 * These three lists gather the distinct sender JIDs, names and ticker texts seen since the
	 * last cancelChatNotification. Empty JIDs and tickers, and the name "offlineNotify", are never
	 * added.
	 */
	private static List<String> notifyJids = new ArrayList<String>();
	private static List<String> notifyNames = new ArrayList<String>();
	private static int unreadCount = 0;

	/**
	 * Copy of unreadCount taken on each notification while the count is non-zero.
	 * cancelChatNotification does not reset it, so it keeps the old value until the next counted
	 * message.
	 */
	private static int unreadCountLast = 0;
	/**
	 * Snapshots of the gathered lists. They are replaced only when the source list is non-empty,
	 * so after a cancel they still hold the previous senders until a new one arrives.
	 */
	private static List<String> notifyNameList = new ArrayList<String>();
	private static List<String> notifyJidList = new ArrayList<String>();

	private static List<String> notifyTickers = new ArrayList<String>();
	private static List<String> notifyTickerList = new ArrayList<String>();
	/**
	 * Built lazily by getChatBackground and reused until clearChatBackground recycles it.
	 */
	private static Drawable chatBackground = null;
	/**
	 * Values are soft references, so the garbage collector may clear any entry under memory
	 * pressure. recycleCachedDrawables skips the entries that are already gone.
	 */
	private static Map<String, SoftReference<Drawable>> drawableCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * new Handler() binds to the Looper of the thread that first loads BaseUtil, so that thread
	 * must have a Looper.
	 */
	private static Handler uiHandler = new Handler();
	/**
	 * Opened in the static block. The block-list methods store each blocked JID as both key and
	 * value.
	 */
	private static SharedPreferences blockPrefs;
	static {
		dialKeyCodes.put("1", 1);
		dialKeyCodes.put("2", 2);
		dialKeyCodes.put("3", 3);
		dialKeyCodes.put("4", 4);
		dialKeyCodes.put("5", 5);
		dialKeyCodes.put("6", 6);
		dialKeyCodes.put("7", 7);
		dialKeyCodes.put("8", 8);
		dialKeyCodes.put("9", 9);
		dialKeyCodes.put("0", 0);
		dialKeyCodes.put("#", 11);
		dialKeyCodes.put("*", 10);

		appIconResIds.put("ETC", R.drawable.icon_app_etc);
		appIconResIds.put("CONTACTS", R.drawable.icon_app_contact);
		appIconResIds.put("MAIL", R.drawable.icon_app_mail);
		appIconResIds.put("APPROVING", R.drawable.icon_app_approval);
		appIconResIds.put("TELMEETING", R.drawable.icon_app_meet);
		appIconResIds.put("EWBO", R.drawable.icon_app_weibo);
		appIconResIds.put("PHONE", R.drawable.icon_app_call);

		// The pairing runs only when the two arrays have equal length. A mismatch silently leaves
		// faceNameToResId empty, and no emoji is then rendered.
		if (faceNames.length == faceResIds.length) {
			for (int i = 0; i < faceNames.length; i++) {
				faceNameToResId.put(faceNames[i], faceResIds[i]);
			}
		}
		
		// mkdirs also creates any missing parent folders. Its result is ignored, so a folder that
		// cannot be created only shows up later as a failed file write.
		File rootDirFile = new File(rootDir);
		if(!rootDirFile.exists()) {
    		rootDirFile.mkdirs();
    	}
		File mpdbDirFile = new File(mpdbDir);
    	if(!mpdbDirFile.exists()) {
    		mpdbDirFile.mkdirs();
    	}
    	File recorderDirFile = new File(recorderDir);
    	if(!recorderDirFile.exists()) {
    		recorderDirFile.mkdirs();
    	}
    	File imgDirFile = new File(imgDir);
    	if(!imgDirFile.exists()) {
    		imgDirFile.mkdirs();
    	}
    	
    	File apkUpdateDirFile = new File(apkUpdateDir);
    	if(!apkUpdateDirFile.exists()){
    		apkUpdateDirFile.mkdirs();
    	}
    	
    	File webcache = new File(webcacheDir);
    	if(!webcache.exists()){
    		webcache.mkdirs();
    	}
		// The preferences are opened through MOAApp's context, so loading this class before the
		// application object exists fails here.
		blockPrefs = MOAApp.getMOAContext().getSharedPreferences("moa_block_share", Context.MODE_PRIVATE);
	}

	/**
	 * The "null" test uses String.equals, which is true only when str is a String holding "null".
	 * A StringBuilder containing "null" is therefore not treated as empty.
	 */
	public static boolean isEmptyStr(CharSequence str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	/**
	 * Adds 0.5 before truncating, so the result is rounded to the nearest pixel. For example, 35
	 * dip at density 1.5 gives 52.5 + 0.5 = 53. With no context, the dip value is just truncated.
	 */
	public static int dipToPx(Context ctx, float dip) {
		if (ctx != null) {
			final float scale = ctx.getResources().getDisplayMetrics().density;
			return (int) (dip * scale + 0.5f);
		}
		return (int) dip;
	}

	/**
	 * Same rounding as dipToPx, but it always reads the density from MOAApp's context, so it needs
	 * no caller context.
	 */
	public static int dipToPxCurrent(float dip) {
		final float scale = MOAApp.getContext().getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	// 设置软键盘调整
	@SuppressLint("InlinedApi")
	public static final void setSoftInputAdjust(final Activity activity, boolean adjust) {
		// Passing false selects resize mode, so the window shrinks above the keyboard. Passing
		// true selects nothing mode, which leaves the layout where it is.
		if (!adjust) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}
	}

	// 隐藏软键盘
	public static final void hideSoftInput(final Context activity, View v) {
		// Needs a view that is attached to a window. hideSoftInputFromWindow works through that
		// view's window token.
		final InputMethodManager oInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		oInputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static String formatDuration(final int duration) {
		// Hours are not wrapped at 24. For example, 3725 s gives 3725/3600 = 1, 3725/60 % 60 = 2
		// and 3725 % 60 = 5, so the result is "01:02:05"; 90000 s gives "25:00:00".
		return String.format("%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60);
	}

	public static String formatTime(final long time) {
		// A new SimpleDateFormat is made on each call because the class is not thread-safe, and it
		// formats in the device's default time zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(time));
	}

	/**
	 * Works by text replacement. For a time on today's date the "MM-dd" part is removed, leaving "
	 * HH:mm" with a leading space. For yesterday's date it becomes "昨天 HH:mm". Other days keep
	 * "MM-dd HH:mm". The year is ignored, so the same month and day in another year also counts as
	 * today.
	 */
	public static String formatRelativeDate(final long time) {
		final String today = new SimpleDateFormat("MM-dd").format(new Date());
		String d = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).replace(today, "");
		d = d.replace(new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() - 86400000)), "昨天");
		return d;
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss". On a ParseException it returns the current time, whereas
	 * parseTimestamp returns 0 and parseDateTimeChecked throws.
	 */
	public static long parseDateTime(final String dateTime) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long ts;
		try {
			ts = sdf.parse(dateTime).getTime();
		} catch (final ParseException e) {
			e.printStackTrace();
			ts = System.currentTimeMillis();
		}
		return ts;
	}

	public static String currentDateTime() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(System.currentTimeMillis());
	}

	public static String formatDateShort(final long time) {
		// Today's date is removed, giving " HH:mm", and yesterday's is replaced with "昨天". Only
		// older dates still contain "-"; for those the split keeps just "yyyy-MM-dd" and drops the
		// time.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String d = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).replace(today, "");
		d = d.replace(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000)), "昨天");
		return d.indexOf("-") != -1 ? d.split(" ")[0] : d;
	}
	
	public static String formatDateSlash(final long time) {
		// Only today's date is replaced, giving "今天 HH:mm". Every other time keeps its full
		// "yyyy/MM/dd HH:mm".
		final String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		final String d = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(time)).replace(today, "今天");
		return d;
	}
	
	public static String formatDateWithRelative(final long time) {
		// Date only, with no time. Today's date becomes "今天" and yesterday's becomes "昨天".
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		String d = new SimpleDateFormat("yyyy/MM/dd").format(new Date(time)).replace(today, "今天");
		d = d.replace(new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 86400000)), "昨天");
		return d;
	}

	/**
	 * Matches by substring. An empty keyword is contained in every name, so it makes the result
	 * true.
	 */
	public static boolean containsAny(String[] keywords, String name) {
		if (keywords != null && name != null) {
			for (final String keyword : keywords) {
				if (name.contains(keyword)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each array element must have "name" and "telnum" fields. If a JSONException occurs, the
	 * members already parsed are kept, so malformed input can return a partial list instead of an
	 * empty one.
	 */
	public static List<MeetMember> parseMeetMembers(String meetMembers) {
		List<MeetMember> members = new ArrayList<MeetMember>();
		if (!isBlankStr(meetMembers)) {
			try {
				JSONArray ja = new JSONArray(meetMembers);
				JSONObject jo;
				for (int i = 0; i < ja.length(); i++) {
					jo = ja.getJSONObject(i);
					members.add(new MeetMember(jo.getString("name"), jo.getString("telnum")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return members;
	}
	
	/**
	 * Reports whether an active network exists and is available. It does not check whether that
	 * network is actually connected.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		if (context != null) {
			final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni == null ? false : ni.isAvailable();
		}
		return false;
	}

	/**
	 * Mobile网络是否可用
	 */
	public static boolean isMobileDataAllowed(final Context context) {
		// Non-Wi-Fi networks whose subtype is not EDGE, CDMA or GPRS return true without any
		// connection check. Only Wi-Fi is tested with isConnected.
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		boolean flag = true;
		// 1.用户设置了不用于后台数据
		if (ni == null || !cm.getBackgroundDataSetting()) {
			flag = false;
		} else {
			// 2.手机上网络可用
			final int netType = ni.getType(); // 获得网络类型
			final int subType = ni.getSubtype(); // 获得网络类型的子类型
			// 2.1 以wifi方式连接，切可用
			if (netType == ConnectivityManager.TYPE_WIFI) {
				flag = ni.isConnected();
			} else if (subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_GPRS) {
				// 2.2 经GPRS,EDGE,CDMA之类的方式连接不可用
				flag = false;
			} else {
				// 2.3 其它方式（如UMTS，HSDPA，EVDO等）为，可用
				flag = true;
			}

		}
		return flag;
	}
	/**
	 * True whenever the active network's type is Wi-Fi, even if it is not yet connected. Any
	 * exception, such as one from a null context, yields false.
	 */
	public static boolean isWifiConnected(final Context context){
		ConnectivityManager cm;
		NetworkInfo ni;
		try {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
			    return true;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	    return false;
	}
	/**
	 * Looks up the telephony binder through the hidden ServiceManager.getService by reflection,
	 * then wraps it with ITelephony.Stub and calls endCall on it reflectively. Any failure along
	 * that chain is only logged.
	 */
	public static void endCall() {
		try {
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getService = serviceManagerClass.getMethod("getService", String.class);

			Object phoneService = getService.invoke(null, Context.TELEPHONY_SERVICE);
			ITelephony phone = ITelephony.Stub.asInterface((IBinder) phoneService);
			phone.getClass().getMethod("endCall").invoke(phone);
		} catch (Exception e) {
			Log.e("hangupCall", e.toString());
		}
	}
	
	/**
	 * Runs only while AutoAccpetBroadCastReceiver holds an incoming number. It sends, in order, a
	 * headset plug with state 1, a headset-hook key down, the matching key up, and an unplug with
	 * state 0, all limited to registered receivers and the CALL_PRIVILEGED permission. Being
	 * synchronized keeps two callers from interleaving these four broadcasts. Every exception is
	 * swallowed.
	 */
	public static synchronized void simulateAnswerKey(final Context context){
		try {
			if(!BaseUtil.isBlankStr(AutoAccpetBroadCastReceiver.incomingTelnum)){
				Intent headSetIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				headSetIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetIntent.putExtra("state", 1);
				headSetIntent.putExtra("microphone",1);
				headSetIntent.putExtra("name", "Headset");
				context.sendOrderedBroadcast(headSetIntent, "android.permission.CALL_PRIVILEGED");
				
				Intent btnDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
				btnDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_HEADSETHOOK));
				context.sendOrderedBroadcast(btnDown, "android.permission.CALL_PRIVILEGED");
				
				Intent btnUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
				btnUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_HEADSETHOOK));
				context.sendOrderedBroadcast(btnUp,"android.permission.CALL_PRIVILEGED");
				
				headSetIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				headSetIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headSetIntent.putExtra("state", 0);
				headSetIntent.putExtra("microphone",1);
				headSetIntent.putExtra("name", "Headset");
				context.sendOrderedBroadcast(headSetIntent, "android.permission.CALL_PRIVILEGED");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 聊天通知
	 */
	public static void showChatNotification(final Context context, final String name, final String tickerStr, final String jid, final Intent intent,
			final boolean updateAudio) {
		// Does nothing unless MOAApp reports isOpenAll. unreadCount goes up once per call, except
		// for the name "offlineNotify" or an empty JID. For example, two messages from JID A and
		// then one from JID B leave the lists holding [A, B] and the count at 3, so the
		// notification opens the main activity and shows the two-sender, three-message text.
		if (MOAApp.getMOAContext().isOpenAll()) {
			if (!"offlineNotify".equals(name)) {
				if (!"".equals(jid)) {
					unreadCount++;
				}
			}

			if (!notifyNames.contains(name)) {
				if (!"offlineNotify".equals(name)) {
					notifyNames.add(name);// 发送人姓名
				}
			}
			if (!notifyJids.contains(jid)) {
				if (!"".equals(jid)) {
					notifyJids.add(jid);// 发送人JID
				}
			}

			if (!notifyTickers.contains(tickerStr)) {
				if (!"".equals(tickerStr)) {
					notifyTickers.add(tickerStr);
				}
			}
			// The copy is taken only while the count is non-zero, so an offline-only call never
			// overwrites the last real count with zero.
			if (unreadCount != 0) {
				unreadCountLast = 0;
				unreadCountLast = unreadCount;
			}

			if (notifyNames.size() != 0) {
				notifyNameList.clear();
				notifyNameList.addAll(notifyNames);
			}

			if (notifyJids.size() != 0) {
				notifyJidList.clear();
				notifyJidList.addAll(notifyJids);
			}

			if (notifyTickers.size() != 0) {
				notifyTickerList.clear();
				notifyTickerList.addAll(notifyTickers);
			}

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification myNotification = new Notification();

			myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			myNotification.icon = R.drawable.ic_notification;
			myNotification.tickerText = tickerStr;
			// The sound and vibration choice is made only for ordinary messages, and at most once
			// per 2000 ms. lastNotifyTime moves even when both settings are off, which still
			// restarts the window.
			if (!updateAudio) {
				if (System.currentTimeMillis() - lastNotifyTime >= 2000) {
					if (MOAApp.getMOAContext().isOpenAudio() && MOAApp.getMOAContext().isOpenShack()) {
						// 打开声音和震动
						myNotification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
					} else if (MOAApp.getMOAContext().isOpenAudio()) {
						// 打开声音
						myNotification.defaults = Notification.DEFAULT_SOUND;

					} else if (MOAApp.getMOAContext().isOpenShack()) {
						// 打开震动
						myNotification.defaults = Notification.DEFAULT_VIBRATE;
					}
					lastNotifyTime = System.currentTimeMillis();
				}
			}

				// The first updateAudio call leaves defaults at zero, with no alert at all. Each
				// later one turns on lights only, so these refreshes never sound or vibrate.
				if (updateAudio && firstNotify) {
					firstNotify = false;
				} else if (updateAudio) {
					myNotification.defaults = Notification.DEFAULT_LIGHTS;
				}
				PendingIntent contentIntent;
				// No notification is posted until at least one non-empty JID has been gathered, so
				// offline-only calls stay silent at first.
				if (notifyJidList.size() != 0) {
					// With several senders the tap opens the main activity. With one sender the
					// JID chooses the screen: "publicaccount" or "imas" anywhere in it means the
					// public-account chat, a "group" prefix means group chat, and anything else
					// means the one-to-one chat.
					if (notifyJidList.size() > 1) {
						intent.setClass(context, MOAMainActivty.class);
					} else {
						if (notifyJidList.get(0).contains("publicaccount") || notifyJidList.get(0).contains("imas")) {
							intent.setClass(context, PUserChatingActivity.class);
						} else if (notifyJidList.get(0).startsWith("group")) {
							intent.setClass(context, GroupChattingActivity.class);
						} else {
							intent.setClass(context, ChattingActivity.class);
						}
						intent.putExtra("jid", notifyJidList.get(0));
						intent.putExtra("name", notifyNameList.get(0));
					}

					// NEW_TASK is required because the context may not be an activity. CLEAR_TOP
					// brings an existing chat screen to the front instead of stacking a copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					// 标题和内容
					Resources rsc = MOAApp.getMOAContext().getResources();
					String contentTitle = rsc.getString(R.string.ixin_text);
					// Several senders give a summary of the sender count and unread count. One
					// sender with more than one unread message gives that count under the sender's
					// name. A single message shows the first gathered name and ticker.
					if (notifyNameList.size() > 1) {
						myNotification.setLatestEventInfo(context, contentTitle,
								rsc.getString(R.string.str_notify_msg, notifyNameList.size(), unreadCountLast), contentIntent);
					} else if (unreadCountLast > 1) {
						if (!"offlineNotify".equals(name)) {
							myNotification.setLatestEventInfo(context, name, rsc.getString(R.string.str_notify_msg_1, unreadCountLast), contentIntent);
						} else {
							myNotification.setLatestEventInfo(context, notifyNameList.get(0), rsc.getString(R.string.str_notify_msg_1, unreadCountLast),
									contentIntent);
						}

					} else {
						myNotification.setLatestEventInfo(context, notifyNameList.get(0), notifyTickerList.get(0), contentIntent);
					}

					// ID 1 is shared with cancelChatNotification, so each call replaces the
					// previous chat notification instead of adding another.
					notificationManager.notify(1, myNotification);
				}
		}
	}

	
	/**
	 * Resets the gathered senders and the count, and removes notification 1. The snapshot lists,
	 * unreadCountLast, firstNotify and lastNotifyTime are left as they are.
	 */
	public static void cancelChatNotification(final Context context) {
		notifyJids.clear();
		notifyNames.clear();
		notifyTickers.clear();
		unreadCount = 0;
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1);
	}
	
	/**
	 * 汉字转为首字母大写的拼音，其余字符保留原样
	 */
	public static String toPinyinInitials(final String str) {
		// Each character in U+4E00 to U+9FA5 is replaced by its first full pinyin reading,
		// lowercase, without tone, with ü written as v, and with the first letter made uppercase.
		// For example, "张三" becomes "ZhangSan". Characters without a reading are dropped. If
		// pinyin4j throws, the text converted so far is returned.
		if (isBlankStr(str)) {
			return "";
		}
		StringBuilder convert = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		char[] chars = str.trim().toCharArray();
		try {
			for (int i = 0; i < chars.length; i++) {
				if (java.lang.Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
					String[] s = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
					if (s == null || isBlankStr(s[0])) {
						continue;
					}
					StringBuffer sb = new StringBuffer(s[0]);
					sb.setCharAt(0, java.lang.Character.toUpperCase(s[0].charAt(0)));
					convert.append(sb);
				} else
					convert.append(java.lang.Character.toString(chars[i]));
			}
		} catch (Exception e) {
			Log.e("xx", e.toString());
		}
		return convert.toString();
	}
	
	public static SpannableString linkifyText(String msg, Context ctx){
		if (!TextUtils.isEmpty(msg)){
			SpannableString content = new SpannableString(msg);
			String urlReg = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr|hk|cc|us|tv|ac|edu|gov|mil|org|biz|info|pro|coop|aero|asia|int|idv|travel|tel)[^\u4e00-\u9fa5\\s]*";
	        Pattern pattern = Pattern.compile(urlReg);
	        Matcher matcher = pattern.matcher(content.toString());
	        
	        while(matcher.find()){
	        	System.out.println(matcher.group(0));
	            String url = matcher.group(0);
	            URLSpan urlSpan = null;
	            
	            if(url.contains("http://")||url.contains("https://")||url.contains("ftp://")){
	            	urlSpan = new RecvUrlSpan(url, ctx, url);
	            }else{
	            	String tmp = "http://"+url;
	            	urlSpan = new RecvUrlSpan(tmp, ctx, tmp);//将www.这种形式的url强制为http://www.,保证能够正常跳转
	            }
	            
	            content.setSpan(urlSpan, msg.indexOf(url), msg.indexOf(url)+url.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	        }
	        
	        // The digits pattern is anchored at both ends without MULTILINE, so it matches only
	        // when the whole message is digits. The landline pattern then finds forms such as
	        // 0xx-xxxxxxx. Neither kind is wrapped in messages shorter than five characters.
	        final Pattern patternPhone = Pattern.compile("^[0-9]*$");    
	        final Matcher matcherPhone = patternPhone.matcher(content);

	        final Pattern patternTel = Pattern.compile("0\\d{2}-\\d{7,8}|(0\\d{3}-\\d{7,8})");
	        final Matcher matcherTel = patternTel.matcher(content);
	        
	        // Each pass tries the whole-digits matcher first and the landline matcher second. The
	        // loop ends once both have no further match.
	        while(true){
	        	String stringPhone;
	        	if(matcherPhone.find()){
	        		stringPhone = matcherPhone.group();
	        	}else if(matcherTel.find()){
	        		stringPhone = matcherTel.group();
	        	}else break;
	        	if(msg.length() >= 5){
	        		setPhoneSpan(stringPhone, msg, content, ctx);//手机
	        	}
	        }
			// Emoji replacement runs last, on the same spannable, at a 35 dip base size. Passing
			// no TextView means the width check in replaceEmojiSpans never truncates.
			return replaceEmojiSpans(ctx, null, content, BaseUtil.dipToPx(ctx, 35f));
		}
		return new SpannableString("");
	}
	
	/**
	 * 添加电话span
	 * */
	private static void setPhoneSpan(String stringPhone, String msg, SpannableString content, Context ctx){
		// Like the URL spans, this span covers only the first occurrence of the number in msg.
		PhoneClickSpan span = new PhoneClickSpan(ctx, stringPhone);
		content.setSpan(span, msg.indexOf(stringPhone), msg.indexOf(stringPhone)+stringPhone.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	}
	
	/**
	 * 指定文本转化为能响应点击事件的链接型。
	 */
	static class RecvUrlSpan extends URLSpan{
		private String href;
		private Context context;
		public RecvUrlSpan(String url, Context ctx, String aString) {
			super(url);
			href = url;
			context = ctx;
		}
		
		 @Override
		public void onClick(View widget) {
				if(href.startsWith("mms")) {
					
				}else if(href.indexOf("imms://open")!=-1) {
					Intent intent = new Intent(context, MOAMainActivty.class);	
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					context.startActivity(intent);
				}else if(href.indexOf("pmsg?link") != -1){
					openPMsgDetail(context, href);
				}else if(href.startsWith("imms://sendmessage?jid")) {
					Uri uri = Uri.parse(href);
					String phone = uri.getQueryParameter("text");
					Intent sendSMSIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
					sendSMSIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(sendSMSIntent);
				}else {
					if ((href.startsWith("http://www.")&& href.endsWith(".apk"))
							|| (href.startsWith("https://www.") && href.endsWith(".apk")))
					{
						try {
							String url = href;
							if (url.startsWith("http://www.")) {
								url = href.substring(7);
							} else if (url.startsWith("https://www.")) {
								url = href.substring(8);
							}

							url = "http://www."
									+ mobileUrlEncoder(url.substring(4));
							Intent openBrowser = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							openBrowser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							context.startActivity(openBrowser);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						Intent openBrowser = new Intent(Intent.ACTION_VIEW,Uri.parse(href));
						openBrowser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(openBrowser);
					}
				}
		}

		/**
		 * Splits at the last "?". The whole query is encoded as one value, so "=" and "&" become
		 * %3D and %26, and the last path segment is encoded as well, so a space becomes "+". The
		 * head up to the last "/" is kept as it is. A trailing "?" is kept with an empty query. On
		 * any exception the input is returned unchanged.
		 */
		private String mobileUrlEncoder(String urlStr) {
			String afterStr =urlStr;
			try {
				int questionIndex = urlStr.lastIndexOf("?");
				String href = urlStr;
				String endUrl = "";
				String endEncodeUrl = "";
				if (questionIndex != -1 && questionIndex != urlStr.length() - 1) {
					href = urlStr.substring(0, questionIndex);
					endUrl = urlStr.substring(questionIndex + 1, urlStr.length());
					endEncodeUrl = URLEncoder.encode(endUrl, "utf8");
				} else if (questionIndex == -1) {
					href = urlStr;
				} else {
					href = urlStr.substring(0, questionIndex);
				}

				String text = href;
				while (text.indexOf("/") != -1) {
					int index = text.indexOf("/");
					text = text.substring(index + 1, text.length());
				}

				String encodeText = URLEncoder.encode(text, "utf8");
				String head = href.substring(0, href.lastIndexOf("/") + 1);
				
				if(questionIndex == -1){
					afterStr = head + encodeText;
				}else{
					afterStr = head + encodeText + "?" + endEncodeUrl;
				}				
			} catch (Exception e) { 
				e.printStackTrace();
				return afterStr; 
			}
			return afterStr;
		}
		  
	      @Override
	      public void updateDrawState(TextPaint ds) {
	    	  ds.setColor(Color.parseColor("#005FFF"));//超链接颜色
	    	  // A transparent background removes the default highlight behind the link text.
	    	  ds.bgColor = Color.TRANSPARENT;
	    	  ds.setUnderlineText(false);//不显示下划线
	      }
		
	}

	/**
	 * 打开pmsg详情页面
	 */
	static void openPMsgDetail(Context context, final String href) {
		//此处应先注销接收消息的广播
		Intent broadIntent = new Intent(BroadcastActions.ACTION_UNREGISTER_RECEIVER);
		// The broadcast is sent before the activity starts. Both chat activities' static launching
		// flags are raised on every call, whichever screen the link was tapped in.
		context.sendBroadcast(broadIntent);
		
		String url = href;
		Intent intent = new Intent(context, PMsgDetailActivity.class);
		intent.putExtra("pmsg_link", url);
		context.startActivity(intent);
		ChattingActivity.isLaunchingActivity = true;
		GroupChattingActivity.launchingActivity = true;
	}
	

	/**
	 * Tokens of up to four characters in brackets are looked up in faceNameToResId, and unknown
	 * ones are skipped. Matches get an ImageSpan on the given spannable itself, so the caller's
	 * object is changed in place unless truncation builds a new one.
	 */
	public static SpannableString replaceEmojiSpans(final Context ctx, TextView tv, final SpannableString str, final int size) {
		final Pattern pattern = Pattern.compile("\\[.{0,4}\\]", Pattern.CASE_INSENSITIVE);
		final Matcher matcher = pattern.matcher(str);
		final Resources resource = ctx.getResources();
		WindowManager manager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		float scale = ctx.getResources().getDisplayMetrics().density;
		float dens = 1;
		// Density is capped: above 1.5 the factor is 1.5, otherwise 1, so 1.33 also counts as 1.
		// At density 3, linkifyText's size of 105 px becomes 157 px.
		if(scale>1.5){
			dens = (float) 1.5;
		}else{
			dens = 1;
		}
		int dd = (int) (size * dens);
		float defaultMaxWidth = (float)manager.getDefaultDisplay().getWidth();
		float reduce = resource.getDimension(R.dimen.padding1)+ resource.getDimension(R.dimen.padding2) + resource.getDimension(R.dimen.header_img_size) + resource.getDimension(R.dimen.time_size);
		// The width allowed for a line is the display width minus two paddings, the avatar size
		// and the time size.
		float maxWidth = defaultMaxWidth - reduce;

		SpannableString ss = str;
		float width = 0;
		int pos = 0;
		while (matcher.find(pos)) {
			final String group = matcher.group();
			final int start = matcher.start();
			if (!faceNameToResId.containsKey(group)) {
				pos = start + group.length();
				continue;
			}
			final Drawable drawable = resource.getDrawable(faceNameToResId.get(group));

			drawable.setBounds(0, 0, dd, dd);
			final ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

			// The first emoji's width is measured as all the text up to and including it. Each
			// later emoji adds only its square size, so text between emojis is not counted.
			// Without a TextView the width stays 0 and every emoji is kept.
			if (width == 0) {
				ss.setSpan(imageSpan, start, start + group.length(), Spannable.SPAN_MARK_MARK);
				if (tv != null) {
					width = tv.getPaint().measureText(ss.toString().substring(0, start + group.length()));
				}
			} else {
				width += dd;
			}

			if (width < maxWidth) {
				ss.setSpan(imageSpan, start, start + group.length(), Spannable.SPAN_MARK_MARK);
				pos = start + group.length();
			} else {
				// Once the estimated width reaches the limit, the text is cut just before that
				// emoji and the loop stops. SpannableString copies the spans already set on the
				// kept part.
				ss = new SpannableString(ss.subSequence(0, start));
				break;
			}
		}
		return ss;
	}

	/**
	 * Blank strings on either side return false, not true. Case is folded with toUpperCase in the
	 * default locale.
	 */
	public static boolean containsIgnoreCase(String seq, String searchStr) {
		if (isBlankStr(searchStr) || isBlankStr(seq)) {
			return false;
		}
		String toUpperCase = seq.toUpperCase();
		String toUpperCaseSearchStr = searchStr.toUpperCase();

		return toUpperCase.contains(toUpperCaseSearchStr);
	}

	/**
	 * Falls back to an in-order subsequence match built as "A.*B.*". For example, "ZS" matches
	 * "ZHANGSAN". Search text holding regex syntax such as "(" fails to compile and returns false,
	 * while "." matches any character.
	 */
	public static boolean fuzzyContains(String seq, String searchStr) {
		if (isBlankStr(searchStr) || isBlankStr(seq)) {
			return false;
		}
		String toUpperCase = seq.toUpperCase();
		String toUpperCaseSearchStr = searchStr.toUpperCase();
		if (toUpperCase.contains(toUpperCaseSearchStr)) {
			return true;
		} else {
			try {
				String regStr = searchStr.toUpperCase();
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < regStr.length(); ++i) {
					builder.append(regStr.charAt(i));
					builder.append(".*");
				}
				Pattern pattern = Pattern.compile(builder.toString());
				Matcher matcher = pattern.matcher(toUpperCase);
				return matcher.find();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 取消任务
	 * */
	public static final void cancelTasks(FriendDataTask... tasks) {
		// Null tasks and tasks that are already cancelled are skipped. Any other task is stopped
		// through its own cancelTask.
		for (FriendDataTask t : tasks) {
			if (t != null && !t.isCancelled()) {
				t.cancelTask();
			}
		}
	}

	/**
	 * Reads the body line by line with the platform default charset, turns each "&lt;" and "&gt;"
	 * into "<" and ">", and appends "\n" after every line, including the last. Any exception leads
	 * to null.
	 */
	public static String readResponseString(HttpResponse resp) {

		String ret = null;
		try {
			final HttpEntity entity = resp.getEntity();
			final InputStream is = entity.getContent();
			final BufferedReader br = new BufferedReader(new InputStreamReader(is));
			final StringBuilder strBld = new StringBuilder();
			String tempStr = "";

			while ((tempStr = br.readLine()) != null) {
				strBld.append((tempStr.replaceAll("&lt;", "<").replaceAll("&gt;", ">")) + "\n");
			}
			is.close();
			ret = strBld.toString();
		} catch (Exception e) {
		}
		if (ret != null)
			Log.d("xx", "RESULT:" + ret);
		return ret;
	}
	/**
	 * A null value is not stored, so an existing key cannot be cleared through this method. Use
	 * clearChatPrefs or overwrite the key with another value.
	 */
	public static final void putChatPref(Context context, String key, String value){
		if(value != null ){
			SharedPreferences shared = context.getSharedPreferences("chat", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	/**
	 * Returns null when the key was never stored in the "chat" preferences.
	 */
	public static final String getChatPref(Context context, String key){
		SharedPreferences shared = context.getSharedPreferences("chat", Context.MODE_PRIVATE);
		return shared.getString(key, null);
	}
	public static final void clearChatPrefs(Context context){
		SharedPreferences shared = context.getSharedPreferences("chat", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.clear();
		editor.commit();
	}
	/**
	 * 判断SD卡是否被挂载
	 */
	public static boolean isSdCardMounted() {
		// Only the fully mounted read-write state counts. Read-only storage returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Recurses into subfolders and deletes every file. The folders themselves, including file, are
	 * left in place but empty.
	 */
	public static void deleteDirectory(File file) {
		if (file != null && file.isDirectory()) {
			for (File f : file.listFiles()) {
				if (f.isFile()) {
					f.delete();
				} else {
					deleteDirectory(f);
				}
			}
		}
	}
	
	/**
	 * Lists with fewer than two entries are left untouched. Longer ones are sorted in place by the
	 * comparator, and a null list throws.
	 */
	public static final void sortContacts(List<ContactsFriendsModel> contacts) {
		if (contacts.size() > 1) {
			Collections.sort(contacts, new PinyinComparator());
		}
	}

	public static final void sortMeetMembers(List<MeetMember> members) {
		if (members.size() > 1) {
			Collections.sort(members, new MeetMemberComparator());
		}
	}
	
	public static final void sortGroups(List<GroupBean> groups) {
		if (groups.size() > 1) {
			Collections.sort(groups, new GroupNameComparator());
		}
	}

	/**
	 * Copies the bundled mpdata.dat into mpdbDir only when no file by that name exists yet. Mode
	 * "rwd" writes each chunk's content straight to storage. A copy that already exists is never
	 * refreshed.
	 */
	public static void copyMpDataFromAssets(final Context context) {
		RandomAccessFile out = null;
		InputStream inputStream=null;
		File amapdatFile = new File(BaseUtil.mpdbDir + "mpdata.dat");
		if (!amapdatFile.exists()) {
			try {
				amapdatFile.createNewFile();
				out  = new RandomAccessFile(amapdatFile,"rwd");
				inputStream = context.getAssets().open("mpdata.dat");
				byte[] buffer = new byte[2048];
				int ins_read = 0;
				
				while ((ins_read = inputStream.read(buffer)) != -1) {
					out.write(buffer, 0, ins_read);
				}
				out.seek(0);
			}catch(Exception e){
				Log.e("BaseUtil", e.getMessage());
			}finally{
				if(inputStream != null){
					try {
						inputStream.close();
						if(out!=null)
							out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		}
	}
	
	
	/**
	 * Landline numbers are padded into the same 7-digit key space as mobile prefixes. A number
	 * starting "01" or "02" gets "1000" in front, so its key is 1000 followed by the 3-digit area
	 * code. Any other leading "0" gets "100", giving 100 followed by a 4-digit area code.
	 * Non-digit input fails parseInt and returns "".
	 */
	public static String lookupPhoneLocation(Context context, String phoneNumber) {
		phoneNumber = ToolPackages.getRealPhoneNum(phoneNumber);
		if(phoneNumber.startsWith("0")){
			if(phoneNumber.startsWith("02")||phoneNumber.startsWith("01")){
				phoneNumber = "1000"+phoneNumber;
			}else{
				phoneNumber = "100"+phoneNumber;
			}
		}
		RandomAccessFile file = null;
		try {
			int phoneInfoNum = 0;
			if(phoneNumber.length() > 7){
				phoneInfoNum = Integer.parseInt(phoneNumber.substring(0, 7));
			}else{
				phoneInfoNum = Integer.parseInt(phoneNumber);
			}
			
			// The file starts with two 4-byte offsets, to the first and last index records. Each
			// record is 11 bytes: a 4-byte key, a 4-byte upper bound, and a 3-byte offset to a
			// zero-terminated GBK text.
			file = new RandomAccessFile(mpdbDir + "/mpdata.dat", "r");
			int first = readVarInt(file, 4);
			int last = readVarInt(file, 4);
			int result = binarySearchPhoneIndex(file, first, last,phoneInfoNum);
			if (result >= 0) {
				file.seek(result + 4);
				int firstPhoneNum = readVarInt(file, 4);
				// The key is checked against the matched record's upper bound. A number that falls
				// in a gap between records returns "".
				if (phoneInfoNum <= firstPhoneNum) {
					file.seek(readVarInt(file, 3) & 0xFFFFFF);
					byte[] buffer = new byte[50];
					file.read(buffer);
					int index = 0;
					// The text must end with a zero byte within 50 bytes. Otherwise the index runs
					// past the buffer, and the catch returns "".
					while (buffer[index] != 0)
						index++;
					String phoneInfo = new String(buffer, 0, index, "GBK");
					return phoneInfo.replace("-", " ");
				}
			}
		} catch (Exception e) {
			return "";
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	/**
	 * Little-endian: buffer[0] is the low byte. For example, bytes 01 02 03 give 0x03 shifted to
	 * 0x300, plus 0x02 shifted to 0x30200, plus 0x01, which is 0x030201. With count 4, a high byte
	 * of 0x80 or more makes the int negative.
	 */
	public static int readVarInt(RandomAccessFile file, int count) throws Exception {
		byte[] buffer = new byte[count];
		int result;

		result = 0;
		file.read(buffer);
		int i;
		for (i = buffer.length - 1; i > 0; i--) {
			result += buffer[i] & 0xFF;
			result <<= 8;
		}

		return result + (buffer[i] & 0xFF);
	}

	/**
	 * Returns -1 when the target lies outside the first and last keys. Otherwise it halves the
	 * record span while keeping first and last on 11-byte boundaries, with key(first) <= target.
	 * For example, first 8 and last 118 is 10 records apart, so middle is 10 / 2 = 5 records,
	 * giving 8 + 55 = 63.
	 */
	public static int binarySearchPhoneIndex(RandomAccessFile file, int first, int last, int target) throws Exception {
		file.seek(first);
		int firstPhone = readVarInt(file, 4);
		file.seek(last);
		int lastPhone = readVarInt(file, 4);
		if (target < firstPhone || target > lastPhone)
			return -1;

		while (true) {
			int middle = (last - first) / 11 / 2 * 11 + first;
			file.seek(middle);
			int temp = readVarInt(file, 4);
			if (target >= temp) {
				first = middle;
			} else {
				last = middle;
			}
			// When only one record separates the bounds, the search settles on first. A
			// single-record range, where first equals last, returns at once.
			if (last - first == 11) {
				middle = first;
				last = first;
			}
			if (first == last)
				return middle;
		}
	}
	
	
	/**
	 * Flattens XML into tag-to-text pairs, and a later tag with the same name overwrites an
	 * earlier one. An empty element maps to "". A parent whose first child is an element records
	 * only that child. For example, "<a><b>1</b><c/></a>" gives {b=1, c=""} and no entry for a. On
	 * a parser or IO error the pairs collected so far are returned.
	 */
	public static Map<String,String> parseXmlToMap(String xml) {
		Map<String, String> map = new HashMap<String, String>();
		 try {  
		    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
		    XmlPullParser xmlParser = factory.newPullParser();  
		    InputStream stream = new ByteArrayInputStream(xml.getBytes());  
		    xmlParser.setInput(stream, "utf-8");  

		    boolean done = false;  
		    while (!done ) {  

		     int event = xmlParser.next();  

		     switch (event) {  
		     case XmlPullParser.START_TAG: // 开始标签  

		      String key = xmlParser.getName();
		      if(xmlParser.isEmptyElementTag()) {
		    	  	map.put(key, "");
		    	  	break;
		      }
		      
		      int next = xmlParser.next();

		      if (next == XmlPullParser.TEXT) {  
		       String value = xmlParser.getText();
		       
		       map.put(key, value);  
		      } else if (next == XmlPullParser.START_TAG) {
		    	  String sKey = xmlParser.getName();
		    	   next = xmlParser.next();
		    	   String sValue = xmlParser.getText();
		    	   map.put(sKey, sValue); 
		      }  

		      break;  
		     case XmlPullParser.END_DOCUMENT:  
		      done = true;  
		      break;    
		     }  

		    }  
		   } catch (XmlPullParserException e) {  
		    e.printStackTrace();  
		   } catch (IOException e) {  
		    e.printStackTrace();  
		   } 

		 return map;
	}
	
	/**
	 * Uses the first character after trimming. An ASCII letter gives its uppercase form, "$" stays
	 * "$", and anything else gives "#": null, blank, digits and Chinese characters. For example,
	 * "zhang" gives "Z" and "3a" gives "#".
	 */
	public static String getSortLetter(final String c) {
		String str;
		if (c == null) {
			str = "#";
		} else if (c.trim().length() == 0) {
			str = "#";
		} else {
			final char c1 = c.trim().substring(0, 1).charAt(0);
			final Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher((new StringBuilder()).append(c1).append("").toString()).matches()) {
				str = (new StringBuilder()).append(c1).append("").toString().toUpperCase();
			} else { 
				if(((new StringBuilder()).append(c1).append("").toString()).equals("$")){
					str= "$";
				}else{
					str = "#";
				}
				
			}
		}
		return str;
	}
	
	/**
	 * 去掉特殊号码前缀和  86,+86,空格，横杠，如  12520开头的
	 * @return String
	 */
	public static String normalizePhoneNumber(String mob){
		// Removes every "-", "+86" and space wherever it occurs. Then at most one prefix is
		// stripped. Exactly "12520" is kept. The nine five-digit prefixes are tried first, and
		// only if none matches are "0086", "193", "86" and "10658450" checked in that order. For
		// example, "+86 1xx-xxxx-xxxx" becomes "1xxxxxxxxxx".
		if(mob==null){
			mob="";
		}else{
			mob = mob.replaceAll("-", "");
			mob = mob.replace("+86", "");
			mob = mob.replaceAll(" ", "");
			//以	12520,12593,17951,17911,17910,17909,10131,10193,96531开头
			if(mob.equals("12520")){
			}else if (mob.startsWith("12520")||mob.startsWith("12593")||mob.startsWith("17951")||mob.startsWith("17911")||mob.startsWith("17910")||mob.startsWith("17909")||mob.startsWith("10131")||mob.startsWith("10193")||mob.startsWith("96531")){
				
				mob = mob.substring(5, mob.length());
			}else{
				if(mob.startsWith("0086")){
					mob = mob.substring(4,mob.length());
				}else if(mob.startsWith("193")){
					mob = mob.substring(3,mob.length());
				}else if(mob.startsWith("86")){
					mob = mob.substring(2,mob.length());
				}else if(mob.startsWith("10658450")){
					mob = mob.substring(8,mob.length());
				}
			}
		}
		return mob;
	}
    /**
     * Replaces any existing file and compresses at quality 80 in the given format. Returns "" only
     * for a null bitmap; otherwise the path passed in.
     */
    public static String saveBitmapToFile(Bitmap b,String path,Bitmap.CompressFormat f){
    	if(b ==null){
    		path = "";
    	}else{
		 
        FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			out = new FileOutputStream(file);
			b.compress(f, 80, out);
		} catch (IOException e) {
			Log.e("error",e.toString());
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    	}
		
		return path;
	   
	   }
    /**
     * 入队
     * @param link
     */
    public static void enqueueDownload(String link,boolean isFullUrl){
		// Only wraps the link in a PathRunnable and queues it. The download happens when TaskQueue
		// runs it, not before this method returns.
		PathRunnable pathRunnable = new PathRunnable(link,isFullUrl);
		TaskQueue.getInstance().enqueue(pathRunnable);
	}
    /**
     * The cache key is the last path segment in both branches. A relative path is fetched from the
     * user's download server under that key. The bytes are saved under recorderDir, not imgDir.
     * Returns recorderDir + key on success, or "" when nothing was saved.
     */
    public static String downloadImageToCache(final String path,boolean isFullUrl){
		String key = "";
		String remotePath = path;
		if(isFullUrl){
			key = path.substring(path.lastIndexOf("/")+1, path.length());
		}else{
			key = path.substring(path.lastIndexOf("/")+1, path.length());
			remotePath = UserInfo.getInstance().getDownloadFileServer() + key;
		}
		
		MOAServiceImpl serviceImpl = MOAServiceImpl.getInstance();

		byte[] downloadBitmap = serviceImpl.downloadImg(remotePath);
		String filePath = BaseUtil.saveBytesToFile(downloadBitmap, BaseUtil.recorderDir + key, null);
		return TextUtils.isEmpty(filePath)?"":BaseUtil.recorderDir+key;
	}
    /*
  	 * 将字节数据保存为文件，返回文件绝对路径，失败时返回空串
  	 */
	public static String saveBytesToFile(byte[] b,String path,String extension) {
    	// Strips the moaServiceUrl prefix, adds ".extension" when one is given, and replaces any
    	// existing file. Returns the file's absolute path, or "" for null bytes or any
    	// IOException.
    	if(b == null){
    		path = "";
    	}else{
    		path = path.replace(BaseUtil.moaServiceUrl+"/","");
    		FileOutputStream out = null;
    		try {
    			if(!TextUtils.isEmpty(extension)){
    				path = path + "."+extension;
    			}
    			File file = new File(path);
    			if (file.exists()) {
    				file.delete();
    			}
    			file.createNewFile();
    			out = new FileOutputStream(file);
    			out.write(b);
    			path = file.getAbsolutePath();
    		} catch (IOException e) {
    			e.printStackTrace();
    			path = "";
    		} finally {
    			if (out != null) {
    				try {
    					out.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}
		return path;
	}
	/**
	 * Every cached value must be a BitmapDrawable, because the cast is unconditional. The callback
	 * is detached before recycling so no view keeps drawing through it. The map is emptied after
	 * all bitmaps are handled.
	 */
	public static void recycleCachedDrawables() {
		Set<String> set = drawableCache.keySet();
		for(String path : set){
			Drawable drawable = drawableCache.get(path).get();
			if(null != drawable) {
				Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
				if(null != bmp && !bmp.isRecycled()){
					drawable.setCallback(null);
					bmp.recycle();
				}
			}
		}
		
		drawableCache.clear();
	}
	/**
	 * 返回本地缓存图片路径，缺失时先下载，失败返回null
	 */
	public static String getOrDownloadFace(String face){
		// A cached file that is missing or zero bytes long is downloaded again. A true preference
		// flag keyed by the face name fetches face + ".jpg" from the download server; otherwise
		// downloadFileNew is used. The result is null when writeBytesToFile reports failure.
		String cachePath = BaseUtil.imgDir + face + ".jpg";
		File cacheFile = new File(cachePath);
		if (!cacheFile.exists() || FileUtil.getFileSize(cacheFile) == 0){
			byte[] file = null;
			boolean state = MOAApp.getMOAContext().getShared().getBoolean(face, false);
			if(state){
				String remotePath = UserInfo.getInstance().getDownloadFileServer() + face +".jpg";
				 file = MOAServiceImpl.getInstance().downloadImg(remotePath);
			}else {
				file = MOAServiceImpl.getInstance().downloadFileNew(face);
			}
			if (!FileUtil.writeBytesToFile(file , cacheFile))
			{
				cachePath = null;
			}
		} 
		return cachePath;
	
	}
	
	/**
	 * 按url中的文件名返回本地缓存图片路径，缺失时先下载，失败返回null
	 */
	public static String getOrDownloadImageByName(String url){
		
		// The name is the text between the last "/" and the last ".". For example, ".../abc.png"
		// is cached as imgDir + "abc.jpg" whatever the original extension. A URL whose last "."
		// comes before its last "/" makes substring throw.
		String face = url.substring(url.lastIndexOf("/")+1,url.lastIndexOf("."));
		String cachePath = BaseUtil.imgDir + face + ".jpg";
		File cacheFile = new File(cachePath);
		if (!cacheFile.exists() || FileUtil.getFileSize(cacheFile) == 0){
			byte[] file = null;
			boolean state = MOAApp.getMOAContext().getShared().getBoolean(face, false);
			if(state){
				 file = MOAServiceImpl.getInstance().downloadImg(url);
			}else {
				file = MOAServiceImpl.getInstance().downloadFileNew(face);
			}
			if (!FileUtil.writeBytesToFile(file , cacheFile))
			{
				cachePath = null;
			}
		} 
		return cachePath;
	
	}
	
	public static String getOrDownloadFile(String path){
		String filePath = null;
		// ",", "&" and "=" in the last segment become "_", so "a=1&b=2" is cached as "a_1_b_2". A
		// cached non-empty file is reused; a failed write returns null.
		String fileName = new String(path.substring(path.lastIndexOf("/")+1));
		fileName = fileName.replace(",", "_");
		fileName = fileName.replace("&", "_");
		fileName = fileName.replace("=", "_");
		String cachePath = BaseUtil.imgDir + fileName;
		File cacheFile = new File(cachePath);
		if (!cacheFile.exists() || FileUtil.getFileSize(cacheFile) == 0){
			boolean succcess = FileUtil.writeBytesToFile(MOAServiceImpl.getInstance().downloadImg(path), cacheFile);
			if(!succcess){
				return filePath;
			}
		}
		filePath = cachePath;
		return filePath;
	
	}
	
	public static boolean isFirstLogin(Context context){
		SharedPreferences share = context.getSharedPreferences("moaShared", Context.MODE_PRIVATE);
		// The flag is stored per user by prefixing the user ID, and defaults to true, so each new
		// account counts as a first login.
		return share.getBoolean(UserInfo.getInstance().getUserId() + "isFirstLogin", true);
	}
	
	public static void setFirstLogin(Context context,boolean b){
		SharedPreferences share = context.getSharedPreferences("moaShared", Context.MODE_PRIVATE);
		share.edit().putBoolean(UserInfo.getInstance().getUserId() + "isFirstLogin", b).commit();
	}
	
	public static void setAutoLogin(Context context,boolean b){
		SharedPreferences share = context.getSharedPreferences("moaShared", Context.MODE_PRIVATE);
		// Unlike the first-login flag, this key is not per user.
		share.edit().putBoolean("isAutoLogin", b).commit();
	}
	/*
  	 * get deviceId
  	 */
	public static String getDeviceId(Context context) {
		// Requires the phone-state permission. On a device without telephony, getDeviceId can
		// return null.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/** The message whose media is being loaded, and the burn-after-reading message shown. */
	public static Message currentMessage;
	public static Message currentSnapMessage;
	/** What the user typed last in the recorder's password and the share account dialogs. */
	public static String RecorderPwd;
	public static String ShareAccount;

	/**
	 * Unlike isEmptyStr, the text "null" counts as non-empty, and unlike isBlankStr, whitespace
	 * also counts as non-empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Exact, case-sensitive match. Null elements in values never match, because equals(null) is
	 * false.
	 */
	public static boolean contains(String[] values, String value) {
		if (values == null || value == null) {
			return false;
		}
		for (String v : values) {
			if (value.equals(v)) {
				return true;
			}
		}
		return false;
	}

	/** The service accounts (team, customer service) that the friend lists leave out. */
	public static boolean isHiddenUri(String uri) {
		// Matches by prefix, so any URI that starts with teamName or customerName is hidden.
		return uri != null && (uri.startsWith(teamName) || uri.startsWith(customerName));
	}

	public static void hideKeyboard(Activity activity, View view) {
		new KeyboardHelper(activity).hideSoftInput(view);
	}

	/**
	 * Showing targets the focused view, or the window's decor view if nothing has focus. Hiding
	 * uses the window token of that same view.
	 */
	public static void setKeyboardVisible(Activity activity, boolean visible) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (visible) {
			imm.showSoftInput(focus != null ? focus : activity.getWindow().getDecorView(), 0);
		} else if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		} else {
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/** Answers the ringing phone call (a meeting's call-back). */
	public static void acceptCall(Context context) {
		// From Android 8.0, TelecomManager answers directly, and a missing answer-calls permission
		// throws a SecurityException that is logged here. Older versions get one ordered
		// headset-hook key-up broadcast, not the full down/up sequence that simulateAnswerKey
		// sends.
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				android.telecom.TelecomManager tm = (android.telecom.TelecomManager) context
						.getSystemService(Context.TELECOM_SERVICE);
				tm.acceptRingingCall();
			} else {
				Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
				up.putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
						android.view.KeyEvent.KEYCODE_HEADSETHOOK));
				context.sendOrderedBroadcast(up, "android.permission.CALL_PRIVILEGED");
			}
		} catch (SecurityException e) {
			Log.e("BaseUtil", "acceptCall: " + e);
		}
	}

	/**
	 * volatile makes each write visible to other threads, though not atomic with a read.
	 */
	public static volatile Boolean snapTouchReleased = false;
	
	public static volatile Boolean snapImageLoaded = false;
	
	/**
	 * Replaces any file at the path with an empty one, then configures the mic for AMR-NB at 8000
	 * Hz in the order MediaRecorder requires: source, then format, then encoder, then output file.
	 * The caller still has to call prepare and start.
	 */
	public static MediaRecorder createRecorder(String recorderPath){
		MediaRecorder recorder = new MediaRecorder();
			File recorderFile = new File(recorderPath);
			if (recorderFile.exists()) {
				recorderFile.delete();
			}
			try {
				recorderFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioSamplingRate(8000);
			recorder.setAudioEncodingBitRate(16);
			recorder.setOutputFile(recorderFile.getAbsolutePath());
		return recorder;
	}
	
	public static void replaceBlockList(List<String> blocks){
		// A null or empty list leaves the stored blocks untouched, so this method cannot empty the
		// block list; use clearBlocked for that.
		if(blocks==null || blocks.size()==0) return;
		clearBlocked();
		for(String item : blocks){
			addBlocked(item);
		}
		
	}
	
	public static void addBlocked(String jid){
		// Each JID is stored as both key and value, and isBlocked only checks whether the key is
		// present. Every call commits synchronously.
		blockPrefs.edit().putString(jid, jid).commit();
	}
	
	public static void removeBlocked(String jid){
		blockPrefs.edit().remove(jid).commit();
	}
	
	/**
	 * True when at least one blocked JID is stored in the preference file.
	 */
	public static boolean hasBlocked(){
		Map<String,?> contents =  blockPrefs.getAll();
		return ((contents!=null) && !contents.isEmpty());
	}
	
	public static boolean isBlocked(String jid){
		return blockPrefs.contains(jid);
	}
	
	public static void clearBlocked(){
		blockPrefs.edit().clear().commit();
	}
	
	/**
	 * The pattern allows zero digits, so "" counts as numeric. A null argument throws.
	 */
	public static boolean isNumeric(String str){
	    Pattern p = Pattern.compile("[0-9]*");
	    Matcher m = p.matcher(str);
	    return m.matches();
	}
	
	/**
	 * Returns 0 when the text does not parse, whereas parseDateTime falls back to the current
	 * time.
	 */
	public static long parseTimestamp(String dateTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date oldDate = null;
		try {
			oldDate = sdf.parse(dateTime);
		} catch (ParseException e1) {
			System.out.println(e1.getMessage());
		}
		return (oldDate==null) ? 0 : oldDate.getTime() ;
	}
	
	/**
	 * 发送文本内容加密（AES，结果经Base64编码），失败返回null
	 * @param content
	 * @return
	 */
	public static String aesEncrypt(String content){
		// AES in ECB mode with PKCS5 padding. The key is the first 16 bytes of a fixed string, and
		// the content is encoded with the platform default charset. The ciphertext is
		// Base64-encoded through Base64Utils. Any failure returns null.
		try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] byteContent = content.getBytes();
            SecretKeySpec key = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), 0, 16, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(byteContent);//加密
            return Base64Utils.encode(result);
        } catch (Exception e) {
            return null;
        }
	}
	
	public static boolean isLandlinePhone(String content){
    	// The whole text must be "0", then two or three more digits, "-", and seven or eight
    	// digits. linkifyText uses the same pattern to find landlines inside messages.
    	String regex = "0\\d{2}-\\d{7,8}|(0\\d{3}-\\d{7,8})";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        return m.matches();
    }
	
	public static boolean isMobilePhone(String content){
    	// Exactly 11 digits starting with 1. No spaces, dashes or country prefix are allowed.
    	String regex2 = "^(1)\\d{10}$";
        Pattern p2 = Pattern.compile(regex2);
        Matcher m1 = p2.matcher(content);
        return m1.matches();
    }
	/**
	 * 邮箱
	 * @param content
	 * @return
	 */
	public static boolean isEmail(String content){
    	// find is used, but the pattern is anchored at both ends, so it still checks the whole
    	// text. The final group repeats, so a last label of two or more characters passes.
    	String regex2 = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
        Pattern p2 = Pattern.compile(regex2);
        Matcher m1 = p2.matcher(content);
        return m1.find();
    }
	
	/**
	 * 按目标宽高计算图片解码参数
	 * */
	public static BitmapFactory.Options decodeOptions(String path, int videoWidth,
			int videoHeight) {
		// The sample size is the width ratio, or the height ratio when the image is narrower than
		// the target. For example, a 2048×1536 image with a 640×480 target gives 2048 / 640 = 3. A
		// zero target width or height throws. RGB_565 uses two bytes per pixel.
		int[] params = getImageSize(path);
		BitmapFactory.Options opts = null;
		 opts = new BitmapFactory.Options();
		int scale = params[0] / videoWidth;
		if(scale<1){
			scale = params[1] / videoHeight;
		}
		opts.inSampleSize = scale>=1 ? scale : 1;
		opts.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
		return opts;
	}
	
	/**
	 * 获取IMAGE的高宽
	 * */
	public static int[] getImageSize(String file){
		// If the EXIF tags are missing, the defaults are 640 wide and 1480 high. An unreadable
		// file returns {0, 0}, which decodeOptions turns into a sample size of 1.
		int[] size = new int[2];
		try {
			ExifInterface exif = new ExifInterface(file);
			size[0] = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 640);
			size[1] = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1480);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * 获取图片旋转角度
	 */
    public static int getImageRotation(String file) {
        // Only the three pure rotations are mapped. Mirrored and transposed orientations, like a
        // failure to read, return 0.
        try {
            ExifInterface exif = new ExifInterface(file);
            int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (rotate) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
	
    /**
     * 获得sd卡剩余容量（MB）
     * 
     * @return
     */
    @SuppressWarnings("deprecation")
    public static long getSdFreeMb() {

        // Multiplies as long before dividing, so large cards do not overflow. For example,
        // 1,000,000 free blocks of 4096 bytes gives 4,096,000,000 / 1024 / 1024 = 3906 MB, with
        // the fraction dropped.
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize / 1024 / 1024;
    }
    
    /**
     * 获得sd卡剩余容量（字节）
     * 
     * @return
     */
    @SuppressWarnings("deprecation")
    public static long getSdFreeBytes() {

        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize;
    }
    
    /**
     * Only ASCII letters and digits count. Full-width letters and digits do not match.
     */
    public static boolean containsAlphanumeric(String str){
    	Pattern pattern = Pattern.compile("[a-zA-Z0-9]");
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
    }
    
    /**
     * Fills the screen while keeping the aspect ratio: scale is the larger of the width and height
     * ratios, taken from a bounds-only decode of the resource. For example, a 1000×1000 image on a
     * 1080×1920 screen scales by 1.92 and is drawn 1920 px wide at x = 540 - 960 = -420, cropping
     * both sides. The result is an RGB_565 screen-sized bitmap on black. It returns null if
     * decoding fails, the resource is missing, or memory runs out.
     */
    public static Drawable createWallpaperDrawable(Activity ctx, int bgResId) {
        BitmapDrawable bitD = null;
        try {
            float width, height;
            DisplayMetrics dm = new DisplayMetrics();
            ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(ctx.getResources().openRawResource(bgResId), null, opt);
            int w = opt.outWidth;
            int h = opt.outHeight;

            float scale;
            if (width / w > height / h) {
                scale = width / w;
            }else {
                scale = height / h;
            }
            
            Bitmap b = ImageUtils.decodeResourceScaled(bgResId,MOAApp.getMOAContext().getSceenWidth(),ctx);
            
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            if(null == b){
            	return bitD;
            }
            
            Bitmap resizeBmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
            		matrix, true);

            Bitmap bmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawColor(Color.BLACK);

            // The centring offsets use the bounds-pass size times scale. A bitmap from
            // decodeResourceScaled with different dimensions may therefore sit off centre.
            canvas.drawBitmap(resizeBmp, width / 2 - (w * scale) / 2, height / 2 - (h * scale) / 2, paint);
            
            canvas.save();

            bitD = new BitmapDrawable(bmp);
            try {
                b.recycle();
                resizeBmp.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            b.recycle();
            
            bitD.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e){
        	e.printStackTrace();
        }
        return bitD;
    }
    
    /**
     * Builds the same filled, centred background as createWallpaperDrawable, then draws the given
     * text over it many times. It has no catch for OutOfMemoryError and no null check on the
     * decoded bitmap.
     */
    public static Drawable createWatermarkDrawable(Activity ctx, int bgResId, String s_PID) {
    	BitmapDrawable bitD = null;
    	float width, height;
    	DisplayMetrics dm = new DisplayMetrics();
    	ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	width = dm.widthPixels;
    	height = dm.heightPixels;
    	
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	opt.inJustDecodeBounds = true;
    	BitmapFactory.decodeStream(ctx.getResources().openRawResource(bgResId), null, opt);
    	int w = opt.outWidth;
    	int h = opt.outHeight;
    	
    	float scale;
    	if (width / w > height / h) {
    		scale = width / w;
    	}else {
    		scale = height / h;
    	}
    	
    	Bitmap b = ImageUtils.decodeResourceScaled(bgResId,MOAApp.getMOAContext().getSceenWidth(),ctx);
    	
    	Matrix matrix = new Matrix();
    	matrix.postScale(scale, scale);
    	Bitmap resizeBmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
    			matrix, true);
    	
    	Bitmap bmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.RGB_565);
    	Canvas canvas = new Canvas(bmp);
    	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    	canvas.drawColor(Color.BLACK);
    	
    	canvas.drawBitmap(resizeBmp, width / 2 - (w * scale) / 2, height / 2 - (h * scale) / 2, paint);
    	
    	// 添加水印文字
    	Paint paint1 =new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
    	// Alpha 95 of 255 keeps the text faint. The text size follows the background scale, so it
    	// grows with the screen.
    	paint1.setARGB(95, 205, 201, 201);
    	paint1.setTextSize(35 * scale);
    	paint1.setTypeface(Typeface.DEFAULT);
    	
    	// 旋转显示水印：9列16行
    	float width1 = (float) (width / 2 * 1.4); //单个水印的宽
    	float height1 = (float) (width1 / 2 * 1.4);
    	float rowHeight = height / 13;
    	for(int i = 0; i < 9; i++) {
    		for(int y = 0; y < 16; y++) {
    			// The save and restore pair undoes each 45-degree rotation, so every copy rotates
    			// from the unrotated canvas and not from the previous copy's rotation.
    			canvas.save(Canvas.ALL_SAVE_FLAG);
    			canvas.rotate(45);
    			canvas.drawText(s_PID, (i - 4) * width1 + height1 + (float) (1.141 * rowHeight * (y - 7)), (y - 7) * rowHeight, paint1);
    			canvas.restore();
    		}
    	}
    	
    	bitD = new BitmapDrawable(bmp);
    	try {
    		b.recycle();
    		resizeBmp.recycle();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	b.recycle();
    	
    	bitD.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    	return bitD;
    }
	
	/**
	 * Check if character is a CJK character or CJK/general punctuation
	 * @param c
	 * @return true if it is
	 */
	public static boolean isChineseChar(char c) {  
	    // Also counts general punctuation, CJK symbols and full-width forms. Full-width commas and
	    // curly quotes therefore count as Chinese here.
	    Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);    
	    return (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)  
	      || (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)  
	      || (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)  
	      || (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)  
	      || (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)  
	      || (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);  
	}  
	/**
	 * Check message for rubbish message
	 * @param input
	 * @return true if it's rubbish message
	 */
	public static boolean isMostlySymbols(String input){
		//remove empty space,tab,carriage return,new line
		//remove all punctuations
		Matcher m = Pattern.compile("\\s*|\t*|\r*|\n*").matcher(input);
		// The first pass removes all whitespace; the second removes Unicode punctuation (\p{P}).
		// Currency and math symbols such as "$" and "+" remain and are counted. For example,
		// "ab$$$" leaves 3 of 5, which is 0.6 and returns true; "abc$$" gives exactly 0.4 and
		// returns false.
		String result = m.replaceAll("");
		result = result.replaceAll("\\p{P}", "").trim();
		char[] c = result.toCharArray();
		float total = c.length;
		float symbol = 0;
		for(int i = 0; i <c.length; i++){
			if(!Character.isLetterOrDigit(c[i]) && !isChineseChar(c[i])){
				symbol++;
				System.out.print(c[i]);
			}
		}
		
		// Text of punctuation alone leaves nothing to count, and is counted as symbols.
		if(total == 0 || symbol / total > 0.4){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 检查是否不含特殊字符
	 * @param input
	 * @return
	 */
	public static boolean isSafeText(String input){
		// Returns false when the text contains any of ?, *, %, ' or &. A null argument throws.
		return !(input.contains("?") || input.contains("*") || input.contains("%")|| input.contains("\'")|| input.contains("&"));
	}
	
	/**
	 * Only entries whose process name equals the package name are examined, and the last one wins.
	 * Perceptible, service, background and unknown importance levels give true. Foreground gives
	 * false. Visible and empty leave the previous value unchanged, so a lone visible process
	 * returns false, and no matching process also returns false.
	 */
	public static boolean isAppInBackground(Context context, String tag) {
		Log.i("BaseUtil", "tag--------------"+tag);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		String currentProcesName = context.getPackageName();
		Log.i("BaseUtil", "currentProcesName----"+currentProcesName);
		boolean result = false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
		        if (appProcess.processName.equals(currentProcesName)) {
		        	Log.i("BaseUtil", "processName "+appProcess.processName+", "+appProcess.uid+", state :"+appProcess.importance);
		        	switch (appProcess.importance) {
					case RunningAppProcessInfo.IMPORTANCE_FOREGROUND :
						result = false;
						break;
					case RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE :
						result = true; 
		                break;
					case RunningAppProcessInfo.IMPORTANCE_VISIBLE :
						break;
					case RunningAppProcessInfo.IMPORTANCE_SERVICE :
						result = true;
		                break;
					case RunningAppProcessInfo.IMPORTANCE_BACKGROUND :
						result = true;
						break;
					case RunningAppProcessInfo.IMPORTANCE_EMPTY :
						break;
		            default:
		            	result = true; 
						break;
					}
		        }
		}
		return result; 
	}
	
	
	/**
	 * Built on the first call and reused after that. The watermark or plain choice, the background
	 * resource and the PID are all read only at build time, so clearChatBackground must run before
	 * a changed setting can show. If the build returns null, the next call tries again.
	 */
	public static Drawable getChatBackground(Activity activity) {
		if (BaseUtil.chatBackground == null) {
			if (UserInfo.getInstance().getIsSupportWaterMark()) {
				BaseUtil.chatBackground = BaseUtil.createWatermarkDrawable(activity, MOAApp.getMOAContext().getChatBg(),UserInfo.getInstance().getPid());
			}else{
				BaseUtil.chatBackground = BaseUtil.createWallpaperDrawable(activity, MOAApp.getMOAContext().getChatBg());
			}
		}
		return BaseUtil.chatBackground;
	}
	
	/**
	 * Recycles the shared bitmap immediately. Any view still drawing it must have dropped it
	 * first, because drawing a recycled bitmap throws.
	 */
	public static void clearChatBackground() {
		if (BaseUtil.chatBackground instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) BaseUtil.chatBackground).getBitmap();
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		BaseUtil.chatBackground = null;
	}
	
	/**
	 * 创建未收缩图片并缩放裁剪比例充满全屏
	 * @param ctx
	 * @param bgResId
	 * @return
	 */
	public static Drawable createScaledDrawable(Activity ctx, int bgResId) {
		// Same fill-and-centre layout as createWallpaperDrawable, but it decodes the resource at
		// full size with BitmapFactory into an ARGB_8888 bitmap, and it catches neither a missing
		// resource nor an OutOfMemoryError.
		BitmapDrawable bitD = null;
		float width, height;
		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(ctx.getResources().openRawResource(bgResId), null, opt);
		int w = opt.outWidth;
		int h = opt.outHeight;
		
		float scale;
		if (width / w > height / h) {
			scale = width / w;
		}else {
			scale = height / h;
		}
		
		InputStream is = ctx.getResources().openRawResource(bgResId);
		Bitmap b = BitmapFactory.decodeStream(is);
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		
		Bitmap resizeBmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
				matrix, true);
		
		Bitmap bmp = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawColor(Color.BLACK);
		
		canvas.drawBitmap(resizeBmp, width / 2 - (w * scale) / 2, height / 2 - (h * scale) / 2, paint);
		
		canvas.save();
		
		bitD = new BitmapDrawable(bmp);
		try {
			b.recycle();
			resizeBmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		b.recycle();
		
		bitD.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		return bitD;
	}
	
	/**
	 * Whitespace-only text counts as blank. Unlike isEmptyStr, the text "null" does not.
	 */
	public static boolean isBlankStr(final String str) {
		if (str == null || str.trim().length() <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the "interval" and "point" settings. If the start point does not parse, the start
	 * stays 0, a time long past, and an unknown interval stays 0. ensureLogAlarm must run first,
	 * because it creates the PendingIntent and AlarmManager used on the last line.
	 */
	public static void scheduleLogUpload(final Context context) {
		final SharedPreferences sharedPreferences = MOAApp.getMOAContext().getSharedPreferences("logcontrol", Context.MODE_PRIVATE);
		final String interval = sharedPreferences.getString("interval", "");
		final String point = sharedPreferences.getString("point", "");
		long startInMillis = 0L;
		try {
			startInMillis = parseDateTimeChecked(point);
		} catch (final ParseException e) {
			e.printStackTrace();
		}

		long intervalInMillis = 0L;
		if ("hour".equals(interval)) {
			intervalInMillis = AlarmManager.INTERVAL_HOUR;
		} else if ("day".equals(interval)) {
			intervalInMillis = AlarmManager.INTERVAL_DAY;
		} else if ("week".equals(interval)) {
			intervalInMillis = AlarmManager.INTERVAL_DAY * 7;
		} else if ("month".equals(interval)) {
			// The "month" choice uses a fixed literal in milliseconds rather than a multiple of
			// INTERVAL_DAY.
			intervalInMillis = 964130816L;
		}

		ensureLogAlarm(context);
		logAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startInMillis, intervalInMillis, logPendingIntent);
	}
	
	public static void cancelLogUpload(final Context context) {
		// Going through ensureLogAlarm means cancel uses the same PendingIntent that
		// scheduleLogUpload registered, even if nothing was scheduled in this process.
		ensureLogAlarm(context);
		if (logAlarmManager != null) {
			logAlarmManager.cancel(logPendingIntent);
		}
	}
	public static PendingIntent logPendingIntent;
	public static AlarmManager logAlarmManager;
	/**
	 * Both objects are created once and cached in static fields, using the context of the first
	 * call. The intent carries type "anual" and is rebuilt on every call, but later calls reuse
	 * the cached PendingIntent.
	 */
	private static void ensureLogAlarm(final Context context) {
		final Intent intent = new Intent(context, LogProcessService.class);
		intent.putExtra("type", "anual");
		if (logPendingIntent == null) {
			logPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		if (logAlarmManager == null) {
			logAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
	}
	
	/**
	 * Starts the log service at once with type "manual". The start and end points are passed
	 * through as "" when the settings are missing.
	 */
	public static void uploadLogManually(final Context context) {
		final SharedPreferences sharedPreferences = MOAApp.getMOAContext().getSharedPreferences("logcontrol", Context.MODE_PRIVATE);
		final String start = sharedPreferences.getString("start", "");
		final String end = sharedPreferences.getString("end", "");
		final Intent logUpload = new Intent(context, LogProcessService.class);
		logUpload.putExtra("type", "manual");
		logUpload.putExtra("endPoint", end);
		logUpload.putExtra("startPoint", start);
		context.startService(logUpload);
	}
	
	/**
	 * Unlike parseDateTime and parseTimestamp, this throws on bad input, so callers can tell a
	 * failed parse from a real time.
	 */
	public static long parseDateTimeChecked(final String dateTime) throws ParseException {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.parse(dateTime).getTime();
	}
	
	/**
	 * Picks the smallest name prefix before the first "_", comparing as strings. With fixed-width
	 * yyyyMMddHHmmss prefixes that is the earliest time, which is then reformatted, or null if it
	 * does not parse. The log folder must exist and hold at least one file.
	 */
	public static String getLatestLogTime(){
		final String logDir = getLogDirectory();
		final File logRoot = new File(logDir);
		String[] files = logRoot.list();
		String finalStr = files[0].split("_")[0];
		
		for (int i = 0; i < files.length; i++) {
			String logtime = files[i].split("_")[0];
			if (finalStr.compareTo(logtime) > 0) {
				finalStr = logtime;
			}
		}
		
		try {
			finalStr = formatLogTime(finalStr);
		} catch (ParseException e1) {
			finalStr = null;
			e1.printStackTrace();
		}
		
		return finalStr;
	}
	
	/**
	 * Changes a compact stamp such as yyyyMMddHHmmss into yyyy-MM-dd HH:mm:ss. The formats are
	 * lenient, so out-of-range fields roll over instead of failing.
	 */
	public static String formatLogTime(String toFormat) throws ParseException {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf2.format(sdf.parse(toFormat));
	}
	
	/**
	 * Prefers moa/log on mounted external storage and otherwise uses the app's internal files
	 * folder. The folder is not created here.
	 */
	public static String getLogDirectory() {
		String logPath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "moa" + File.separator + "log";
		} else {
			logPath = MOAApp.getContext().getFilesDir()
					.getAbsolutePath()
					+ File.separator + "moa" + File.separator + "log";
		}
		return logPath;
	}
	
	/**
	 * Returns null when the page could not be fetched. Otherwise it returns an array holding a
	 * description or title, and a cover image URL; either slot can be null.
	 */
	public static String[] fetchLinkInfo(String url) {
    	String res = null;
		res = httpGetString(url);
		String[] data = new String[2];
		if (null == res) {
			data = null;
		} else {
			parseHtmlMeta(res, data);
		}
		return data;
	}
	
	/**
	 * Uses 10-second connect and read timeouts. Only a 200 response returns a body, decoded as
	 * UTF-8 when the response names no charset. Other statuses and IO errors return null.
	 */
	private static String httpGetString(String httpUrl){
		InputStream content = null;
		String res = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();   
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);   
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);   
			HttpGet httpGet = new HttpGet(httpUrl);
			HttpResponse response = httpclient.execute(httpGet);
			if (null != response){   
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){   
					res = EntityUtils.toString(response.getEntity(),"UTF-8");
				}
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(content != null){
				try {
					content.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * The selectors take meta tags whose name ends in "description" and img tags whose id ends in
	 * "ixcover". Each loop keeps the last match. An empty description falls back to the page
	 * title, and an empty cover leaves data[1] unset.
	 */
	private static void parseHtmlMeta(final String httpResStr, final String[] data) {
		Document doc = Jsoup.parse(httpResStr);
		if (doc != null) {
			Elements descriptionMetas = doc.select("meta[name$=description]");
			Elements coverImages = doc.select("img[id$=ixcover]");
			Elements titleElements = doc.getElementsByTag("title");
			String description = null;
			String coverUrl = null;
			String title = null;

			if (descriptionMetas != null) {
				for (final Element e : descriptionMetas) {
					description = e.attr("content");
				}
			}
			if (coverImages != null) {
				for (final Element e : coverImages) {
					coverUrl = e.attr("src");
				}
			}
			if (titleElements != null) {
				for (final Element e : titleElements) {
					title = e.ownText();
				}
			}

			if (description != null && !"".equals(description)) {
				data[0] = description;
			} else {
				data[0] = title;
			}
			if (coverUrl != null && !"".equals(coverUrl)) {
				data[1] = coverUrl;
			}
		}
	}
}
