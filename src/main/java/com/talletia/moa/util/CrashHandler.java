/*
 * Installs itself as the process-wide uncaught exception handler. On a crash it gathers package
 * and Build details into a map, then formats them with the stack trace into a report on a separate
 * thread. The report is uploaded through the service and, if the upload reports failure, written
 * to external storage when it is mounted. init must run first, because it supplies the context and
 * device model that the crash path reads. The crash is always treated as handled, so the process
 * waits three seconds for the report thread and then kills itself.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.talletia.moa.service.MOAServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();
    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Filled by collectDeviceInfo and read by buildCrashReport. Entries persist across calls, and
     * a repeated key overwrites the earlier value.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private String model;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.model = Build.MODEL;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The pause gives the report thread started in handleException time to upload or
                // save the report before the process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex != null) {
            new LooperThread(this).start();

            // Device details are gathered on the crashing thread before the report thread starts,
            // so the report sees a filled map.
            collectDeviceInfo(context);

            new Thread(new CrashReportTask(this, ex)).start();
        }
        // A null throwable does no work but still counts as handled.
        return true;
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing version name is stored as the text "null", which then also appears in
                // the report file name.
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (NameNotFoundException e) {
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Static fields are read with a null receiver. Any field whose read or toString
                // throws is skipped silently.
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
            }
        }
    }

    String buildCrashReport(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // HashMap gives no fixed order, so the key=value lines may appear in any order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Each chained cause is printed as its own trace after the top one.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());

        String fileName = null;
        try {
            String time = dateFormat.format(new Date());
            String modeltest = model.replace("+", "");
            // For version 1.0 and model "X+1" this yields "1.0_X1_", then the 14-digit timestamp,
            // then "ixin.log".
            fileName = deviceInfo.get("versionName") + "_" + modeltest + "_"
                    + time + "ixin.log";
            // A local copy is kept only when the upload returns false and external storage is
            // mounted. Either way, the full report then goes to the log.
            if(!MOAServiceImpl.getInstance().uploadErrorLogNew(fileName, sb.toString())){
                if (Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {

                    File dir = new File("/sdcard/ixin/log/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(
                            "/sdcard/ixin/log/" + fileName);
                    fos.write(sb.toString().getBytes());
                    fos.close();

                }
            }
            Log.e("CrashHandler", "catch error moa: " + sb.toString());
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file moa...",
                    e);
            // Any exception while uploading or writing is logged and makes the result null.
            fileName = null;
        }
        return fileName;
    }

}
