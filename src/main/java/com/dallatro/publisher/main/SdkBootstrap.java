/*
 * Runs SDK startup and the start of login, sharing state through static fields. startInit prepares
 * storage and toasts and applies the optional config. It then saves the device record through
 * AuthInfoStore and sets SdkEnvironment.sdkInitialized. When no MAC address is available an sdkMac
 * is needed instead, reused from the stored record or requested from the server asynchronously.
 * startLogin proceeds only once sdkInitialized is true, stores the listener in a static field for
 * the login screen to read, and opens that screen with a fade transition.
 */
package com.dallatro.publisher.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.dallatro.publisher.R;
import com.dallatro.publisher.activity.login.BokeLoginActivity;
import com.dallatro.publisher.core.callback.BokeLoginListener;
import com.dallatro.publisher.core.code.ResultCode;
import com.dallatro.publisher.core.config.PublishSdkConfig;
import com.dallatro.publisher.core.config.SdkEnvironment;
import com.dallatro.publisher.core.exception.SdkException;
import com.dallatro.publisher.core.model.UserInfo;
import com.dallatro.publisher.core.util.AuthInfoStore;
import com.dallatro.publisher.message.MessageSender;
import com.dallatro.publisher.message.handler.ActivityHandler;
import com.dallatro.publisher.packet.message.LogoutPacket;
import com.dallatro.publisher.util.ChannelUtil;
import com.dallatro.publisher.util.DeviceUtil;
import com.dallatro.publisher.util.LogUtil;
import com.dallatro.publisher.util.PreferenceStore;
import com.dallatro.publisher.util.StringUtil;
import com.dallatro.publisher.util.ToastUtil;

public class SdkBootstrap {

	/**
	 * Single slot: each login call replaces the previous listener.
	 */
	private static BokeLoginListener loginListener;

	public static BokeLoginListener getLoginListener() {
		return loginListener;
	}

	public static void setLoginListener(BokeLoginListener listener) {
		loginListener = listener;
	}

	@SuppressLint("HandlerLeak")
	public static void startInit(Context context, PublishSdkConfig initConfig, String appId, String appVersion) {
		try {
			// 初始化SharedPreference，用以存储记录配置信息
			PreferenceStore.init(context);
			ToastUtil.init(context);

			applyConfig(initConfig);
			SdkEnvironment.appId = appId;
            int channelId = ChannelUtil.getAgentId(context);
			final String mac = DeviceUtil.getMacAddress(context);

			if (StringUtil.isEmpty(mac)) {// mac为空时需要sdkMac
				// Needs PreferenceStore initialised above; an sdkMac cached from an earlier run
				// avoids a server request.
				UserInfo cache = AuthInfoStore.getAuthInfo();
				if (cache != null && !StringUtil.isEmpty(cache.getPhone())) {
					// mac is empty here, so the record keeps the cached sdkMac with an empty mac.
					AuthInfoStore.saveAuthInfo(appId, mac, cache.getPhone(), channelId, appVersion);
					SdkEnvironment.sdkInitialized = true;
				} else {
					// sdkInitialized stays false until the reply arrives, so a login attempted
					// before then is rejected.
					MessageSender.sendAuthRequest(appId, appVersion, new ActivityHandler(null) {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == ResultCode.SUCCESS.getCode()) {
								LogUtil.logDebug("get sdkMac success");
								// A success reply without a response object still completes init,
								// with an empty sdkMac.
								LogoutPacket logoutResp = (LogoutPacket) msg.getData().getSerializable("response");
								String sdkMac = logoutResp == null ? "" : logoutResp.getSdkMac();
								AuthInfoStore.saveAuthInfo(appId, mac, sdkMac, channelId, appVersion);
								SdkEnvironment.sdkInitialized = true;
							} else {
								// On failure nothing is saved and sdkInitialized stays false.
								LogUtil.logDebug("get sdkMac fail");
							}
						}
					});

				}
			} else {// mac不为空，直接初始化成功
				// With a MAC present, sdkMac is stored empty and init completes synchronously.
				AuthInfoStore.saveAuthInfo(appId, mac, "", channelId, appVersion);
				SdkEnvironment.sdkInitialized = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logError("get sdkMac failed. msg:" + e.getLocalizedMessage());
		}
	}

	private static void applyConfig(PublishSdkConfig initConfig) {
		// A null config leaves serverMode and the log switch at their current values.
		if (initConfig == null) {
			return;
		}
		SdkEnvironment.serverMode = initConfig.isServerMode();
		LogUtil.setDebugEnabled(initConfig.isLogEnable());
	}

	public static void startLogin(Activity activity, BokeLoginListener listener) {
		try {
			// Returns without calling the listener, so the caller gets no callback while init is
			// unfinished.
			if (!SdkEnvironment.sdkInitialized) {
				LogUtil.logError("login failed! sdk need init.");
				return;
			}

			// Stored before the activity starts so the login screen can fetch it through
			// getLoginListener.
			setLoginListener(listener);
			activity.startActivity(new Intent(activity, BokeLoginActivity.class));
			activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		} catch (SdkException e) {
			// Only SdkException is caught; its code and message field go to onFailed.
			listener.onFailed(e.getCode(), e.getErrorMessage());
			LogUtil.logError("login failed! msg:" + e.getErrorMessage());
		}
	}
}
