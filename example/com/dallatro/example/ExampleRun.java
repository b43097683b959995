/*
 * Drives ExampleGameActivity under Robolectric with its HTTP traffic routed to a local
 * AccountServer, then acts as the player: wait for init, call login, build the started login
 * screen from its intent, wait for the filled-in account and tap Login until the game's listener
 * sets result. waitFor pumps the main looper between checks because the SDK's callbacks arrive
 * there.
 */
package com.dallatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dallatro.publisher.R;
import com.dallatro.publisher.activity.login.BokeLoginActivity;
import com.dallatro.publisher.core.config.SdkEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * Runs the example game under Robolectric against the account stand-in on this machine, and plays
 * the player's part: wait for the guest account the SDK's screen shows, then tap Login.
 * {@code mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AccountServer server = new AccountServer(0, 0);
        // The JVM's standard proxy properties send every plain HTTP request through the local
        // server's port, whatever host the SDK names, so no outside network is reached.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            waitFor(() -> SdkEnvironment.sdkInitialized);
            System.out.println("init done");

            game.login();
            // login starts the SDK's screen through the game activity; Robolectric records the
            // intent instead of launching it, so the test builds the screen itself.
            Intent intent = shadowOf(game).getNextStartedActivity();
            BokeLoginActivity screen = Robolectric.buildActivity(BokeLoginActivity.class, intent).setup().get();
            // Advances the main looper's clock by two seconds so that tasks the screen posted with
            // a delay get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            TextView account = screen.findViewById(R.id.main_login_et_username);
            waitFor(() -> account.length() > 0);
            System.out.println("the screen shows account " + account.getText());

            screen.findViewById(R.id.main_login_btn_login).performClick();
            waitFor(() -> game.result != null);
        } finally {
            server.stop();
        }
    }

    /**
     * Checks up to 500 times, idling the main looper and sleeping 20 ms between checks, so it
     * gives up after about 10 seconds plus the idle time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("no answer from the SDK");
        }
    }
}
