/*
 * Shared helpers for size formatting, toasts, delayed main-thread callbacks, phone checks and
 * masking, login state, asset reading, city-name matching and guide timing. Toasts and assets go
 * through the TaxiApplication instance. Phone and guide state are read from the default SPUtils
 * store, and the login token comes from LoginRepository.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import com.baidu.adt.hmi.taxihailingandroid.TaxiApplication;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.blankj.utilcode.util.SPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    /**
     * 1024
     */
    private static final int SIZETYPE = 1024;

    /**
     * Picks the largest unit the size reaches, so 1536 gives "1.50 KB" and 1023 gives "1023 B".
     * The largest threshold, 1024^3 = 1073741824, still fits in an int. Formatting uses the
     * default locale.
     */
    public static String convertSize(long size) {
        if (size >= SIZETYPE * 1024 * 1024) {
            return String.format("%.2f GB", (float) size / (SIZETYPE * 1024 * 1024));
        } else if (size >= SIZETYPE * 1024) {
            return String.format("%.2f MB", (float) size / (SIZETYPE * 1024));
        } else if (size >= SIZETYPE) {
            return String.format("%.2f KB", (float) size / SIZETYPE);
        } else {
            return String.format("%d B", size);
        }
    }

    /**
     * Uses the application context so callers need no Activity.
     */
    public static void showToast(String msg) {
        Toast.makeText(TaxiApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message is the same whatever the throwable.
     */
    public static void showError(Throwable throwable) {
        showToast("网络错误");
    }

    /**
     * Emits once after delayMs and delivers next on AndroidSchedulers.mainThread(); the returned
     * handle is discarded, so it cannot be cancelled.
     */
    public static void delayToDo(int delayMs, Consumer<? super Long> next) {
        Flowable.timer(delayMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(next)
                .subscribe();
    }

    // 判断手机格式是否正确
    public static boolean isMobileNo(String mobiles) {
        // Accepts exactly 11 digits starting with 1, so "13800000000" matches and "23800000000"
        // does not. A null argument throws in matcher.
        Pattern p = Pattern.compile("^(1[0-9])\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean notLogin() {
        // A user counts as not logged in when the stored token is null or empty.
        return TextUtils.isEmpty(LoginRepository.getInstance().getLoginToken());
    }

    public static String getPhone() {
        // Reads the stored number, which is "" when the key is absent.
        return SPUtils.getInstance().getString("key_user_phone_num");
    }

    //隐藏手机中间4位
    public static String getEncryptPhone() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        // Keeps the first 3 and last 4 of an 11-character number, so "13812345678" becomes
        // "138****5678". A stored value shorter than 11 characters throws
        // StringIndexOutOfBoundsException.
        return TextUtils.concat(phone.substring(0, 3), "****", phone.substring(7, 11)).toString();
    }

    /**
     * Lines are concatenated without separators, so line breaks are dropped from the result. Open
     * and read failures propagate to the caller.
     */
    public static String readAsset(String filePath) throws Exception {
        AssetManager assetManager = TaxiApplication.getApplication().getAssets();
        InputStream inputStream = assetManager.open(filePath);
        InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader br = new BufferedReader(in);
        String line = null;
        StringBuilder builder = new StringBuilder();
        while ((line = br.readLine()) != null) {
            builder.append(line);
        }
        return builder.toString();
    }

    /**
     * Returns the style file's path in internal storage. The file is copied from
     * assets/customConfigdir only when it does not already exist. IOExceptions are swallowed and
     * the path is returned even when the copy failed, so callers cannot tell a missing file from a
     * present one.
     */
    public static String getCustomStyleFilePath(Context context, String customStyleFileName) {
        String customStyleFilePath = "";
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            String parentPath = context.getFilesDir().getAbsolutePath();
            customStyleFilePath = parentPath + "/" + customStyleFileName;
            File file = new File(customStyleFilePath);
            if (file.exists()) {
                return customStyleFilePath;
            } else {
                inputStream = context.getAssets().open("customConfigdir/" + customStyleFileName);
                int length = inputStream.available();
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                file.createNewFile();
                outputStream = new FileOutputStream(file);
                outputStream.write(buffer);
            }
        } catch (IOException exception) {
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }

                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException exception) {
            }
        }
        return customStyleFilePath;
    }

    /**
     * 比较两个城市名是否相同（忽略“市”字）
     */
    public static boolean compareCityName(String cityName1, String cityName2) {
        if(TextUtils.isEmpty(cityName1) || TextUtils.isEmpty(cityName2)){
            return false;
        }
        // Every "市" is removed from both names before comparing, so "北京市" matches "北京". An empty
        // or null name never matches.
        return cityName1.replaceAll("市", "").equals(cityName2.replaceAll("市", ""));
    }

    /**
     * 判断城市是否在某城市列表中
     */
    public static boolean isInCity(ArrayList<String> cities, String city) {
        // Null or empty inputs mean no match.
        if (cities == null || cities.size() == 0 || TextUtils.isEmpty(city)) {
            return false;
        }
        // The same "市" stripping is applied to the needle and to each list entry, and the first
        // equal entry returns true.
        city = city.replaceAll("市", "");
        for (String it : cities) {
            String item = it.replaceAll("市", "");
            if (city.equals(item)) return true;
        }

        return false;
    }

    public static boolean showGuide(){
        // 30 days is 2,592,000 seconds. The guide shows when it was never marked shown (-1) or
        // when the stored show time, kept in seconds, is more than that far back.
        long secondsPerMonth = 3600 * 24 * 30;
        long currentTime = System.currentTimeMillis() / 1000;
        return SPUtils.getInstance().getInt("key_guide_shown", -1) == -1
                || (currentTime - SPUtils.getInstance().getLong("key_guide_show_time")) > secondsPerMonth;
    }
}
