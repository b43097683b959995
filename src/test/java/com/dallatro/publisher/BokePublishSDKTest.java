package com.dallatro.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.dallatro.publisher.core.config.SdkEnvironment;
import com.dallatro.publisher.main.BokePublishSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BokePublishSDKTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initRefusesMissingArguments() {
        Application app = RuntimeEnvironment.getApplication();
        BokePublishSDK.init(null, "1001", "1");
        BokePublishSDK.init(app, "", "1");
        BokePublishSDK.init(app, "1001", null);
        assertFalse(SdkEnvironment.sdkInitialized);
    }

    @Test
    public void loginOpensNothingWithoutListenerOrInit() {
        TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
        BokePublishSDK.login(game, listener);
        SdkEnvironment.sdkInitialized = true;
        BokePublishSDK.login(game, null);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(0, listener.calls);
    }
}
