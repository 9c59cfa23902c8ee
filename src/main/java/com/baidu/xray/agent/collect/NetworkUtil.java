/*
 * Describes the active network through a ConnectivityManager that each query fetches lazily from
 * the context stored by init and then keeps in a static field. getNetworkInfo gives a multi-line
 * text summary. getNetworkType gives a label such as "WIFI" or "4G". getNetworkTypeName gives the
 * upper-cased type name that isConnected tests. init must run first, since the lazy fetch reads
 * mContext.
 */
package com.baidu.xray.agent.collect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.xray.agent.util.Logger;

public class NetworkUtil {
    public static ConnectivityManager connectivityManager;

    public static Context mContext;

    public static String getNetworkInfo() {
        StringBuilder sb = new StringBuilder();
        // Returns "N/A" when there is no active network. It returns an empty string if the manager
        // is missing or a RuntimeException occurs, such as one caused by an unset mContext.
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) mContext.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
            }
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                String retNa = "N/A";
                if (info == null) {
                    return retNa;
                }
                if (!info.isConnected()) {
                    sb.append("type: none").append("\n");
                } else {
                    // A connected Wi-Fi network gives "type: WIFI\n"; mobile networks add subType
                    // and isRoaming lines.
                    sb.append("type: ").append(info.getTypeName()).append("\n");
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        sb.append("subType: ").append(info.getSubtypeName()).append("\n");
                        TelephonyManager mTM = (TelephonyManager) mContext.getSystemService(
                                Context.TELEPHONY_SERVICE);
                        sb.append("isRoaming: ")
                                .append(mTM.isNetworkRoaming() ? "yes" : "no").append("\n");
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.error("getNetworkInfo", e);
        }
        return sb.toString();
    }

    public static String getNetworkType() {
        String networkType = "N/A";
        // Unlike the other two queries, this method catches nothing, so an unset mContext throws
        // here.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager == null) {
            return networkType;
        }
        NetworkInfo netID = connectivityManager.getActiveNetworkInfo();
        // No active network gives "UNKNOWN" and a known but disconnected one gives "NONE". A
        // connected network that is neither Wi-Fi nor mobile keeps "N/A".
        if (netID != null) {
            if (netID.isConnected()) {
                if (netID.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (netID.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String subName = netID.getSubtypeName();
                    switch (netID.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case 7: // TelephonyManager.NETWORK_TYPE_1xRTT:
                        case 11: // TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case 8: // TelephonyManager.NETWORK_TYPE_HSDPA:
                        case 9: // TelephonyManager.NETWORK_TYPE_HSUPA:
                        case 10: // TelephonyManager.NETWORK_TYPE_HSPA:
                        case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case 14: // TelephonyManager.NETWORK_TYPE_EHRPD:
                        case 15: // TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "4G";
                            break;
                        default:
                            // Subtypes not listed above are matched by name, so an unlisted
                            // subtype named "WCDMA" still maps to "3G"; anything else becomes
                            // "UNKNOWN".
                            if ((subName != null)
                                    && (subName.equalsIgnoreCase("TD-SCDMA")
                                        || subName.equalsIgnoreCase("WCDMA")
                                            || subName.equalsIgnoreCase("CDMA2000"))) {
                                networkType = "3G";
                            } else {
                                networkType = "UNKNOWN";
                            }
                            break;
                    }
                }
            } else {
                networkType = "NONE";
            }
        } else {
            networkType = "UNKNOWN";
        }
        return networkType;
    }

    public static String getNetworkTypeName() {
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) mContext.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
            }
            if (connectivityManager == null) {
                return "UNKNOWN";
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return "UNKNOWN";
            }
            if (!info.isConnected()) {
                return "NONE";
            }
            // A connected network's type name is upper-cased, so "mobile" would become "MOBILE".
            return info.getTypeName().toUpperCase();
        } catch (RuntimeException ignored) {
        }

        // A RuntimeException, such as one caused by an unset mContext, also ends here as
        // "UNKNOWN".
        return "UNKNOWN";
    }

    public static void init(Context context) {
        // Only the first context is kept.
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * The agent keeps no cookie of its own; the "ev" record sends it empty.
     */
    public static String getCookie() {
        return "";
    }

    public static boolean isConnected() {
        // True when getNetworkTypeName reports a connected network, meaning neither "NONE" nor
        // "UNKNOWN". The state is queried twice, so a change between the two calls can affect the
        // result.
        return !getNetworkTypeName().equals("NONE") && !getNetworkTypeName().equals("UNKNOWN");
    }
}
