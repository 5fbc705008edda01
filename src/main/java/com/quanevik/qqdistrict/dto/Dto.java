/*
 * Acts as a process-wide cache of app objects backed by preferences. Each getter returns the
 * static field, and loads it from PreferencesUtils under a fixed key only while it is null. Each
 * setter writes both the field and preferences, so later reads see the new value without touching
 * storage. A value that is absent in storage stays null and is reloaded on every call.
 */
package com.quanevik.qqdistrict.dto;

import android.content.Context;

import com.quanevik.qqdistrict.entity.CategoryAll;
import com.quanevik.qqdistrict.entity.CityLetterSort;
import com.quanevik.qqdistrict.entity.Country;
import com.quanevik.qqdistrict.entity.MainDataCache;
import com.quanevik.qqdistrict.entity.NearHistory;
import com.quanevik.qqdistrict.entity.User;
import com.quanevik.qqdistrict.json.model.AccessTokens;
import com.quanevik.qqdistrict.utils.PreferencesUtils;

public class Dto {
	
	/**
	 * These static fields are shared by every caller and have no locking, so concurrent set calls
	 * can interleave.
	 */
	private static User user;
	private static CategoryAll categoryAll;
	private static AccessTokens tokens;
	private static Country country;
	private static CityLetterSort citySort;
	private static MainDataCache mainDataCache;
	
	private static NearHistory nearHistory;
	
	public static User getUser(Context c){
		
		if(user == null){
			
			user = (User) PreferencesUtils.readObject(c, "com.quanevik.qqdistrict.entity.User", null);
		}
		return user;
	}
	
	public static CategoryAll getCategoryAll(Context c){
		
		if(categoryAll == null){
			
			categoryAll = (CategoryAll) PreferencesUtils.readObject(c, "com.quanevik.qqdistrict.entity.CategoryAll", null);
		}
		return categoryAll;
	}
	
	public static AccessTokens getTokens(Context c){
		
		if(tokens == null){
			
			tokens = (AccessTokens) PreferencesUtils.readObject(c, "com.quanevik.qqdistrict.json.model.AccessTokens", null);
		}
		return tokens;
	}
	
	public static Country getCountry(Context c){
		
		if(country == null){
			
			// The country is stored under a key ending in "China", not its class name. getCountry
			// and setCountry must use the same string.
			country = (Country) PreferencesUtils.readObject(c, "com.quanevik.qqdistrict.entity.China", null);
		}
		return country;
	}
	
	public static CityLetterSort getCitySort(Context c){
		
		if(citySort == null){
			
			citySort = (CityLetterSort) PreferencesUtils.readObject(c, "com.quanevik.qqdistrict.entity.CityLetterSort", null);
		}
		return citySort;
	}
	
	/**
	 * 获取主界面缓存数据
	 * @param c
	 * @return
	 */
	public static MainDataCache getMainDataCache(Context c){
		
		if(mainDataCache == null){
			
			mainDataCache = (MainDataCache) PreferencesUtils.readObject(c, "com.quanevik.qqdistrict.entity.MainDataCache",null);
		}
		return mainDataCache;
	}
	
	public static void setUser(Context c,User u){
		// The field is updated before saving, so in-memory reads reflect the change even if the
		// preferences write does not.
		user = u;
		PreferencesUtils.saveObject(c, "com.quanevik.qqdistrict.entity.User", u);
	}
	
	public static void setCategoryAll(Context c,CategoryAll all){
		categoryAll = all;
		PreferencesUtils.saveObject(c, "com.quanevik.qqdistrict.entity.CategoryAll", all);
	}
	
	public static void setTokens(Context c,AccessTokens t){
	    tokens = t;	
		PreferencesUtils.saveObject(c, "com.quanevik.qqdistrict.json.model.AccessTokens", t);
	}
	
	public static void setCountry(Context c,Country con){
		country = con;
		PreferencesUtils.saveObject(c, "com.quanevik.qqdistrict.entity.China", con);
	}
	
	public static void setCitySort(Context c,CityLetterSort sort){
		citySort = sort;
		PreferencesUtils.saveObject(c, "com.quanevik.qqdistrict.entity.CityLetterSort", sort);
	}
	
	/**
	 * 保存主界面缓存数据
	 * @param c
	 */
	public static void setMainDataCache(Context c,MainDataCache cache){
		mainDataCache = cache;
		PreferencesUtils.saveObject(c, "com.quanevik.qqdistrict.entity.MainDataCache",cache);
	}
	
	public static NearHistory getNearHistory(Context c) {
		if(nearHistory == null){
			nearHistory = (NearHistory) PreferencesUtils.readObject(c, "com.quanevik.qqdistrict.entity.NearHistory", null);
		}
		return nearHistory;
	}

	public static void setNearHistory(Context c,NearHistory h) {
		nearHistory = h;
		PreferencesUtils.saveObject(c, "com.quanevik.qqdistrict.entity.NearHistory",h);
	}
}
