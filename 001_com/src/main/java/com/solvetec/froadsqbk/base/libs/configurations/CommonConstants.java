/*
 * Gathers the SDK's shared constant values: version strings, the platform and splash-device tags,
 * the http and https protocol names, parameter names and client-type flags for the APK-update and
 * splash-page requests, string forms of true and false, durations in milliseconds, the three
 * native status-bar modes, and the pieces of the User-Agent header. Nothing here runs logic; other
 * classes such as ModulesManager read these static members directly. SDK_VERSION and
 * SDK_VERSION_3_1_0 both hold "3.1.0", and the upgrade check in ModulesManager compares against
 * SDK_VERSION_3_1_0, so changing SDK_VERSION alone does not move that check.
 */
package com.solvetec.froadsqbk.base.libs.configurations;

/**
 * Durations build on the second: a minute is 60 × 1000 = 60000 ms and an hour is 60 × 60000 =
 * 3600000 ms. USER_AGENT_SDK_STRING is a compile-time constant joined from SDK_VERSION, giving
 * "SDK 3.1.0"; the app tag keeps a trailing space and the separator is a semicolon plus a space.
 */
public class CommonConstants {

    /** SDK版本号 */
    public static final String SDK_VERSION = "3.1.0";
    /** SDK老版本: 3.0.0 */
    public static final String SDK_VERSION_3_0_0 = "3.0.0";
    /** SDK老版本: 3.0.1 */
    public static final String SDK_VERSION_3_0_1 = "3.0.1";
    /** SDK老版本: 3.0.2 */
    public static final String SDK_VERSION_3_0_2 = "3.0.2";
    /** SDK版本: 3.1.0 */
    public static final String SDK_VERSION_3_1_0 = "3.1.0";
    /** 当前平台 */
    public static final String CURRNET_PLATFORM = "android";
    /** 当前闪屏页适配设备 */
    public static final String CURRNET_SPLASH_PAGE_UPDATE_DEVICE = "200";

    /** 网络通信协议：http */
    public static final String COMMUNICATION_PROTOCOL_HTTP = "http";
    /** 网络通信协议：https */
    public static final String COMMUNICATION_PROTOCOL_HTTPS = "https";

    /** apk升级接口中参数的字符串：appKey */
    public static String APK_UPDATE_PARAM_APPKEY = "appKey";
    /** apk升级接口中参数的字符串：version */
    public static String APK_UPDATE_PARAM_VERSION = "version";
    /** apk升级接口中：个人客户端标志 */
    public static final String APK_UPDATE_TYPE_PERSONAL = "personal";
    /** apk升级接口中：商户客户端标志 */
    public static final String APK_UPDATE_TYPE_MERCHANT = "merchant";

    /** 闪屏页接口中参数的字符串：device */
    public static String SPLASH_PAGE_PARAM_DEVICE = "device";
    /** 闪屏页接口中参数的字符串：appType */
    public static String SPLASH_PAGE_PARAM_APPTYPE = "appType";
    /** 闪屏页广告无效的ID */
    public static String SPLASH_IMAGE_INVALID_ID = "0";

    /** 空字符串 */
    public static final String EMPTY_STRING = "";

    /** true 字符串 */
    public static final String STRING_VALUE_TRUE = "true";
    /** false 字符串 */
    public static final String STRING_VALUE_FALSE = "false";

    /** 1秒时长的毫秒数 */
    public static final long TIME_ONE_SECOND_MILLS = 1000;
    /** 1小时时长的毫秒数 */
    public static final long TIME_ONE_HOUR_MILLS = 3600000;
    /** 1分钟时长的毫秒数 */
    public static final long TIME_ONE_MINUTE_MILLS = 60000;
    /** 延时显示返回按钮的时长 */
    public static final long TIME_DELAY_SHOW_RETURN = 2000;

    /** 标准状态栏，取值0 */
    public static final int NATIVE_STATUS_BAR_STANDARD = 0;
    /** 全屏状态栏要隐藏，完全透明的效果，取值1 */
    public static final int NATIVE_STATUS_BAR_FULL_SCREEN_AND_HIDE = 1;
    /** 全屏状态栏半透明的效果，取值2 */
    public static final int NATIVE_STATUS_BAR_FULL_SCREEN_AND_TRANSLUCENT = 2;

    /** 全客户端app请求头中 user-agent 标识 */
    public static final String USER_AGENT_APP_STRING = "singleApp ";
    /** 全客户端sdk请求头中user-agent标识 */
    public static final String USER_AGENT_SDK_STRING = "SDK " + SDK_VERSION;
    /** 请求头中user-agent拼接的分隔符 */
    public static final String USER_AGENT_SEPARATOR = "; ";


}
