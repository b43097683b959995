/*
 * Watches for SMS content changes and, on each change, reads the newest inbox message. If its body
 * starts with a fixed prefix, every standalone four-digit number in it is passed to the listener,
 * in the order found. The observer acts only once registered with a content resolver, and the
 * Handler given to the constructor sets the thread onChange runs on. The cursor is kept in a field
 * and closed before onChange returns.
 */
package com.dallatro.publisher.core.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dallatro.publisher.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 观察收件箱短信，提取验证码
 */
public class SmsObserver extends ContentObserver {
	OnCodeListener listener;
	private Context context;
	private String addressFilter;
	private String matchedCode;// 从短信中匹配得到验证码
	Cursor cursor = null;// 读取短信用到

	public SmsObserver(Context context, Handler handler, String addressFilter, OnCodeListener listener) {
		super(handler);
		this.context = context;
		this.addressFilter = addressFilter;
		this.listener = listener;
	}

	public SmsObserver(Context context, Handler handler, OnCodeListener listener) {
		super(handler);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange);
		// Changes reported on the raw SMS table are ignored; only inbox contents are read below.
		if (uri.toString().equals("content://sms/raw")) {
			return;
		}
		Uri inboxUri = Uri.parse("content://sms/inbox");
		cursor = context.getContentResolver().query(inboxUri, null, null, null, "date desc");// 最新的短信排在最前
		if (cursor != null && cursor.moveToFirst()) {
			String phoneAddress = cursor.getString(cursor.getColumnIndex("address"));
			LogUtil.logError("ADDRESS = " + phoneAddress);
			String smsBody = cursor.getString(cursor.getColumnIndex("body"));
			LogUtil.logError("Body length = " + smsBody.length());

			if (!smsBody.startsWith("示例账号系统")) {// 只处理指定前缀的短信
				cursor.close();
				return;
			}
			// Lookbehind and lookahead forbid a digit on either side, so in "code 1234, ref
			// 567890" only 1234 matches and 567890 is skipped.
			String regEx = "(?<![0-9])([0-9]{4})(?![0-9])";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(smsBody);

			while (m.find()) {
				matchedCode = m.group();
				if (listener != null) {
					listener.onCodeReceived(matchedCode);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 定义接口，获取验证码
	 */
	public interface OnCodeListener {
		void onCodeReceived(String code);
	}
}
