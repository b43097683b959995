/*
 * Holds the header fields that every request shares, then serializes them into a PacketBuffer.
 * Callers fill the header with loadFrom, from a UserInfo and SdkEnvironment, before calling
 * writeTo. Each subclass's writeTo calls this writeTo first and then appends its own fields.
 * Subclasses may also call the protected helpers to append the identifier, content or extra
 * values. validate is the per-request input check; each subclass that checks throws SdkException
 * with ResultCode.PARAM_NULL and a string resource for the first field that fails.
 */
package com.dallatro.publisher.message.request;

import com.dallatro.publisher.core.annotation.IntParam;
import com.dallatro.publisher.core.config.SdkEnvironment;
import com.dallatro.publisher.core.exception.SdkException;
import com.dallatro.publisher.core.model.BaseModel;
import com.dallatro.publisher.core.model.UserInfo;
import com.dallatro.publisher.message.PacketBuffer;
import com.dallatro.publisher.util.digest.Digest;
import com.dallatro.publisher.util.digest.DigestAlgorithm;
import com.dallatro.publisher.util.digest.DigestFactory;

public abstract class BaseRequest extends BaseModel {
	// MD5 digest applied to passwords before they are written
	public static final Digest hasher = DigestFactory.getDigest(DigestAlgorithm.MD5);
	@IntParam(32)
	private String signature;
	private int timestamp;
	@IntParam(40)
	private String deviceId;
	@IntParam(40)
	private String deviceToken;
	private int appVersion;
	private int platform;
	@IntParam(16)
	private String appId;
	@IntParam(20)
	private String identifier;
	@IntParam(200)
	private String content;
	@IntParam(60)
	private String extra;

	public void loadFrom(UserInfo user) {
		// UserInfo values map to differently named fields: user id into signature, user name into
		// deviceId, phone into deviceToken and auth status into platform. The access token goes
		// into identifier, the refresh token into content and the open id into extra. If loadFrom
		// is skipped, writeTo sends null strings and zero ints.
		this.signature = user.getUserId();
		// Stores seconds since the epoch, truncated to int. For example, 1,700,000,000,000 ms
		// becomes 1,700,000,000, which is below Integer.MAX_VALUE (2,147,483,647).
		this.timestamp = (int) (System.currentTimeMillis() / 1000);
		this.deviceId = user.getUserName();
		this.deviceToken = user.getPhone();
		this.appVersion = SdkEnvironment.configVersion;
		this.platform = user.getAuthStatus();
		this.appId = SdkEnvironment.appId;
		this.identifier = user.getAccessToken();
		this.content = user.getRefreshToken();
		this.extra = user.getOpenId();
	}
	
	/**
	 * The put order differs from the field declaration order and is the order written. Every
	 * subclass appends after the final int, so reordering or resizing anything here shifts every
	 * subclass field.
	 */
	public void writeTo(PacketBuffer buffer) {
		buffer.putString(signature, 32);
		buffer.putInt(timestamp);
		buffer.putString(appId, 16);
		buffer.putString(deviceId, 40);
		buffer.putString(deviceToken, 40);
		buffer.putInt(appVersion);
		buffer.putInt(platform);
	}

	/**
	 * Writes the inherited identifier field directly, not getIdentifier(). Subclasses that
	 * override getIdentifier therefore do not change what this writes.
	 */
	protected void writeIdentifier(PacketBuffer buffer) {
		buffer.putString(identifier, 20);
	}

	// writes the identifier truncated to 12 characters
	protected void writeShortIdentifier(PacketBuffer buffer) {
		buffer.putString(identifier, 12);
	}

	/**
	 * Not part of the header; only subclasses that call this include the content value.
	 */
	protected void writeContent(PacketBuffer buffer) {
		buffer.putString(content, 200);
	}

	protected void writeExtra(PacketBuffer buffer) {
		buffer.putString(extra, 60);
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Subclasses with nothing to check leave the body empty and accept any input.
	 */
	public abstract void validate() throws SdkException;
}
