/*
 * Builds parameter lists, signatures and URLs for HTTP requests; every member is static.
 * buildParams and the getXxxParams helpers assemble key/value pairs from caller values, device and
 * app data and the current user. appendCommonParams and appendParamsToUrl finish a list by adding
 * a token from computeSign, which sorts the list in place and MD5-hashes it with a fixed salt
 * string, while encodeParams encrypts the pairs into one string. resolveUrl picks a host from
 * preferences for relative paths.
 */
package com.sina.wabei.rxhttp;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.orhanobut.logger.Logger;
import com.sina.wabei.App;
import com.sina.wabei.AppConfig;
import com.sina.wabei.model.UserInfo;
import com.sina.wabei.preference.model.PrefConfig;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.preference.preference.PreferenceManager;
import com.sina.wabei.util.AppInfo;
import com.sina.wabei.util.CryptoUtil;
import com.sina.wabei.util.CryptoUtils;
import com.sina.wabei.util.DeviceUtils;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.Md5Utils;
import com.sina.wabei.util.SignUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class RequestHelper {

    public static final ArrayList<String> excludedKeys = new ArrayList<>();

    /**
     * Both read AppConfig.getBaseUrl() once at class load, and the page URLs below are built from
     * that value at the same moment, so a later change to the base URL does not reach them.
     */
    public static final String baseUrl = AppConfig.getBaseUrl();
    public static final String hostUrl = AppConfig.getBaseUrl();
    public static final String verifyCodeUrl = AppConfig.getBaseUrl() + "/index/getVerify?random=";
    public static final String aboutUrl = baseUrl + "/user/about";
    public static final String topListUrl = baseUrl + "/user/toplist";
    public static final String noviceUrl = baseUrl + "/user/novice";
    public static final String inviteIncomeUrl = baseUrl + "/Home/User/invite_income";
    public static final String earningUrl = baseUrl + "/Home/Userwkd/earning";
    public static final String inviteUrl = baseUrl + "/invite/wb";
    public static final String logoUrl = baseUrl + "/Public/Home/images/logo.jpg";
    public static final String qrCodeUrl = baseUrl + "/Public/Home/images/ewm.jpg?ver=20160303";
    public static final String strategyUrl = baseUrl + "/user/startegy_wb";
    public static final String helpUrl = baseUrl + "/user/help";
    public static final String focusUrl = baseUrl + "/user/focus";
    public static final String ycHelpUrl = baseUrl + "/user/yc_help";
    public static final String withdrawalUrl = baseUrl + "/withdrawal/index";
    public static final String envelopeUrl = baseUrl + "/user/envelope";

    /**
     * Pairs config.keys with params by position, keys[i] with params[i].toString(); null keys and
     * keys past the end of params are skipped, as are extra params. With skipInvalidValues, null
     * values and values printing as "-1" are also dropped: keys {"id","page"} with params {5, -1}
     * give just ("id","5"). When withCommonParams is set, common params and a token follow.
     */
    public static ArrayList<Pair<String, String>> buildParams(PrefConfig config, Object[] params) {
        String[] keys = config.keys;
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        if (keys == null || params == null) {
            // allow empty parameters
        } else {
            for (int i = 0, len = keys.length; i < len; i++) {
                if (keys[i] == null || i >= params.length) {
                    continue;
                }
                if (config.skipInvalidValues) {
                    // skip null or -1 values
                    if (params[i] == null || "-1".equals(params[i].toString())) {
                        continue;
                    } else {
                        pairs.add(new Pair<String, String>(keys[i], params[i].toString()));
                    }
                } else {
                    // Without skipping, a null entry in params throws NullPointerException here.
                    pairs.add(new Pair<String, String>(keys[i], params[i].toString()));
                }
            }
        }

        if (config.withCommonParams) {
            appendCommonParams(pairs, config.commonParamType, config.strictMode);
        }
        return pairs;
    }


    /**
     * Appends the common params for requestType, then a token signing the whole list. In strict
     * mode every common pair is added even when the caller already has that key, so keys can
     * repeat; otherwise the caller's value wins and the common pair is left out. Common values
     * lose all whitespace, e.g. "AB 1.0" becomes "AB1.0".
     */
    public static void appendCommonParams(ArrayList<Pair<String, String>> pairs, int requestType, boolean strictMode) {
        ArrayList<Pair<String, String>> commonParams = getParamsByType(requestType);
        ArrayList<String> keys = new ArrayList<String>();

        if (!strictMode) {
            for (int i = 0; i < pairs.size(); i++) {
                keys.add(pairs.get(i).first);
            }
        }
        for (int i = 0; i < commonParams.size(); i++) {
            Pair<String, String> pair = commonParams.get(i);

            if (strictMode || (!strictMode && (!keys.contains(pair.first)))) {
                pairs.add(new Pair<String, String>(pair.first, pair.second == null ? null : pair.second.replaceAll("\\s+", "")));
            }
        }
        // computeSign sorts pairs by key in place, so the caller's list comes back sorted, with
        // token added last after the sort.
        String paramsSign = computeSign(pairs);
        pairs.add(new Pair<String, String>("token", paramsSign));
    }

    /**
     * Joins pairs as key=encodedValue separated by "&", encrypts the text with a key from SignUtil
     * for this call's key char, then encodes it with the same char. A null or empty list skips
     * encryption and encodes the empty string. An empty or null value is written as the text
     * "null", since encodeUrl returns null.
     */
    public static String encodeParams(ArrayList<Pair<String, String>> params) {
        char keyChar = CryptoUtil.getKeyChar();
        String data = "";
        if (params != null && !params.isEmpty()) {
            for (int i = 0, len = params.size(); i < len; i++) {
                Pair<String, String> pair = params.get(i);
                String value = (i > 0 ? "&" : "") + pair.first + "=" + encodeUrl(pair.second);
                data += value;
            }
        }
        if (!TextUtils.isEmpty(data)) {
            String key = SignUtil.getKey(App.getAppContext(), keyChar);
            data = CryptoUtils.encrypt(key, data);
        }
        return CryptoUtil.encode(data, keyChar);
    }

    public static String appendParamsToUrl(String uri, ArrayList<Pair<String, String>> params) {
        if (params != null && !params.isEmpty()) {
            for (int i = 0, len = params.size(); i < len; i++) {
                Pair<String, String> pair = params.get(i);
                if (uri.contains("?")) {
                    uri += pair.first + "=" + encodeUrl(pair.second) + "&";
                } else {
                    uri += ("?" + pair.first + "=" + encodeUrl(pair.second) + "&");
                }
            }
            uri += "token=" + computeSign(params);
        }
        Logger.d(String.valueOf(params));
        return uri;
    }

    public static String appendQueryParams(String uri, ArrayList<Pair<String, String>> params) {
        if (params != null && !params.isEmpty()) {
            for (int i = 0, len = params.size(); i < len; i++) {
                Pair<String, String> pair = params.get(i);
                if (uri.contains("?")) {
                    uri += "&" + pair.first + "=" + encodeUrl(pair.second);
                } else {
                    uri += ("?" + pair.first + "=" + encodeUrl(pair.second));
                }
            }

        }
        return uri;
    }

    /**
     * Concatenates sorted pairs as key=value with no separator, e.g. [("b","2"),("a","1")] gives
     * "a=1b=2", and returns the MD5 of that text plus the salt string. A null or empty list signs
     * the MD5 of the salt instead, giving md5(md5(salt) + salt). Null values appear as "null".
     */
    public static String computeSign(ArrayList<Pair<String, String>> pairs) {
        String signSource = null;

        if (pairs != null && !pairs.isEmpty()) {
            signSource = new String();
            Collections.sort(pairs, (o1, o2) -> o1.first.compareTo(o2.first));
            for (int i = 0, len = pairs.size(); i < len; i++) {
                Pair<String, String> pair = pairs.get(i);
                signSource += pair.first;
                signSource += "=";
                signSource += pair.second;
            }
        }
        if (TextUtils.isEmpty(signSource)) {
            signSource = Md5Utils.md5("YOUR_SIGN_SALT");
        }

        return Md5Utils.md5(signSource + "YOUR_SIGN_SALT");
    }

    /**
     * Variant with hyphenated keys that adds sign-tag and package-name but has no channel, version
     * code, request time or userid. uuid and openudid are added only when non-empty, sim is "1"
     * when ready and "2" otherwise, and carrier is Base64 of its default-charset bytes rather than
     * URL-encoded.
     */
    public static ArrayList<Pair<String, String>> getCommonParams() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

        Context context = App.getAppContext();
        String version = AppInfo.getVersionName();
        String deviceId = DeviceUtils.getImei();

        pairs.add(new Pair<>("access", RequestHelper2.getNetworkType(context)));
        pairs.add(new Pair<>("app-version", version));
        pairs.add(new Pair<>("device-type", "android"));
        pairs.add(new Pair<>("os-version", Build.DISPLAY));
        pairs.add(new Pair<>("os-api", String.valueOf(Build.VERSION.SDK_INT)));
        pairs.add(new Pair<>("device-model", encodeUrl(Build.MODEL)));
        pairs.add(new Pair<>("device-brand", encodeUrl(Build.BRAND)));
        pairs.add(new Pair<>("sign-tag", SignUtil.getSignTag(App.getAppContext())));
        pairs.add(new Pair<>("package-name", App.getAppContext().getPackageName()));

        if (!TextUtils.isEmpty(deviceId)) {
            pairs.add(new Pair<String, String>("uuid", deviceId));
        }

        String openudid = DeviceUtils.getAndroidId();

        if (!TextUtils.isEmpty(openudid)) {
            pairs.add(new Pair<String, String>("openudid", openudid));
        }

        pairs.add(new Pair<String, String>("sim", DeviceUtils.isSimReady() ? "1" : "2"));
        String carrier = DeviceUtils.getOperatorName();
        if (!TextUtils.isEmpty(carrier)) {
            pairs.add(new Pair<String, String>("carrier", Base64.encodeToString(carrier.getBytes(), Base64.NO_WRAP)));
        }

        return pairs;
    }

    /**
     * Only type 5 gives the short list of channel, version_code and request_time; any other value
     * takes the default branch with the full device list. In both cases userid is appended when
     * App.getUser() is non-null. request_time is in seconds, the millisecond clock divided by
     * 1000.
     */
    public static ArrayList<Pair<String, String>> getParamsByType(int type) {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

        String channel = App.getChannel();

        switch (type) {
            default: {
                Context context = App.getAppContext();
                String version = AppInfo.getVersionName();
                String deviceId = DeviceUtils.getImei();

                // add common params
                params.add(new Pair<String, String>("access", RequestHelper2.getNetworkType(context)));
                params.add(new Pair<String, String>("channel", channel));
                params.add(new Pair<String, String>("app_version", version));
                params.add(new Pair<String, String>("version_code", String.valueOf(AppInfo.getVersionCode())));
                params.add(new Pair<String, String>("device_type", "android"));
                params.add(new Pair<String, String>("os_version", Build.DISPLAY));
                params.add(new Pair<String, String>("os_api", String.valueOf(Build.VERSION.SDK_INT)));
                params.add(new Pair<String, String>("device_model", encodeUrl(Build.MODEL)));
                params.add(new Pair<String, String>("device_brand", encodeUrl(Build.BRAND)));
                params.add(new Pair<String, String>("request_time", String.valueOf(System.currentTimeMillis() / 1000L)));

                if (!TextUtils.isEmpty(deviceId)) {
                    params.add(new Pair<String, String>("uuid", deviceId));
                }

                String openudid = DeviceUtils.getAndroidId();

                if (!TextUtils.isEmpty(openudid)) {
                    params.add(new Pair<String, String>("openudid", openudid));
                }

                params.add(new Pair<String, String>("sim", DeviceUtils.isSimReady() ? "1" : "2"));
                String carrier = DeviceUtils.getOperatorName();
                if (!TextUtils.isEmpty(carrier)) {
                    params.add(new Pair<String, String>("carrier", encodeUrl(carrier)));
                }
            }
            break;
            case 5:
                params.add(new Pair<String, String>("channel", channel));
                params.add(new Pair<String, String>("version_code", String.valueOf(AppInfo.getVersionCode())));
                params.add(new Pair<String, String>("request_time", String.valueOf(System.currentTimeMillis() / 1000L)));
                break;
        }

        UserInfo user = App.getUser();
        if (user != null) {
            Logger.json(JsonUtils.toJson(user));
            Logger.d(user.toString());
            params.add(new Pair<String, String>("userid", user.userid));
        }

        return params;
    }

    /**
     * Smallest set, used by the URL builders: channel, device_type, version_code, request_time in
     * seconds, uuid when the IMEI is non-empty and userid when a user exists. Each call returns a
     * new list, so callers may append to it.
     */
    public static ArrayList<Pair<String, String>> getBaseParams() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

        pairs.add(new Pair<String, String>("channel", App.getChannel()));
        pairs.add(new Pair<String, String>("device_type", "android"));
        pairs.add(new Pair<String, String>("version_code", String.valueOf(AppInfo.getVersionCode())));
        pairs.add(new Pair<String, String>("request_time", String.valueOf(System.currentTimeMillis() / 1000L)));

        String deviceId = DeviceUtils.getImei();
        if (!TextUtils.isEmpty(deviceId)) {
            pairs.add(new Pair<String, String>("uuid", deviceId));
        }
        UserInfo user = App.getUser();
        if (user != null) {
            pairs.add(new Pair<String, String>("userid", user.userid));
        }

        return pairs;
    }

    /**
     * URLs starting with "http", which includes "https", are returned as is. Otherwise the prefix
     * is, in priority order, a non-empty preference 13, a non-empty preference prefKey, then
     * defaultValue: "/user/help" with both empty gives defaultValue + "/user/help".
     */
    public static String resolveUrl(String url, int prefKey, String defaultValue) {
        String baseUrl = Preference.getString(prefKey);
        // preference 13 holds an overriding API host
        String debugUrl = Preference.getString(13);
        if (!url.startsWith("http")) {
            if (!TextUtils.isEmpty(debugUrl)) {
                url = debugUrl + url;
            } else if (TextUtils.isEmpty(baseUrl)) {
                url = defaultValue + url;
            } else {
                url = baseUrl + url;
            }
        }
        return url;
    }

    /**
     * Base params come first and the caller's follow, all signed by appendParamsToUrl. For an
     * empty or null url the list stays null, so the url is returned unchanged with no token.
     */
    public static String buildUrlWithParams(String url, ArrayList<Pair<String, String>> params) {
        ArrayList<Pair<String, String>> baseParams = null;
        if (!TextUtils.isEmpty(url)) {
            baseParams = getBaseParams();
            if (params != null) {
                baseParams.addAll(params);
            }
        }
        return appendParamsToUrl(url, baseParams);
    }

    /**
     * With appendParams false or an empty url the list is empty and the url comes back unchanged,
     * without a token.
     */
    public static String buildUrlWithCommonParams(String url, boolean appendParams) {
        ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        if (!TextUtils.isEmpty(url) && appendParams) {
            pairs.addAll(getBaseParams());
        }
        return appendParamsToUrl(url, pairs);
    }

    /**
     * Names the cache file by the URL's MD5 plus ".0" inside PreferenceManager.imageCache, so
     * equal URLs share one file.
     */
    public static File getImageCacheFile(String url) {
        return new File(PreferenceManager.imageCache, Md5Utils.md5(url) + ".0");
    }

    /**
     * Null or empty input returns null. Otherwise it uses the one-argument URLEncoder.encode,
     * which applies the platform default charset and turns a space into "+".
     */
    public static String encodeUrl(String url) {
        if (!TextUtils.isEmpty(url))
            return URLEncoder.encode(url);
        return null;
    }
}
