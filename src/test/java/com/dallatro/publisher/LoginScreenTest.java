/*
 * Exercises the login screen against the local account server: password and SMS login, the switch
 * between them, closing, permission refusal and the error paths, checking the listener, the
 * server's sessions and request count, toasts and dialogs. SMS codes reach the screen through
 * SmsProvider, registered under the sms authority: the test sets its static body to the server's
 * last message and notifies the inbox URI, and the screen reads it back and fills the code in.
 */
package com.dallatro.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dallatro.publisher.activity.login.BokeLoginActivity;
import com.dallatro.publisher.core.code.ResultCode;
import com.dallatro.publisher.core.util.AuthInfoStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 13: password and SMS login, closing, and the errors the player sees. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends TestSupport {
    /**
     * Order matters: refusedSmsPermissionsOfferSettings pairs these five names with five
     * PERMISSION_DENIED results by position.
     */
    private static final String[] SMS_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};

    @Test
    public void passwordLoginSucceedsAndWrongPasswordKeepsScreenOpen() throws Exception {
        server.addAccount("player01", "secret01", null);
        initSdk();
        BokeLoginActivity screen = openWithGuest();

        type(screen, R.id.main_login_et_username, "player01");
        type(screen, R.id.main_login_et_password, "wrong01");
        click(screen, R.id.main_login_btn_login);
        // The progress layout going away marks the server's answer; a refused password leaves the
        // screen open and the listener silent.
        await(() -> !shown(screen, R.id.loading_progressbar_layout));
        assertFalse(screen.isFinishing());
        assertEquals(0, listener.calls);

        type(screen, R.id.main_login_et_password, "secret01");
        click(screen, R.id.main_login_btn_login);
        await(() -> listener.calls == 1);
        assertEquals("player01", server.sessionOwner(listener.token));
    }

    @Test
    public void longPasswordFitsAfterSwitchingBackFromSms() throws Exception {
        server.addAccount("player03", "abc12345678901234567", null);
        initSdk();
        BokeLoginActivity screen = openWithGuest();
        // Two taps switch to SMS mode and back; the 20-character password, the longest the rules
        // accept, must still fit the field after the round trip.
        click(screen, R.id.main_login_tv_switch);
        click(screen, R.id.main_login_tv_switch);
        type(screen, R.id.main_login_et_username, "player03");
        type(screen, R.id.main_login_et_password, "abc12345678901234567");
        click(screen, R.id.main_login_btn_login);
        await(() -> listener.calls == 1);
        assertEquals("player03", server.sessionOwner(listener.token));
    }

    @Test
    public void smsLoginWithCodeFilledFromIncomingSms() throws Exception {
        server.addAccount("player02", "secret02", "13800000002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SMS_PERMISSIONS);
        // body is static and outlives each test, so it is cleared before the provider can be
        // queried.
        SmsProvider.body = null;
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        initSdk();
        BokeLoginActivity screen = openWithGuest();

        click(screen, R.id.main_login_tv_switch);
        assertTrue(shown(screen, R.id.main_login_tv_send_verify_code));
        type(screen, R.id.main_login_et_username, "13800000002");
        sendCode(screen, R.id.main_login_tv_send_verify_code, "13800000002");
        SmsProvider.body = server.lastSms();
        // Notifying the inbox URI lets the screen's observer query the provider; the await then
        // expects the code from the server's last SMS in the password field.
        screen.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        await(() -> text(screen, R.id.main_login_et_password).equals(server.lastCode("13800000002")));

        click(screen, R.id.main_login_btn_login);
        await(() -> listener.calls == 1);
        assertEquals("player02", server.sessionOwner(listener.token));
        // After SMS login the phone number sits in the stored auth info's access-token field.
        assertEquals("13800000002", AuthInfoStore.getAuthInfo().getAccessToken());
    }

    @Test
    public void refusedSmsPermissionsOfferSettings() throws Exception {
        initSdk();
        BokeLoginActivity screen = openLogin();
        // Opening the screen already asks for SMS permissions, before any tap.
        assertNotNull(shadowOf(screen).getLastRequestedPermission());
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Request code 100 with all five permissions denied must bring up a dialog, which the test
        // name says offers the settings.
        screen.onRequestPermissionsResult(100, SMS_PERMISSIONS, denied);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void closeReportsCancel() throws Exception {
        initSdk();
        BokeLoginActivity screen = openWithGuest();
        click(screen, R.id.main_btn_close);
        assertEquals(Integer.valueOf(ResultCode.LOGIN_CANCEL.getCode()), listener.code);
    }

    @Test
    public void refusedAuthLoginReportsLoginError() throws Exception {
        initSdk();
        BokeLoginActivity screen = openWithGuest();
        // Overwrites the saved credentials for the guest shown, so Login sends values the server
        // refuses and the listener gets LOGIN_ERROR.
        AuthInfoStore.updateCredentials(text(screen, R.id.main_login_et_username), "stale", "stale");
        click(screen, R.id.main_login_btn_login);
        await(() -> listener.calls == 1);
        assertEquals(Integer.valueOf(ResultCode.LOGIN_ERROR.getCode()), listener.code);
    }

    @Test
    public void emptyFieldShowsTipAndSendsNothing() throws Exception {
        initSdk();
        BokeLoginActivity screen = openWithGuest();
        int requests = server.requests();
        type(screen, R.id.main_login_et_username, "");
        click(screen, R.id.main_login_btn_login);
        // The empty username is caught on the device: a toast shows the tip, the server's request
        // count is unchanged and the listener code stays null.
        assertEquals(screen.getString(R.string.tips_input_username), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requests());
        assertNull(listener.code);
    }

    /** The phone's SMS inbox, holding the last SMS the stand-in sent. */
    public static class SmsProvider extends ContentProvider {
        /**
         * Shared between the test, which sets it, and query, which returns it as a single inbox
         * row; null means an empty inbox.
         */
        static String body;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns are address and body; with a body set the row's sender is a fixed number, so
            // only the body varies between tests.
            MatrixCursor cursor = new MatrixCursor(new String[] {"address", "body"});
            if (body != null) {
                cursor.addRow(new Object[] {"10690000", body});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining overrides do nothing: no type, no inserted row, zero rows changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
