/*
 * Answers connectivity questions and reports the local IP address. Up to Android 5.x it uses the
 * older NetworkInfo API; from Android 6.0 on it uses the NetworkCapabilities of the active
 * network. isNetworkConnected, isWifiConnected and isMobileConnected each return false when the
 * context or ConnectivityManager is missing. getNetworkType dispatches by SDK level to a legacy or
 * a modern helper, both of which map the active connection to a NetworkType ordinal. getIpAddress2
 * picks getMobileIpAddress or getWifiIpAddress from the active network's type, and the Wi-Fi path
 * turns the integer address from WifiInfo into dotted form through intToIpString.
 */
package com.dallatro.publisher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dallatro.publisher.core.code.NetworkType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Has no fields; each call queries the system services afresh, so a result reflects the network
 * state at the moment of that call.
 */
public class NetUtil {

    /**
     * check if network is connected
     * @param context app context
     * @return if network is connected, return true, else false
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;

        if (manager == null) {
            LogUtil.logWarn("NetUtil NetWork_Statue : manager is null");
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
                connected = (netWorkInfo != null && netWorkInfo.isConnected());
            } else {
                // From Android 6.0 on, "connected" means the active network reports a Wi-Fi,
                // cellular or Ethernet transport. Null capabilities give false, and a network
                // whose only transport is some other kind also counts as not connected.
                Network network = manager.getActiveNetwork();
                NetworkCapabilities nw = manager.getNetworkCapabilities(network);

                if (nw != null) {
                    connected = (nw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            nw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            nw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                }
            }
        } catch (Exception e) {
            // Any exception from the connectivity calls is reported as not connected, without
            // logging.
            return false;
        }
        return connected;
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifiConnected = false;

        if (manager == null) return wifiConnected;

        // On Android 6.0 and later only the transport of the active network is checked, not
        // whether it is validated or has internet. Older versions require the active NetworkInfo
        // to be connected and of TYPE_WIFI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = manager.getActiveNetwork();
            NetworkCapabilities nw = manager.getNetworkCapabilities(network);
            if (nw != null) {
                wifiConnected = nw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        } else {
            // Deprecated above api level 28.
            NetworkInfo mWiFiNetworkInfo = manager.getActiveNetworkInfo();
            wifiConnected = (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected() && mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }

        return wifiConnected;
    }

    public static boolean isMobileConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileConnected = false;

        if (manager == null) return mobileConnected;

        // Applies the same rule as isWifiConnected, using the cellular transport or TYPE_MOBILE.
        // While Wi-Fi is the active network this returns false, even if mobile data is also up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = manager.getActiveNetwork();
            NetworkCapabilities nw = manager.getNetworkCapabilities(network);

            if (nw != null) {
                mobileConnected = nw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
        } else {
            // Deprecated above api level 28.
            NetworkInfo mMobileNetworkInfo = manager
                    .getActiveNetworkInfo();
            mobileConnected = (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected() && mMobileNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        }

        return mobileConnected;
    }

    /**
     * network type
     * @return ordinal of the NetworkType
     */
    public static int getNetworkType(Context context) {
        // The result is an ordinal, so its meaning depends on the declaration order of the
        // NetworkType constants; reordering that enum changes the numbers callers receive. Below
        // Android 6.0 the legacy helper is used, because getActiveNetwork needs API 23.
        if (context == null) {
            return NetworkType.UNKNOWN.ordinal();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getNetworkTypeLegacy(context);
        }
        return getNetworkTypeModern(context);
    }

    private static int getNetworkTypeLegacy(Context context) {
        if (context == null) {
            return NetworkType.UNKNOWN.ordinal();
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NetworkType.UNKNOWN.ordinal();
        }

        int netType = NetworkType.UNKNOWN.ordinal();

        try {
            NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
            // A missing or disconnected active network gives UNKNOWN. A connected network that is
            // neither Wi-Fi nor mobile, e.g. Ethernet, falls through the if chain and also stays
            // UNKNOWN.
            if (netWorkInfo == null || !netWorkInfo.isConnected()) {
                return NetworkType.UNKNOWN.ordinal();
            }

            int nType = netWorkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI.ordinal();
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = netWorkInfo.getSubtype();
                // The subtype is bucketed into 2G, 3G and 4G by radio generation, and any subtype
                // not listed maps to UNKNOWN. There is no 5G case, as this helper is only reached
                // below Android 6.0.
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = NetworkType.M_2G.ordinal();
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        netType = NetworkType.M_3G.ordinal();
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NetworkType.M_4G.ordinal();
                        break;
                    default:
                        netType = NetworkType.UNKNOWN.ordinal();
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.logError("NetUtil getNetworkTypeM error:" + e.getLocalizedMessage());
        }

        return netType;
    }

