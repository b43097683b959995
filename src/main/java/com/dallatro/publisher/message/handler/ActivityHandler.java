/*
 * Binds to the calling thread's Looper through the no-argument Handler constructor and holds its
 * Activity only weakly. As a result, a pending message does not keep the Activity reachable.
 */
package com.dallatro.publisher.message.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
	private WeakReference<Activity> activityRef;

	public ActivityHandler(Activity activity) {
		// The no-argument Handler constructor takes the current thread's Looper, so construct this
		// on a thread that has one.
		super();
		activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (activityRef == null) {
			return;
		}
	}
}
