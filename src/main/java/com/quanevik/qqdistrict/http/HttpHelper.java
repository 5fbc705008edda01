/*
 * Sends requests to the server's /api/ endpoints and returns the response body as a string,
 * keeping one session cookie in shared preferences between calls. The public send* overloads only
 * pick a method constant from HttpMethods and hand off to the private send. That method builds the
 * URL, attaches the stored cookie as a request header and calls the matching HttpRequester method.
 * It then saves any cookie the response returns and logs the exchange. Passing an interfaceName
 * turns on logging of url, method, params and result; calls without one log only failures.
 */
package com.quanevik.qqdistrict.http;

import android.content.Context;
import android.text.TextUtils;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.config.ConfigInfo;
import com.quanevik.qqdistrict.utils.LogUtils;
import com.quanevik.qqdistrict.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 网络请求操作类
 */
public class HttpHelper {

    /**
     * Used both as the preferences key under which the session cookie is saved and as the request
     * header name it is sent under.
     */
    private static final String COOKIE = "Cookie";

    public static final String sendPost(Context context, String action, Map<?, ?> params) throws Exception {
        return send(context, HttpMethods.POST_METHODS, action, params);
    }

    public static final String sendGet(Context context, String action, Map<?, ?> params) throws Exception {
        return send(context, HttpMethods.GET_METHODS, action, params);
    }

    /**
     * Unlike the map-based overloads, the body here is a ready-made JSON string, and there is no
     * overload that takes an interfaceName, so its url, method and result are never logged.
     */
    public static final String sendJson(Context context, String action, String json) throws Exception {
        return send(context, HttpMethods.JSON_METHODS, action, json);
    }

    public static final String sendDelete(Context context, String action, Map<?, ?> params) throws Exception {
        return send(context, HttpMethods.DELETE_METHODS, action, params);
    }

    public static final String sendPut(Context context, String action, Map<?, ?> params) throws Exception {
        return send(context, HttpMethods.PUT_METHODS, action, params);
    }

    public static final String sendPost(Context context, String action, Map<?, ?> params, String interfaceName) throws Exception {
        return send(context, HttpMethods.POST_METHODS, action, params, interfaceName);
    }

    public static final String sendGet(Context context, String action, Map<?, ?> params, String interfaceName) throws Exception {
        return send(context, HttpMethods.GET_METHODS, action, params, interfaceName);
    }


    public static final String sendDelete(Context context, String action, Map<?, ?> params, String interfaceName) throws Exception {
        return send(context, HttpMethods.DELETE_METHODS, action, params, interfaceName);
    }


    public static final String sendPut(Context context, String action, Map<?, ?> params, String interfaceName) throws Exception {
        return send(context, HttpMethods.PUT_METHODS, action, params, interfaceName);
    }


    private static String send(Context context, String method, String action, Object params) throws Exception {
        return send(context, method, action, params, null);
    }

    private static String send(Context context, String method, String action, Object params, String interfaceName) throws Exception {

        HttpRequester request = new HttpRequester();
        request.setDefaultContentEncoding("utf-8");
        // The action is appended after a fixed /api/ segment, so action "user/info" gives SERVER +
        // "/api/user/info".
        String urlString = ConfigInfo.SERVER + "/api/" + action;

        if (!TextUtils.isEmpty(interfaceName)) {
            LogUtils.i(interfaceName + " url = " + urlString);
            LogUtils.i(interfaceName + " method = " + method);
        }

        Map<String, String> propertys = null;

        // The Cookie header is added only when a non-empty cookie has been stored; otherwise
        // propertys stays null and HttpRequester is passed null for its headers.
        if (1 <= PreferencesUtils.getStringValues(context, COOKIE).length()) {
            propertys = new HashMap<String, String>();
            propertys.put(COOKIE, PreferencesUtils.getStringValues(context, COOKIE));
        }
        HttpRespons hr = null;
        try {
            if (HttpMethods.GET_METHODS.equals(method)) {
                // The map-based methods cast params to HashMap, so callers must pass a HashMap or
                // null; JSON is the only method whose params is a String.
                Map<String, String> p = (HashMap) params;
                logParams(p, interfaceName);
                hr = request.sendGet(urlString, p, propertys);
            } else if (HttpMethods.POST_METHODS.equals(method)) {
                Map<String, String> p = (HashMap) params;
                logParams(p, interfaceName);
                hr = request.sendPost(urlString, p, propertys);
            } else if (HttpMethods.JSON_METHODS.equals(method)) {
                String p = (String) params;
                hr = request.sendJson(urlString, p, propertys);
            } else if (HttpMethods.DELETE_METHODS.equals(method)) {
                Map<String, String> p = (HashMap) params;
                logParams(p, interfaceName);
                hr = request.sendDelete(urlString, p, propertys);
            } else if (HttpMethods.PUT_METHODS.equals(method)) {
                Map<String, String> p = (HashMap) params;
                logParams(p, interfaceName);
                hr = request.sendPut(urlString, p, propertys);
            }
            // Each response that carries a cookie overwrites the stored one, so the next request
            // sends the latest session value.
            if (hr.getCookie() != null) {
                PreferencesUtils.saveString(context, COOKIE, hr.getCookie());
            }
        } catch (Exception e) {

            LogUtils.i(interfaceName + " error = " + e.getLocalizedMessage());

            // Any failure in the try block, including the cookie save, is rethrown as a plain
            // Exception whose message is the http_error string resource formatted with the
            // original message; the original exception is not attached as the cause.
            throw new Exception(context.getResources().getString(R.string.http_error, e.getLocalizedMessage()));
        }

        String resultStr = hr.getContent();
        if (!TextUtils.isEmpty(interfaceName)) {
            LogUtils.i(interfaceName + " result = " + resultStr);
        }
        return resultStr;
    }

    /**
     * Writes one log line per entry as interfaceName params = key:value, and returns without
     * logging when there is no interfaceName or the map is null.
     */
    private static void logParams(Map<String, String> map, String interfaceName) {

        if (TextUtils.isEmpty(interfaceName)) {
            return;
        }

        if (null == map) {
            return;
        }

        Set<String> keys = map.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            LogUtils.i(interfaceName + " params = " + key + ":" + map.get(key));
        }
    }
}
