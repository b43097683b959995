/*
 * Finds the install channel string and an agent id parsed from it. getChannelOrDefault checks
 * three sources in order: a static in-memory value, then shared preferences saved for the current
 * version code, then the name of a META-INF entry inside the installed APK. A value found in the
 * APK is written to preferences together with the version code. After an app update the saved
 * version no longer matches, so the channel is read from the APK again. getChannel and getAgentId
 * both go through this same lookup.
 */
package com.dallatro.publisher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

    private static final String VERSION_KEY = "cztchannel_version";
    private static final String CONFIG_FILE_NAME = "config.properties";

    /**
     * Once this holds a non-empty channel, every later call returns it for the rest of the process
     * without touching preferences or the APK. An empty result is not kept, so the full lookup
     * runs again on the next call.
     */
    private static String cachedChannel;

    /**
     * 获取来源渠道
     *
     * @param context context
     * @return String
     */
    public static String getChannel(Context context) {
        // Returns "" when no source yields a channel.
        return getChannelOrDefault(context, "");
    }

    public static int getAgentId(Context context) {
        // The id stays 0 when the channel is empty or is not an integer; for example "1001" gives
        // 1001, while "abc" throws, is logged, and gives 0.
        int id = 0;
        try {
            String tmp = getChannelOrDefault(context, "");
            if (!StringUtil.isEmpty(tmp)) {
                id = Integer.parseInt(tmp);
            }
        } catch (Exception e) {
            LogUtil.logError("sdk agentId error! msg: " + e.getLocalizedMessage());
        }
        return id;
    }

    /**
     * 获取channel, 获取不到时返回默认值 s
     *
     * @param context context
     * @return String
     */
    public static String getChannelOrDefault(Context context, String s) {
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        // Used only while the saved version code matches the installed one; otherwise this returns
        // "" and the lookup falls through to the APK.
        cachedChannel = loadSavedChannel(context);
        if (!TextUtils.isEmpty(cachedChannel)) {
            return cachedChannel;
        }
        // The APK scan runs only when neither memory nor preferences has a channel, and a hit is
        // saved so later launches skip the scan.
        cachedChannel = readChannelFromApk(context, CONFIG_FILE_NAME);
        if (!TextUtils.isEmpty(cachedChannel)) {
            saveChannel(context, cachedChannel);
            return cachedChannel;
        }
        // The default s is returned but not stored in cachedChannel.
        return s;
    }

    /**
     * 使用java util压缩类来解压缩
     * 读apk渠道文件
     */
    private static String readChannelFromApk(Context context, String channelFileName) {
        String channel = "";
        ZipFile zipfile = null;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            // The match is a prefix test, so the channel is carried in an entry name such as
            // META-INF/config.properties_1001.
            String key = "META-INF/" + channelFileName;
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    channel = entryName;
                    LogUtil.logInfoIfEnabled("getChannelFromApk! entryName: " + entryName);
                    long entrySize = entry.getSize();
                    LogUtil.logInfoIfEnabled("getChannelFromApk! entryName.size: " + entrySize);
                    // The entry's lines are only logged and never used as the channel. A size of 0
                    // or an unknown size (-1) skips reading them.
                    if (entrySize > 0) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(zipfile.getInputStream(entry)));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            LogUtil.logInfoIfEnabled("getChannelFromApk! content: " + line.trim());
                        }
                        reader.close();
                    }
                    // Stops at the first matching entry, so if several entries match, only the
                    // first one in zip order counts.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Everything after the first underscore is the channel. "META-INF/config.properties_1001"
        // gives "1001", and "…_a_b" gives "a_b". A name with no underscore, or no entry found
        // (channel ""), leaves a single piece and returns "". A trailing underscore, as in "…_",
        // also yields "" because split drops trailing empty strings.
        String[] infos = channel.split("_");
        if (infos.length >= 2) {
            return channel.substring(infos[0].length() + 1);
        }
        return "";
    }

    /**
     * 保存当前apk 渠道. 此操作在getChannelOrDefault中进行
     */
    private static void saveChannel(Context context, String channel) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // The channel is stored under the key "config.properties", and the version code is stored
        // next to it so loadSavedChannel can tell whether the app has been updated since.
        editor.putString(CONFIG_FILE_NAME, channel);
        editor.putInt(VERSION_KEY, getVersionCode(context));
        editor.apply();
    }

    private static String loadSavedChannel(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int versionInManifest = getVersionCode(context);
        // -1 means the version code could not be read, and then the saved value is ignored.
        if (versionInManifest == -1) {
            return "";
        }
        int savedVersion = pref.getInt(VERSION_KEY, -1);
        if (savedVersion == -1) {
            return "";
        }
        // A different version code means the app was updated, so the saved channel is ignored and
        // the APK is read again.
        if (versionInManifest != savedVersion) {
            return "";
        }
        return pref.getString(CONFIG_FILE_NAME, "");
    }

    private static int getVersionCode(Context c) {
        try {
            PackageInfo packageInfo = c
                    .getPackageManager()
                    .getPackageInfo(c.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 is the marker loadSavedChannel checks for a failed lookup.
        return -1;
    }
}
