/*
 * Keeps one cached UserInfo in a static field and mirrors it as a JSON string in PreferenceStore
 * under SdkEnvironment.authInfoKey. Reads go through getAuthInfo, which refreshes the cache from
 * the stored JSON whenever the store is ready and holds a non-empty value. saveAuthInfo rewrites
 * the whole record, while updateCredentials and clearCredentials patch only the three credential
 * keys inside the stored JSON. JSON keys differ from the UserInfo accessors they map to, so toJson
 * and restoreFromJson must change together. The session token lives only in memory.
 */
package com.dallatro.publisher.core.util;

import com.dallatro.publisher.core.config.SdkEnvironment;
import com.dallatro.publisher.core.model.UserInfo;
import com.dallatro.publisher.util.PreferenceStore;
import com.dallatro.publisher.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储sdk用户信息，包括appId、mac、sdkMac、agentId、version
 * 和内部token凭证
 */
public class AuthInfoStore {
	public final static String maskedValue = "********";
	/**
	 * Shared by every method; null until a record is restored or saved, and left as it is while
	 * the store is not ready.
	 */
	private static UserInfo authInfo;

	/**
	 * 获取authInfo，可能为null
	 */
	public static UserInfo getAuthInfo() {
		if (PreferenceStore.isReady()) {
			Object obj = PreferenceStore.getValue(SdkEnvironment.authInfoKey, "");
			// The empty default marks that nothing was saved; restoring overwrites the fields of
			// the existing cached object instead of replacing it.
			if (obj != null && !obj.equals("")) {
				restoreFromJson((String) obj);
			}
		}
		return authInfo;
	}

	public static void saveAuthInfo(String appId, String mac, String sdkMac, int agentId, String version) {
		// Called partly for its side effect: it loads any stored record into authInfo first, so
		// the stored username, authLicense and pwdToken values survive this re-save.
		if (getAuthInfo() == null) {
			authInfo = new UserInfo(appId, mac, sdkMac, agentId, version);
		} else {
			// appId goes to userId, mac to userName, sdkMac to phone, agentId to authStatus and
			// version to avatarUrl; toJson reads them back under the parameter names.
			authInfo.setUserId(appId);
			authInfo.setUserName(mac);
			authInfo.setPhone(sdkMac);
			authInfo.setAuthStatus(agentId);
			authInfo.setAvatarUrl(version);
		}
		if (PreferenceStore.isReady()) {
			String json = toJson(authInfo);
			// Nothing is written when toJson fails, so the older stored record stays.
			if (!json.isEmpty()) {
				PreferenceStore.put(SdkEnvironment.authInfoKey, json);
			}
		}
	}

	/**
	 * 登录验证后，更新内部和外部凭证
	 *
	 * @param username    用户名
	 * @param authLicense 内部凭证
	 * @param pwdToken    密码凭证
	 */
	public static void updateCredentials(String username, String authLicense, String pwdToken) {
		if (PreferenceStore.isReady()) {
			Object obj = PreferenceStore.getValue(SdkEnvironment.authInfoKey, "");
			// Only patches a record that is already stored; before any save, the call does
			// nothing.
			if (obj != null && !obj.equals("")) {
				// updateStoredJson also copies the values into the cached authInfo; on a JSON
				// error it returns an empty string, which getAuthInfo then treats as no stored
				// record.
				String json = updateStoredJson((String) obj, username, authLicense, pwdToken);
				PreferenceStore.put(SdkEnvironment.authInfoKey, json);
			}
		}
	}

	/**
	 * 更新内部令牌
	 *
	 * @param authLicense 内部凭证
	 */
	public static void updateAuthLicense(String authLicense) {
		// Keeps the current username (held as accessToken) and pwdToken (held as openId) and
		// replaces only the license.
		updateCredentials(AuthInfoStore.getAuthInfo().getAccessToken(), authLicense, AuthInfoStore.getAuthInfo().getOpenId());
	}

	/**
	 * Blanks the three credential keys but keeps appId, mac, sdkMac, agentId and version, so
	 * isAuthInfoComplete turns false afterwards.
	 */
	public static void clearCredentials() {
		if (PreferenceStore.isReady()) {
			Object obj = PreferenceStore.getValue(SdkEnvironment.authInfoKey, "");
			if (obj != null && !obj.equals("")) {
				String json = updateStoredJson((String) obj, "", "", "");
				PreferenceStore.put(SdkEnvironment.authInfoKey, json);
			}
		}
	}

	/**
	 * 当前保存的authInfo是否有效可用
	 * 用户名和内部凭证均不为空时有效
	 */
	public static boolean isAuthInfoComplete() {
		// Refreshes the cache from storage first; complete means the username (accessToken) and
		// license (refreshToken) values are both non-empty.
		authInfo = AuthInfoStore.getAuthInfo();
		if (authInfo == null) {
			return false;
		}
		return !StringUtil.isEmpty(authInfo.getAccessToken()) && !StringUtil.isEmpty(authInfo.getRefreshToken());
	}

	private static String toJson(UserInfo auth) {
		if (auth == null) {
			return "";
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("appId", auth.getUserId());
			obj.put("mac", auth.getUserName());
			obj.put("sdkMac", auth.getPhone());
			// Stored as a JSON number, so restoreFromJson reads it back with getInt.
			obj.put("agentId", auth.getAuthStatus());
			obj.put("version", auth.getAvatarUrl());
			obj.put("username", auth.getAccessToken());
			obj.put("authLicense", auth.getRefreshToken());
			obj.put("pwdToken", auth.getOpenId());
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Set and read only in memory; never written to PreferenceStore.
	 */
	private static String sessionToken;
	public static void setSessionToken(String sessionToken) {
		AuthInfoStore.sessionToken = sessionToken;
	}

	public static String getSessionToken() {
		return  AuthInfoStore.sessionToken ;
	}

	/**
	 * Starts from the stored JSON, so every key other than the three credential ones keeps its
	 * stored value.
	 */
	private static String updateStoredJson(String jsonStr, String username, String authLicense, String pwdToken) {
		try {
			JSONObject obj = new JSONObject(jsonStr);
			obj.put("username", username);
			obj.put("authLicense", authLicense);
			obj.put("pwdToken", pwdToken);
			authInfo.setTokens(username, authLicense, pwdToken);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	private static void restoreFromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);

			// A missing or JSON-null key becomes an empty string, or 0 for agentId, so older
			// records without credential keys load with blank tokens.
			if (authInfo == null) {
				authInfo = new UserInfo();
			}
			authInfo.setUserId(obj.isNull("appId") ? "" : obj.getString("appId"));
			authInfo.setUserName(obj.isNull("mac") ? "" : obj.getString("mac"));
			authInfo.setPhone(obj.isNull("sdkMac") ? "" : obj.getString("sdkMac"));
			authInfo.setAuthStatus(obj.isNull("agentId") ? 0 : obj.getInt("agentId"));
			authInfo.setAvatarUrl(obj.isNull("version") ? "" : obj.getString("version"));
			authInfo.setAccessToken(obj.isNull("username") ? "" : obj.getString("username"));
			authInfo.setRefreshToken(obj.isNull("authLicense") ? "" : obj.getString("authLicense"));
			authInfo.setOpenId(obj.isNull("pwdToken") ? "" : obj.getString("pwdToken"));
		} catch (JSONException e) {
			// A parse error leaves the cache as it was, or partly updated if a later key failed.
			e.printStackTrace();
		}
	}
}
