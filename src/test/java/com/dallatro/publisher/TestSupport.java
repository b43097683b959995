package com.dallatro.publisher;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallatro.publisher.activity.login.BokeLoginActivity;
import com.dallatro.publisher.core.callback.BokeLoginListener;
import com.dallatro.publisher.core.config.PublishSdkConfig;
import com.dallatro.publisher.core.config.SdkEnvironment;
import com.dallatro.publisher.core.util.AuthInfoStore;
import com.dallatro.publisher.main.BokePublishSDK;
import com.dallatro.publisher.util.ChannelUtil;
import com.dallatro.publisher.util.PreferenceStore;
import com.dallatro.publisher.util.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * Base of the tests: a clean SDK (it keeps its state in statics, which outlive one Robolectric
 * test), the account stand-in on a free port of this machine, and the SDK's test-server URL sent to
 * it through the JVM's standard http proxy settings.
 */
public abstract class TestSupport {
    protected AccountServer server;
    protected Activity game;
    protected final RecordingListener listener = new RecordingListener();

    @Before
    public void startStandIn() throws Exception {
        resetSdk();
        useLevel(0);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** (Re)starts the stand-in with this level for the steps an account lacks. */
    protected void useLevel(int level) throws IOException {
        if (server != null) {
            server.stop();
        }
        server = new AccountServer(0, level);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopStandIn() {
        server.stop();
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

    protected void initSdk() throws InterruptedException {
        BokePublishSDK.init(game, new PublishSdkConfig(true, true), "1001", "1");
        await(() -> SdkEnvironment.sdkInitialized);
    }

    /** Login as the game calls it; returns the screen it opened, created and resumed. */
    protected BokeLoginActivity openLogin() {
        BokePublishSDK.login(game, listener);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("no login screen opened", intent);
        return Robolectric.buildActivity(BokeLoginActivity.class, intent).setup().get();
    }

    /** Opens the screen and waits for the guest account it asks the server for. */
    /** Sends a code from the screen and returns the one the stand-in's SMS carried. */
    protected String sendCode(Activity screen, int buttonId, String mobile) throws InterruptedException {
        click(screen, buttonId);
        await(() -> server.lastCode(mobile) != null && !screen.findViewById(buttonId).isEnabled());
        return server.lastCode(mobile);
    }

    protected BokeLoginActivity openWithGuest() throws InterruptedException {
        BokeLoginActivity screen = openLogin();
        idleFor(2000);
        await(() -> text(screen, R.id.main_login_et_username).length() > 0);
        return screen;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        public int calls;

        @Override
        public void onSuccess(String authToken) {
            token = authToken;
            calls++;
        }

        @Override
        public void onFailed(int resultCode, String reason) {
            code = resultCode;
            calls++;
        }
    }
}
