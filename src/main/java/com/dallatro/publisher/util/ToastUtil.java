/*
 * Shows toasts through one reused Toast object, built from the Context given to init. The show
 * methods forward to makeToastWithGravity, which ignores blank messages, pins gravity to the top,
 * and updates the text and duration in place before showing. init must be called first.
 */
package com.dallatro.publisher.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;
    private static Context appContext;
    private static Resources resources;

    private ToastUtil() {
    }

    /**
     * Caches the context and its Resources; every later show uses these, so a null or missing init
     * breaks all other calls.
     */
    public static void init(Context context) {
        appContext = context;
        resources = appContext.getResources();
    }

    public static void showShort(String message) {
        makeToast(appContext, message, Toast.LENGTH_SHORT);
    }

    public static void showShortRes(int resId) {
        try {
            showShort(resources.getString(resId));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showLong(String message) {
        makeToast(appContext, message, Toast.LENGTH_LONG);
    }

    /**
     * Unlike showShortRes, a missing resource here is not caught, so Resources.NotFoundException
     * reaches the caller.
     */
    public static void showLongRes(int resId) {
        showLong(resources.getString(resId));
    }

    public static void makeToast(Context context, String message, int duration) {
        makeToastWithGravity(context, message, duration, Gravity.TOP);
    }

    /**
     * The message must be non-null, since trim is called on it; a blank or whitespace-only message
     * shows nothing.
     */
    public static void makeToastWithGravity(Context context, String message, int duration, int gravity) {
        if (context == null || message.trim().isEmpty()) {
            return;
        }
        // The toast is created once, from the first context passed here, and then reused for every
        // later message.
        if (toast == null) {
            toast = Toast.makeText(context, "", duration);
        }
        // Gravity 0 leaves whatever gravity the shared toast already has.
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }

        toast.setText(message);
        toast.setDuration(duration);
        toast.show();
    }
}