    private static int getNetworkTypeModern(Context context) {
        if (context == null) {
            return NetworkType.UNKNOWN.ordinal();
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NetworkType.UNKNOWN.ordinal();
        }

        int netType = NetworkType.UNKNOWN.ordinal();

        try {
            // This check always holds when reached through getNetworkType, which routes here only
            // from Android 6.0 on. Wi-Fi is tested first, so a network reporting both Wi-Fi and
            // cellular transports is reported as WIFI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = manager.getActiveNetwork();
                NetworkCapabilities nw = manager.getNetworkCapabilities(network);

                if (nw != null) {
                    boolean wifiConnected = nw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    if (wifiConnected) return NetworkType.WIFI.ordinal();

                    boolean mobileConnected = nw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    if (mobileConnected) {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            // For cellular, the generation comes from TelephonyManager's current
                            // network type, not from the capabilities, using the legacy helper's
                            // buckets plus NR for 5G. Ethernet and other non-cellular networks
                            // stay UNKNOWN. An exception from these calls is logged and also
                            // leaves UNKNOWN, since netType is only assigned after getNetworkType
                            // returns.
                            int nType = telephonyManager.getNetworkType();
                            switch (nType) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    netType = NetworkType.M_2G.ordinal();
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    netType = NetworkType.M_3G.ordinal();
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    netType = NetworkType.M_4G.ordinal();
                                    break;
                                case TelephonyManager.NETWORK_TYPE_NR:
                                    netType = NetworkType.M_5G.ordinal();
                                    break;
                                default:
                                    netType = NetworkType.UNKNOWN.ordinal();
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logError("NetUtil getNetworkTypeQ error:" + e.getLocalizedMessage());
        }

        return netType;
    }

    /**
     * check the ip adress
     * @param context app context
     * @return the IP adress of the current network
     */
    public static String getIpAddress2(Context context) {
        if ( context == null ) return "";

        // Unlike the checks above, this method uses the active NetworkInfo on every SDK level. A
        // mobile network is served by scanning interfaces and a Wi-Fi network by WifiManager; any
        // other connected type, or no connection, yields "".
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();

        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            String ipAddress = "";
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                ipAddress = getMobileIpAddress();
            } else if ((activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)){
                ipAddress = getWifiIpAddress(context);
            }

            if (ipAddress == null) ipAddress = "";
            return ipAddress;
        } else {
            LogUtil.logWarn("NetUtil getIPAddress. network error!");
            return "";
        }
    }

    /**
     * get host ip by mobile net
     * @return first non-loopback IPv4 address, or empty
     */
    private static String getMobileIpAddress() {
        // Scans every interface and its addresses in enumeration order and returns the first IPv4
        // address that is not loopback. The scan is not limited to the cellular interface, so on a
        // device with several interfaces the answer depends on that order. An empty list or an
        // exception gives "".
        String ipAddr = "";
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            while(niList.hasMoreElements()) {
                NetworkInterface niTemp = niList.nextElement();
                Enumeration<InetAddress> ipList = niTemp.getInetAddresses();
                while(ipList.hasMoreElements()) {
                    InetAddress ipTemp = ipList.nextElement();
                    if(!ipTemp.isLoopbackAddress() && (ipTemp instanceof Inet4Address)) {
                        return ipTemp.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.logError("NetUtil getIpByMobile error: " +  ex.getLocalizedMessage());
        }

        return ipAddr;
    }

    private static String intToIpString(int ip) {
        StringBuilder ipStr = new StringBuilder()
                .append(ip & 0xFF).append(".")
                .append((ip >> 8) & 0xFF).append(".")
                .append((ip >> 16) & 0xFF).append(".")
                .append((ip >> 24) & 0xFF);
        return ipStr.toString();
    }

    /**
     * get host ip by wifi net
     * @param context app context
     * @return IP address of the wifi connection, or empty
     */
    private static String getWifiIpAddress(Context context) {
        if (context == null) {
            return "";
        }

        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return "";
        }

        String ipAddr = "";
        try {
            // A null WifiInfo throws inside the try and is logged, leaving "". The integer from
            // getIpAddress is passed to intToIpString, which treats its lowest byte as the first
            // octet.
            WifiInfo wifiInfo = manager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ipAddr = intToIpString(ipAddress);
        } catch (Exception ex) {
            LogUtil.logError("NetUtil getIpByWifi error: " +  ex.getLocalizedMessage());
        }

        return ipAddr;
    }
}
