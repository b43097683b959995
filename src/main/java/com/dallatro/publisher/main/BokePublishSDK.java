/*
 * Public entry points of the SDK. init checks that context, appId and appVersion are present; if
 * any is missing it logs and returns without a callback, otherwise it hands off to
 * SdkBootstrap.startInit. login requires a non-null listener and hands off to
 * SdkBootstrap.startLogin, which refuses to run until initialisation has succeeded, so init must
 * come first.
 */
package com.dallatro.publisher.main;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import com.dallatro.publisher.core.callback.BokeLoginListener;
import com.dallatro.publisher.core.config.PublishSdkConfig;
import com.dallatro.publisher.core.config.SdkEnvironment;
import com.dallatro.publisher.util.LogUtil;
import com.dallatro.publisher.util.StringUtil;

@Keep
public class BokePublishSDK {
	/**
	 * 初始化sdk
	 *
	 * @param context
	 * @param appId      应用id
	 * @param appVersion 应用版本号
	 */
	@Keep
	public static void init(Context context, String appId, String appVersion) {
		// A null config keeps the current server mode and log settings.
		init(context, null, appId, appVersion);
	}

	/**
	 * 初始化sdk
	 *
	 * @param initConfig sdk配置，可为null
	 */
	@Keep
	public static void init(Context context, PublishSdkConfig initConfig, String appId, String appVersion) {
		try {
			LogUtil.logInfo("VERSION: " + SdkEnvironment.sdkVersion);
			// 1.检查参数
			if (context == null) {
				LogUtil.logError("param error! context is null or is not a Activity.");
				return;
			}

			if (StringUtil.isEmpty(appId)) {
				LogUtil.logError("param error! appId is null or empty!");
				return;
			}

			if (StringUtil.isEmpty(appVersion)) {
				LogUtil.logError("param error! appVersion is null or empty.");
				return;
			}
			// 2.初始化
			SdkBootstrap.startInit(context, initConfig, appId, appVersion);
		} catch (Exception e) {
			// Exceptions from startup are printed and swallowed, so init never throws to the
			// caller.
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 *
	 * @param activity
	 * @param listener
	 */
	@Keep
	public static void login(Activity activity, BokeLoginListener listener) {
		if (listener == null) {
			LogUtil.logError("param error! bokeLoginListener is null!");
			return;
		}
		SdkBootstrap.startLogin(activity, listener);
	}

}
