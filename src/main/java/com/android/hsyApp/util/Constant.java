/*
 * Holds shared static constants: a key string, two server base URLs, a numeric key and the avatar
 * file size limit.
 */
package com.android.hsyApp.util;

/**
 * 常量类
 */
public class Constant {

	public final static String DESKEY = "REPLACE_WITH_DES_KEY_32_CHARS___";

	public static final String serverIp = "http://www.app-server.example";
	// 微信公众号服务地址，可用系统属性 hsy.wxIp 改写
	public static final String wxIp = System.getProperty("hsy.wxIp", "http://203.0.113.25/zdWX");

	public static final int invkey = 108518;
	public final static double maxSize = 500.00;// 头像文件大小上限


}
