/*
 * Declares the account calls: login, register, sending a code, password reset and a system version
 * lookup. Each takes a Context, returns ExtJsonForm and declares throws Exception.
 */
package com.quanevik.qqdistrict.service;

import android.content.Context;

import com.quanevik.qqdistrict.json.ExtJsonForm;

public interface UserService {
	ExtJsonForm login(Context ctx,String mobile, String password) throws Exception;

	ExtJsonForm register(Context ctx,String mobile, String password, String code) throws Exception;
	
	ExtJsonForm sendCode(Context ctx,String mobile) throws Exception;
	
	ExtJsonForm reSetPassword(Context ctx,String mobile, String password, String code) throws Exception;

	ExtJsonForm getSysVersion(Context context) throws Exception;
}
