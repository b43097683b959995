package com.dallatro.publisher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallatro.publisher.core.callback.BokeLoginListener;
import com.dallatro.publisher.core.config.SdkEnvironment;
import com.dallatro.publisher.core.util.AuthInfoStore;
import com.dallatro.publisher.util.ChannelUtil;
import com.dallatro.publisher.util.PreferenceStore;
import com.dallatro.publisher.util.ToastUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared test plumbing: the SDK keeps its state in statics, which outlive one Robolectric test. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetSdk() throws Exception {
        SdkEnvironment.sdkInitialized = false;
        SdkEnvironment.serverMode = false;
        SdkEnvironment.appId = null;
        AuthInfoStore.setSessionToken(null);
        clear(PreferenceStore.class, "prefs");
        clear(AuthInfoStore.class, "authInfo");
        clear(ChannelUtil.class, "cachedChannel");
        clear(ToastUtil.class, "toast");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; server replies arrive from another thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Lets posted delays (the screen's 2 s timers) run. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records what the game's listener is told. */
    public static class RecordingListener implements BokeLoginListener {
        public String token;
        public Integer code;
        public String reason;
        public int calls;

        @Override
        public void onSuccess(String authToken) {
            token = authToken;
            calls++;
        }

        @Override
        public void onFailed(int resultCode, String reason) {
            code = resultCode;
            this.reason = reason;
            calls++;
        }
    }
}
