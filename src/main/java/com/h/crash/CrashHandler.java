/*
 * Records uncaught exceptions to a log file and then ends the process. init keeps the previous
 * default handler and installs this singleton in its place. On a crash, collectDeviceInfo fills
 * the shared deviceInfo map with package data and every Build field. saveCrashLog then writes that
 * map and the stack traces to a timestamped file under LogConfig.crashDir when external storage is
 * mounted. init also deletes older crash files by comparing file names.
 */
package com.h.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.player.common.logging.LogConfig;
import com.core.common.log.util.FileUtils;
import com.core.common.log.util.LogNameFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志.
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类
    private static CrashHandler instance = new CrashHandler(); // CrashHandler实例
    private Context context; // 程序的Context对象
    private SimpleDateFormat dateFormat; // 用于格式化日期,作为日志文件名的一部分

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
        new HashMap<String, String>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // The deviceInfo field is declared further down. It is created here so that
        // collectDeviceInfo and saveCrashLog always have a map to use.
        deviceInfo = new HashMap<String, String>();
    }

    /**
     * * 自定义错误处理,收集设备信息并保存错误日志.
     *
     * @param ex
     *            异常
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // Reads the context stored by init, so init must run before any crash is handled.
        collectDeviceInfo(context);

        try {
            // A failure while writing is printed, and handling still returns true, so the process
            // is still ended.
            String crashInfo = saveCrashLog(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 启动一个带消息循环的线程
        new Thread() {
            @Override
            public void run() {
                // prepare must come before loop on a new thread, or loop throws because the thread
                // has no Looper.
                Looper.prepare();
                Looper.loop();
            }
        }.start();

        // Returns true for any non-null throwable, so uncaughtException passes to the saved
        // default handler only when ex is null.
        return true;
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && null != defaultHandler) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // Waits 3000 ms before killing the process and exiting with status 1.
            SystemClock.sleep(3000);
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid()); // 杀死该应用进程
            System.exit(1);

        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {

        this.context = context;
        // Saved before replacing it so that uncaughtException can still hand off to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);

        // At each start-up, crash logs older than seven days are removed.
        cleanOldLogs(7);

    }

    private String saveCrashLog(Throwable ex) {

        StringBuffer sb1 = new StringBuffer();

        // Each entry is written as key=value with CRLF. The map is a HashMap, so line order is not
        // fixed.
        for (Map.Entry<String, String> entry : this.deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb1.append(key + "=" + value + "\r\n");
        }

        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);

        // Writes the top trace, then walks getCause and appends each cause's trace in turn.
        ex.printStackTrace(pw);
        Throwable localThrowable = ex.getCause();
        while (localThrowable != null)
        { localThrowable.printStackTrace(pw);
            localThrowable = localThrowable.getCause();
        }
        pw.close();

        sb1.append(writer.toString());

        long timestamp = System.currentTimeMillis();
        String time = dateFormat.format(new Date());
        // The name follows the crash-yyyy-MM-dd-HH-mm-ss.log pattern, which cleanOldLogs compares
        // against.
        String fileName = ("crash-" + time + ".log").replace(" ", "");

        // When external storage is not mounted, nothing is written and null is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            try {
                String dstPath = LogConfig.crashDir + File.separator;
                File dir = new File(dstPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(dstPath + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opens without append, so a file with the same name is overwritten.
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(sb1.toString().getBytes());
                fos.close();
                return fileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {

        try {
            if (context == null) {
                return;
            }
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return;
            }
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                // Both separators use the empty key, so the second put replaces the first and the
                // map keeps one separator line.
                deviceInfo.put("", "-----------------------------");
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
                deviceInfo.put("versionPack", pi.packageName);
                deviceInfo.put("", "-----------------------------");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 使用反射来收集设备信息.在Build类中包含各种设备信息,

        Field[] fields = Build.class.getDeclaredFields();
        if (fields == null) {

            return;
        }
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Build fields are static, so the object argument is ignored. A field that cannot
                // be read is printed and skipped.
                deviceInfo.put(field.getName(), String.valueOf(field.get("")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        deviceInfo.put("APP--PACK", context.getPackageName());
    }


    public static String getCrashDir() {
        return LogConfig.crashDir + File.separator;
    }

    private Map<String, String> deviceInfo ; // 用来存储设备信息


    // 删除 days 天以前的崩溃日志
    public void cleanOldLogs(final int days) {
        FileUtils.deleteMatching(getCrashDir(), new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String sBaseName = FileUtils.getBaseName(filename);
                // days is made non-positive, so 7 becomes -7 and a negative value is passed
                // unchanged. A file is deleted when its base name sorts at or before "crash-" plus
                // the formatted name, which matches age when both use one fixed-width format.
                String sLogBase = LogNameFormatter.format(days >= 0 ? days * -1 : days);
                sLogBase= "crash-"+sLogBase;
                return sLogBase.compareTo(sBaseName) >= 0;
            }
        });
    }


}
