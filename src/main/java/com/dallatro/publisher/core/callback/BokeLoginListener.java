/*
 * Receives a login outcome: a token, or a failure code and reason.
 */
package com.dallatro.publisher.core.callback;

import androidx.annotation.Keep;

/**
 * 登录回调
 */
@Keep
public interface BokeLoginListener {
	@Keep
	void onSuccess(String authToken);
	
	@Keep
	void onFailed(int resultCode, String reason);
}
