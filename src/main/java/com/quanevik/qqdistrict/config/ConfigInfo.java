/*
 * Holds app-wide constants: a debug switch, two preference key names, and the server base address,
 * read from a system property with a built-in default.
 */
package com.quanevik.qqdistrict.config;

public class ConfigInfo {
	
	/**系统是否调试*/
	public static final boolean TESTING_MODE = false;

    /**数据库版本的配置键*/
	public static final String CONFIG_DBVERSION = "dbVersion";
	/**省市XML数据的配置存储版本*/
	public static final String CONFIG_PROVINCIALTRAFFIC = "provincialTraffic";

	/**服务器地址（系统属性 qqdistrict.server）*/
	public static final String SERVER = System.getProperty("qqdistrict.server", "http://203.0.113.10:8080");

}
