/*
 * Calls the SDK's static init and login entries the way a game does and checks the SdkEnvironment
 * flags, the stored device value and the activities started. Tests set sdkInitialized or
 * serverMode by hand to reach a branch, and compare server request counts to show when init skips
 * the network.
 */
package com.dallatro.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dallatro.publisher.core.config.PublishSdkConfig;
import com.dallatro.publisher.core.config.SdkEnvironment;
import com.dallatro.publisher.core.util.AuthInfoStore;
import com.dallatro.publisher.main.BokePublishSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: init and the login entry, as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class BokePublishSDKTest extends TestSupport {

    @Test
    public void initRefusesMissingArguments() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call lacks one argument (context, app id, last argument); none of them may set the
        // initialised flag.
        BokePublishSDK.init(null, "1001", "1");
        BokePublishSDK.init(app, "", "1");
        BokePublishSDK.init(app, "1001", null);
        assertFalse(SdkEnvironment.sdkInitialized);
    }

    @Test
    public void loginOpensNothingWithoutListenerOrInit() {
        // The first call runs before init, the second after init is forced true but with no
        // listener; neither may start an activity or call back.
        BokePublishSDK.login(game, listener);
        SdkEnvironment.sdkInitialized = true;
        BokePublishSDK.login(game, null);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(0, listener.calls);
    }

    @Test
    public void initStoresIssuedSdkMacAndReusesIt() throws Exception {
        initSdk();
        String sdkMac = AuthInfoStore.getAuthInfo().getPhone();
        assertTrue(server.knowsDevice(sdkMac));
        assertEquals("1001", SdkEnvironment.appId);

        // Clearing only the flag while the issued value stays stored lets the second init finish
        // without a request and keep the same value.
        SdkEnvironment.sdkInitialized = false;
        int requests = server.requests();
        BokePublishSDK.init(game, "1001", "1");
        assertTrue(SdkEnvironment.sdkInitialized);
        assertEquals(requests, server.requests());
        assertEquals(sdkMac, AuthInfoStore.getAuthInfo().getPhone());
    }

    @Test
    public void threeArgumentInitUsesSelectedServer() throws Exception {
        SdkEnvironment.serverMode = true;
        BokePublishSDK.init(game, "1001", "1");
        await(() -> SdkEnvironment.sdkInitialized);
        assertTrue(server.knowsDevice(AuthInfoStore.getAuthInfo().getPhone()));
    }

    @Test
    public void initWithoutServerStaysUninitialised() throws Exception {
        server.stop();
        BokePublishSDK.init(game, new PublishSdkConfig(true, false), "1001", "1");
        // Gives the failing request 1.5 seconds of wall time, pumping through await and 50 ms
        // sleeps, so the check below sees its final outcome rather than an unfinished one.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            await(() -> true);
            Thread.sleep(50);
        }
        assertFalse(SdkEnvironment.sdkInitialized);
        BokePublishSDK.login(game, listener);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
