/*
 * Unchecked error carrying a numeric code plus either a raw message or a string resource id. Which
 * fields are filled depends on the constructor used; the others stay null or 0.
 */
package com.dallatro.publisher.core.exception;

import android.content.Context;
import android.content.res.Resources;

public class SdkException extends RuntimeException {
	public int code;
	public String message;

	public SdkException(String message) {
		super();
		this.message = message;
	}

	public SdkException(int resId) {
		super();
		this.resId = resId;
	}

	public SdkException(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public SdkException(int code, int resId) {
		super();
		this.code = code;
		this.resId = resId;
	}

	public int resId;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * 获取发生错误时，可记录的文字提示
	 */
	@Deprecated
	public String getErrorMessage() {
		return message;
	}

	@Deprecated
	public void setErrorMessage(String message) {
		this.message = message;
	}

	public int getResId() {
		return resId;
	}

	/**
	 * 获取发生错误时，可供用户查看的文字提示
	 */
	public String resolveMessage(Context context) {
		// Returns an empty string for a null context, and also when the id cannot be resolved, for
		// example when only a message constructor was used and resId is still 0.
		if (context == null) {
			return "";
		}
		try {
			return context.getString(resId);
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
