/*
 * Covers the two password flows against the local server: finding a forgotten password by SMS
 * code, and changing a known one from the login screen, each finished by a password login whose
 * session the server must own. passwordLogin waits only for the progress layout to go away, so it
 * returns on success and on refusal alike; callers check the outcome themselves.
 */
package com.dallatro.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallatro.publisher.activity.login.BokeLoginActivity;
import com.dallatro.publisher.core.util.AuthInfoStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 and 11: find a forgotten password by SMS, and change a known one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends TestSupport {

    private void passwordLogin(BokeLoginActivity screen, String username, String password) throws InterruptedException {
        type(screen, R.id.main_login_et_username, username);
        type(screen, R.id.main_login_et_password, password);
        click(screen, R.id.main_login_btn_login);
        await(() -> !shown(screen, R.id.loading_progressbar_layout));
    }

    @Test
    public void findPasswordSetsNewPasswordThatLogsIn() throws Exception {
        server.addAccount("player31", "forgot01", "13800000031");
        initSdk();
        BokeLoginActivity screen = openWithGuest();
        click(screen, R.id.main_login_tv_forget_pwd);
        assertTrue(shown(screen, R.id.find_pwd_page));

        type(screen, R.id.find_pwd_et_mobile, "13800000031");
        String code = sendCode(screen, R.id.find_pwd_tv_send_verify_code, "13800000031");
        type(screen, R.id.find_pwd_et_verify_code, code);
        // The same button serves two stages: first it checks the code and reveals the new-password
        // fields, then it sets the password and closes the page.
        click(screen, R.id.find_pwd_btn_find_pwd);
        await(() -> shown(screen, R.id.find_pwd_pwd_layout));

        type(screen, R.id.find_pwd_et_pwd, "found01");
        type(screen, R.id.find_pwd_et_pwd_confirm, "found01");
        click(screen, R.id.find_pwd_btn_find_pwd);
        await(() -> !shown(screen, R.id.find_pwd_page));

        passwordLogin(screen, "player31", "found01");
        await(() -> listener.calls == 1);
        assertEquals("player31", server.sessionOwner(listener.token));
    }

    @Test
    public void changePasswordReplacesOldOneAndClearsSavedCredentials() throws Exception {
        initSdk();
        BokeLoginActivity screen = openWithGuest();
        String guest = text(screen, R.id.main_login_et_username);
        // The guest's password is read from the form, where the screen filled it in along with the
        // account.
        String oldPassword = text(screen, R.id.main_login_et_password);
        click(screen, R.id.main_login_tv_change_pwd);
        assertEquals(guest, text(screen, R.id.change_pwd_et_username));

        type(screen, R.id.change_pwd_et_old_pwd, oldPassword);
        type(screen, R.id.change_pwd_et_new_pwd, "changed01");
        type(screen, R.id.change_pwd_et_new_pwd_confirm, "changed01");
        click(screen, R.id.change_pwd_btn_change_pwd);
        await(() -> !shown(screen, R.id.change_pwd_page));
        // A successful change clears the stored credentials, so the saved account can no longer
        // log in alone.
        assertFalse(AuthInfoStore.isAuthInfoComplete());

        passwordLogin(screen, guest, oldPassword);
        // The old password is refused, so the screen stays open before the new one is tried.
        assertFalse(screen.isFinishing());
        passwordLogin(screen, guest, "changed01");
        await(() -> listener.calls == 1);
        assertEquals(guest, server.sessionOwner(listener.token));
    }
}
