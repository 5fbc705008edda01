/*
 * Sends account requests to the server and returns each parsed reply. login, register, sendCode
 * and reSetPassword all pass through send. send puts mobile, password and code into one parameter
 * map, posts it through HttpHelper to the given action path, and parses the answer with
 * ParseJson.parseExtJson. getSysVersion posts with no parameters. Any exception from the post or
 * from parsing goes to the caller.
 */
package com.quanevik.qqdistrict.service.impl;

import android.content.Context;

import com.quanevik.qqdistrict.http.HttpHelper;
import com.quanevik.qqdistrict.json.ExtJsonForm;
import com.quanevik.qqdistrict.json.ParseJson;
import com.quanevik.qqdistrict.service.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号与版本：登录、注册、发送验证码、重置密码、获取最新版本。密码为 MD5 后的文本。
 */
public class UserServiceImpl implements UserService {

	public ExtJsonForm login(Context ctx, String mobile, String password) throws Exception {
		return send(ctx, "memberApi/login.json", mobile, password, null);
	}

	/** 服务器核对发到该手机的验证码 */
	public ExtJsonForm register(Context ctx, String mobile, String password, String code) throws Exception {
		return send(ctx, "memberApi/register.json", mobile, password, code);
	}

	/** 验证码以短信发到手机，应答里没有它 */
	public ExtJsonForm sendCode(Context ctx, String mobile) throws Exception {
		return send(ctx, "memberApi/sendCode.json", mobile, null, null);
	}

	/** 服务器核对发到该手机的验证码 */
	public ExtJsonForm reSetPassword(Context ctx, String mobile, String password, String code) throws Exception {
		return send(ctx, "memberApi/resetPwd.json", mobile, password, code);
	}

	/** 应答的 obj 为 Version：versionCode、versionName、versionInfo、url */
	public ExtJsonForm getSysVersion(Context context) throws Exception {
		String version = HttpHelper.sendPost(context, "sys/getSysVersion.json", null);
		return ParseJson.parseExtJson(version);
	}

	/**
	 * Shared by the four account calls. Every call puts all three keys into the map, and an
	 * argument the action does not use is passed in as null.
	 */
	private ExtJsonForm send(Context ctx, String action, String mobile, String password, String code) throws Exception {
		// A fresh map per call, so parameters from one request never carry over into the next.
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put("mobile", mobile);
		paramters.put("password", password);// 为 null 时不发送
		paramters.put("code", code);
		// Blocking network call, so the caller must run it off the main thread.
		String result = HttpHelper.sendPost(ctx, action, paramters);
		return ParseJson.parseExtJson(result);
	}
}
