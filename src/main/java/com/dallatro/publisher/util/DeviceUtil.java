/*
 * Collects device identifiers, hardware and build facts, app package info and display conversions
 * as static helpers that return plain values. The identifier getters share one pattern: pick a
 * platform API by SDK level, check READ_PHONE_STATE through checkPermission where that API needs
 * it, catch failures, and turn null into an empty string, so callers get "" rather than an
 * exception. getDeviceId chains three of them as fallbacks: IMEI first, then a validated MAC
 * address, then the Android ID. The MAC getter dispatches by version to a WifiManager reading,
 * sysfs files or the network interface list. From Android 10 on, the IMEI, IMSI, MAC and serial
 * getters return "".
 */
package com.dallatro.publisher.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * Has no fields; every method is static and depends on the others only through the helpers it
 * calls.
 */
public class DeviceUtil {

    /**
     * Uses Context.checkSelfPermission from Android 6.0 (API 23) on, and before that asks
     * PackageManager whether this app's own package holds the permission. A null context or an
     * exception from either call yields false, so callers treat "unknown" the same as "denied".
     */
    private static boolean checkPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }

        boolean permissionGranted = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionGranted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                permissionGranted = context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return permissionGranted;
    }

    /**
     * Get device indicate, if imei is empty, it will return Mac adress<br>
     * and mac adress is empty, will return android id<br>
     * @return device indicate
     */
    public static String getDeviceId(Context context) {
        // Order matters here: the IMEI is preferred, a MAC is only tried when the IMEI is empty,
        // and the Android ID is the last resort. The result can still be "" when all three come
        // back empty.
        String deviceId = getImei(context);
        if (StringUtil.isEmpty(deviceId)) {
            deviceId = getMacAddress(context);
        }

        if (StringUtil.isEmpty(deviceId)) {
            deviceId = getAndroidId(context);
        }

        return deviceId;
    }

    /**
     * Get device imei, please add &lt;uses-permission android:name="android.permission.READ_PHONE_STATE"/&gt;
     * in AndroidManifest.xml.<br>
     * And request permission when SDK > 23.
     * @return device imei
     */
    public static String getImei(Context context) {
        if (context == null) {
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }

        String imei = "";

        // Below Android 10 the identifier calls need READ_PHONE_STATE, so without it the method
        // returns "" before querying TelephonyManager. From Android 10 on neither branch below
        // runs, imei stays "" and fails validation, so the result is always "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // android 10
            if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
        }

        try {
            // The bound is inclusive, so API 26 (Android 8.0) still uses getDeviceId. The per-slot
            // getDeviceId(int) form is used from API 23; below that only the single getDeviceId()
            // is called.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) { // android 8.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // slot indexes 0 and 1
                    imei = telephonyManager.getDeviceId(0);
                    if (StringUtil.isEmpty(imei)) {
                        imei = telephonyManager.getDeviceId(1);
                    }
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // android 8.1 to 9
                // For Android 8.1 and 9, the IMEI of slot 0 is tried, then slot 1. Only if both
                // are empty is the MEID of slot 0 and then slot 1 read, and an MEID is kept only
                // if it passes the same 15-digit check below.
                imei = telephonyManager.getImei(0);
                if (StringUtil.isEmpty(imei)) {
                    imei = telephonyManager.getImei(1);
                }

                if (StringUtil.isEmpty(imei)) {
                    imei = telephonyManager.getMeid(0);
                    if (StringUtil.isEmpty(imei)) {
                        imei = telephonyManager.getMeid(1);
                    }
                }
            }

            // Every successful read ends here, so whatever was read is replaced by "" unless it is
            // a 15-character value that passes the check-digit test.
            if (!isValidImei(imei)) {
                imei = "";
            }

        } catch (Exception e) {
            LogUtil.logError("getImei error: " + e.getLocalizedMessage());
        }

        return imei;
    }

    /**
     * Accepts only a 15-character string that is not fifteen zeros and whose last digit equals the
     * Luhn check digit of the first 14. Characters that are not digits make the Integer parsing
     * throw a NumberFormatException to the caller.
     */
    private static Boolean isValidImei(String deviceImei) {
        if (StringUtil.isEmpty(deviceImei) || deviceImei.equalsIgnoreCase("000000000000000")) {
            return false;
        }

        if (deviceImei.length() != 15) {
            return false;
        }

        int checkNum = Integer.valueOf(deviceImei.substring(14));
        String valid_text = deviceImei.substring(0, 14);
        char[] ch_text = valid_text.toCharArray();
        int sum = 0;
        // The body consumes two digits per pass (the i++ inside the index plus the loop header),
        // so the 14 payload digits form seven pairs. The second digit of each pair is doubled and
        // reduced by 9 when it reaches two digits, e.g. 7 becomes 14, then 5.
        for (int i = 0; i < ch_text.length; i++) {
            int a1, a2;
            a1 = Integer.parseInt(String.valueOf(ch_text[i++]));
            a2 = Integer.parseInt(String.valueOf(ch_text[i]));

            a2 *= 2;
            if (a2 >= 10) {
                a2 -= 9;
            }

            sum += a1 + a2;
        }

        // The check digit is the amount that brings the sum up to a multiple of 10, or 0 when it
        // already is one. Example: for 11111111111111 each pair adds 1 + 2 = 3, so the sum is 21
        // and 21 % 10 = 1. The expected digit is therefore 9, and 111111111111119 is accepted.
        int sum2 = sum % 10;
        int result = 0;
        if (sum2 != 0) {
            result = 10 - sum2;
        }
        return result == checkNum;
    }

    /**
     * Get IMSI from telephony manager,<br>
     * Please add &lt;uses-permission android:name="android.permission.READ_PHONE_STATE"/&gt;
     * in AndroidManifest.xml.<br>
     * And request permission when SDK > 23.
     * @return IMSI as string
     */
    public static String getImsi(Context context) {
        if (context == null) {
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }

        String imsi = "";
        try {
            // The IMSI is read only below Android 10 and only with READ_PHONE_STATE; on Android 10
            // and later imsi stays "" and is returned as is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // android 10
                if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return "";
                }

                imsi = telephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
            LogUtil.logError("DeviceUtil getImsi error: " + e.getLocalizedMessage());
        }

        // getSubscriberId may return null when the value is unavailable, so null is normalised to
        // "" like the other getters do.
        if (imsi == null) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * Get android id of device.<br>
     * @return android id of device
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }

        String androidId = "";

        try {
            // Reads the settings provider under the ANDROID_ID key. An exception is logged and,
            // like a missing entry that comes back null, ends as "".
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtil.logError("DeviceUtil getAndroidId error: " + e.getLocalizedMessage());
        }

        if (androidId == null) {
            androidId = "";
        }

        return androidId;
    }

    /**
     * Get Mac address of device, that is, get wifi adress of device.<br>
     * Below Android 6.0 it is WifiInfo.getMacAddress(), then it is read from files or network interfaces.<br>
     * May not be able to get it.<br>
     * @return mac address
     */
    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }

        String macAddress = "";
        try {
            // The version picks the source: below Android 6.0 WifiInfo, on 6.0 exactly the sysfs
            // files, and on 7.0 through 9 the interface list. From Android 10 nothing is read and
            // the result is "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // android 6.0
                macAddress = getMacByWifiManager(context);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                macAddress = getMacByShell();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                macAddress = getMacFromHardware();
            }

            // Whichever source answered, the value must pass isValidMac; anything with extra
            // characters or another layout becomes "".
            if (!isValidMac(macAddress)) macAddress = "";
        } catch (Exception e) {
            LogUtil.logError("DeviceUtil getMacAddress error: " + e.getLocalizedMessage());
        }

        return macAddress;
    }

    private static boolean isValidMac(String macAddress) {
        if (StringUtil.isEmpty(macAddress)) {
            return false;
        }

        // The pattern needs exactly six two-digit hex groups separated by '-', ',' or ':'. Because
        // matches covers the whole string, nothing may surround them: "AA:BB:CC:DD:EE:FF" and
        // "aa-bb-cc-dd-ee-ff" pass, while "AABBCCDDEEFF" fails.
        boolean result = macAddress.matches("([A-Fa-f0-9]{2}[-,:]){5}[A-Fa-f0-9]{2}");
        if (!result) {
            LogUtil.logWarn("it is not a valid MAC address");
        }

        return result;
    }

    private static String getMacByWifiManager(Context context) {
        if (context == null) {
            return "";
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }

        String macAddress = "";
        try {
            // getConnectionInfo may return null, which leaves macAddress as ""; a null MAC from
            // WifiInfo is also turned into "" further down.
            WifiInfo connectedAdress = wifiManager.getConnectionInfo();
            if (connectedAdress != null) {
                macAddress = connectedAdress.getMacAddress();
            }
        } catch (Exception e) {
            LogUtil.logError("DeviceUtil getMacByWifiManager error: " + e.getLocalizedMessage());
        }

        if (macAddress == null) {
            macAddress = "";
        }

        return macAddress;
    }

    /**
     * Runs cat on the wlan0 sysfs address file as a child process and keeps the first output line,
     * trimmed. With no output, or an IOException while starting or reading the process, the result
     * is "".
     */
    private static String getMacByCat() {
        String macAddress = "";

        String exec_cat = "cat /sys/class/net/wlan0/address";
        String line = "";

        try {
            Process process = Runtime.getRuntime().exec(exec_cat);
            InputStreamReader isr = new InputStreamReader(process.getInputStream());
            LineNumberReader in = new LineNumberReader(isr);

            // line starts as "" rather than null only so the loop is entered; the break after the
            // first non-null line means at most one line is kept.
            while (line != null) {
                line = in.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }

        } catch (IOException e) {
            LogUtil.logError("DeviceUtil getMacAddress error: " + e.getLocalizedMessage());
        }

        return macAddress;
    }

    /**
     * Walks the interfaces in the order the system lists them and stops at the first one named
     * wlan0 or eth0, ignoring case. If that interface has no hardware address, the method returns
     * "" without looking for the other name.
     */
    private static String getMacFromHardware() {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all.hasMoreElements()) {
                NetworkInterface networkInterface = all.nextElement();
                if (!networkInterface.getName().equalsIgnoreCase("wlan0") && !networkInterface.getName().equalsIgnoreCase("eth0")) {
                    continue;
                }

                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is written as two upper-case hex digits plus a colon, and the
                    // formatter prints a Byte unsigned, so negative bytes work too. For example,
                    // bytes 0x0A and 0xFF give "0A:FF:", and the trailing colon is deleted next.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }

                return res1.toString();
            }
        } catch (Exception e) {
            LogUtil.logError("DeviceUtil getMacFromHardware error: " + e.getLocalizedMessage());
        }

        return "";
    }

    private static String getMacByShell() {
        String macAddress = "";

        try {
            // The files are tried in this order and the first non-empty line wins, so wlan0 is
            // preferred over eth0, and the virtual wlan0 path is the last fallback.
            String[] shellPaths = new String[] {
                    "/sys/class/net/wlan0/address",
                    "/sys/class/net/eth0/address",
                    "/sys/devices/virtual/net/wlan0/address"
            };

            for (String shellPath : shellPaths) {
                macAddress = readMacFile(shellPath);
                if (!StringUtil.isEmpty(macAddress)) {
                    break;
                }
            }

        } catch (Exception e) {
            LogUtil.logError("DeviceUtil getMacShell error: " + e.getLocalizedMessage());
        }

        return  macAddress;
    }

    /**
     * Returns the first line of the file without its terminator, or null when the file can't be
     * opened or read. Both readers are closed in the finally block, and close errors are only
     * logged.
     */
    private static String readMacFile(String filePath) {
        String macAddress = null;
        try {
            FileReader fileReader = new FileReader(filePath);
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(fileReader, 1024);
                macAddress = bufferedReader.readLine();
            } finally {
                try {
                    fileReader.close();
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                    LogUtil.logError("DeviceUtil readMac error e1: " +  e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            LogUtil.logError("DeviceUtil readMac error: " +  e.getLocalizedMessage());
        }

        return macAddress;
    }

    /**
     * Get brand of device.
     * @return brand of mobile device
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        if (brand == null) {
            brand = "";
        }

        return brand;
    }

    /**
     * Get model of device.
     * @return model
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }

        return model;
    }

    /**
     * Get products of device. e.g. goldfish_x86 (emulator)
     * @return products
     */
    public static String getProduct() {
        String product = Build.PRODUCT;
        if (product == null) {
            product = "";
        }

        return product;
    }

    /**
     * Get serial number of device.
     * @return serial number
     */
    public static String getSerial(Context context) {
        if (context == null) {
            return "";
        }

        String serial = "";
        try {
            // Below Android 8.0 the static Build.SERIAL field is used. Android 8.0 through 9 need
            // READ_PHONE_STATE for Build.getSerial() and return "" without it. From Android 10
            // nothing is read and "" is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                serial = Build.SERIAL;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return serial;
                }
                serial = Build.getSerial();
            }
        } catch (Exception e) {
            LogUtil.logError("DeviceUtil getSerial error: " + e.getLocalizedMessage());
        }

        if (serial == null) {
            serial = "";
        }

        return serial;
    }

    /**
     * Get the operating system version corresponding to the device. e.g. Android 4.4.2
     * @return Android version
     */
    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        if (version == null) {
            version = "";
        } else {
            // A non-null release such as "4.4.2" becomes "Android 4.4.2"; a null release gives ""
            // with no prefix.
            version = String.format("Android %s", version);
        }

        return version;
    }

    /**
     * Get supported ABIS of Android.
     * @return ABI of Android
     */
    public static String getSupportAbis() {
        String abiStr = "";

        try {
            // The two branches format differently. From Android 5.0, Arrays.toString gives a
            // bracketed list such as "[arm64-v8a, armeabi-v7a]". Older devices get the one or two
            // legacy ABIs joined by a bare comma, e.g. "armeabi-v7a,armeabi", or "" if both are
            // empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] abiList = Build.SUPPORTED_ABIS;
                abiStr = Arrays.toString(abiList);
            } else {
                String abi1 = Build.CPU_ABI;
                String abi2 = Build.CPU_ABI2;
                if (!StringUtil.isEmpty(abi1)) abiStr += abi1;
                if (!StringUtil.isEmpty(abi2)) {
                    if (abiStr.length() > 0) {
                        abiStr += ",";
                    }
                    abiStr += abi2;
                }
            }
        } catch (Exception e) {
            LogUtil.logError("DeviceUtil getSupportAbis error: " + e.getLocalizedMessage());
        }

        return abiStr;
    }

    /**
     * ret app version code
     * @return app version code
     */
    public static int getAppVersionCode(Context context) {
        if (context == null) {
            return 0;
        }

        int versionCode = 0;
        try {
            // Flags 0 request only the basic package info. A NameNotFoundException is logged and
            // leaves the version code at 0, the same value returned for a null context.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("DeviceUtil getAppVersionCode error: " + e.getLocalizedMessage());
        }
        return versionCode;
    }

    /**
     * ret app version name
     * @return version name, e.g. 1.0
     */
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return "";
        }

        String versionName = "";
        try {
            // versionName can be null when the package declares none; that case and a lookup
            // failure both end as "".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("DeviceUtil getAppVersionName error: " + e.getLocalizedMessage());
        }

        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    /**
     * ret app package name
     * @return app package name, e.g. com.example.demo2
     */
    public static String getAppPackageName(Context context) {
        if (context == null) {
            return "";
        }

        String pkgName = "";
        try {
            // The name is read back from PackageInfo for the package the context reports, so on
            // success it matches that package name.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            pkgName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("DeviceUtil getAppPackageName error: " + e.getLocalizedMessage());
        }

        if (pkgName == null) {
            pkgName = "";
        }
        return pkgName;
    }

    /**
     * dp to pix
     * @return pix
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
        // 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * pix to dp
     * @return dp
     */
    public static int pxToDp(Context context, float px) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // The inverse conversion uses the same rounding: at density 2.75, 100 px is about 36.36
        // dp, plus 0.5 gives 36.86, which casts to 36.
        return (int) (px / scale + 0.5f);
    }

    /**
     * get screen width
     * @return screen width by pix
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * get screen height
     * @return screen height by pix
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Sp to Px, according to the resolution rate of the device to zoom. <br>
     * @param spValue sp value
     * @return px value
     */
    public static int spToPx(Context context, int spValue) {
        // Uses scaledDensity, which includes the user's font-size setting, and reads it from the
        // given context's resources rather than the application's. For example, scaledDensity
        // 2.625 and 14 sp give 36.75 + 0.5 = 37.25, cast to 37.
        final float fontScale  = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
