package com.dallatro.example;

import android.app.Activity;
import android.os.Bundle;

import com.dallatro.publisher.core.callback.BokeLoginListener;
import com.dallatro.publisher.core.config.PublishSdkConfig;
import com.dallatro.publisher.main.BokePublishSDK;

/**
 * The host's part, as a game writes it: init the SDK on start, log the player in on demand, and
 * print what the listener is told.
 */
public class ExampleGameActivity extends Activity {
    public String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublishSdkConfig config = new PublishSdkConfig.builder().setServerMode(true).build();
        BokePublishSDK.init(this, config, "1001", "1");
    }

    public void login() {
        BokePublishSDK.login(this, new BokeLoginListener() {
            @Override
            public void onSuccess(String authToken) {
                result = "login success, session token " + authToken;
                System.out.println(result);
            }

            @Override
            public void onFailed(int resultCode, String reason) {
                result = "login failed, code " + resultCode + ": " + reason;
                System.out.println(result);
            }
        });
    }
}
