/*
 * Process-wide static settings shared across the SDK: startup sets appId, serverMode and
 * sdkInitialized, and login checks sdkInitialized.
 */
package com.dallatro.publisher.core.config;

/**
 * sdk自身默认配置
 */
public class SdkEnvironment {
	public static int configVersion = 1;// 版本，当前配置版本号
	public static String sdkVersion = "1.0.0";// sdk版本
	public static boolean sdkInitialized;// sdk是否已经初始化，默认未初始化
	public static String authInfoKey = "CacheAuthInfo";
	public static boolean serverMode = false;// 服务器运行模式:true测试服务器,false正式服务器
	public static String appId;// 应用id，init时设置

	/**
	 * Chosen on every call, so it follows later serverMode changes.
	 */
	public static String getServerUrl() {
		return serverMode ? "http://test-server.example/data/handleClientMsg.do"
				: "https://api-server.example/data/handleClientMsg.do";
	}
}
