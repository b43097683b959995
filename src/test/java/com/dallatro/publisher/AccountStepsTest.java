/*
 * Logs a player in against the local account server at a chosen level and walks the follow-up
 * pages the screen then shows, checking what the game's listener hears and what the server stored.
 * At level 1 a guest goes through set password, real name and bind phone, and the listener reports
 * success at the end; a saved account stopped mid-step resumes at that step on the next open. At
 * level 2 the close button is hidden and leaving reports a failure code.
 */
package com.dallatro.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallatro.publisher.activity.login.BokeLoginActivity;
import com.dallatro.publisher.core.code.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;

/** Job 9: the steps the server still asks for after login, in their order. */
@RunWith(RobolectricTestRunner.class)
public class AccountStepsTest extends TestSupport {

    /**
     * Shared start for both levels: a fresh guest's first follow-up page is set password, so the
     * helper returns once that page shows.
     */
    private BokeLoginActivity loginAsGuest() throws InterruptedException {
        initSdk();
        BokeLoginActivity screen = openWithGuest();
        click(screen, R.id.main_login_btn_login);
        await(() -> shown(screen, R.id.set_pwd_page));
        return screen;
    }

    @Test
    public void setPasswordThenRealNameThenPhoneEndInSuccess() throws Exception {
        useLevel(1);
        BokeLoginActivity screen = loginAsGuest();
        String guest = text(screen, R.id.main_login_et_username);
        assertTrue(shown(screen, R.id.main_btn_close));

        type(screen, R.id.set_pwd_et_pwd, "abc123");
        type(screen, R.id.set_pwd_et_pwd_confirm, "abc123");
        click(screen, R.id.set_pwd_btn_set);
        await(() -> shown(screen, R.id.real_name_auth_page));

        type(screen, R.id.real_name_auth_et_real_name, "张三");
        type(screen, R.id.real_name_auth_et_identity_card, "110101199001011234");
        click(screen, R.id.real_name_auth_btn_auth);
        await(() -> shown(screen, R.id.bind_phone_no_page));

        type(screen, R.id.bind_phone_no_et_phone_no, "13800000021");
        String code = sendCode(screen, R.id.bind_phone_no_tv_send_verify_code, "13800000021");
        type(screen, R.id.bind_phone_no_et_verify_code, code);
        click(screen, R.id.bind_phone_no_btn_bind);
        // Waits for the first listener call; a null code afterwards means success, and the token's
        // session must belong to the guest.
        await(() -> listener.calls == 1);

        assertNull(listener.code);
        assertEquals(guest, server.sessionOwner(listener.token));
        AccountServer.Account account = server.account(guest);
        assertTrue(account.ownPassword);
        assertEquals("张三", account.realName);
        assertEquals("13800000021", account.mobile);
    }

    @Test
    public void savedAccountStillAskedForAStepOpensItAndSucceeds() throws Exception {
        useLevel(1);
        server.addAccount("player07", "secret07", "13800000007");
        initSdk();
        BokeLoginActivity first = openWithGuest();
        type(first, R.id.main_login_et_username, "player07");
        type(first, R.id.main_login_et_password, "secret07");
        click(first, R.id.main_login_btn_login);
        await(() -> shown(first, R.id.real_name_auth_page));
        // Closing on a step page already reports to the game, which is why the count is 1 before
        // the screen is reopened.
        click(first, R.id.main_btn_close);
        assertEquals(1, listener.calls);

        BokeLoginActivity screen = openLogin();
        // Two simulated seconds let the saved account's automatic login run; it lands on the
        // unfinished real-name page rather than the login form.
        idleFor(2000);
        await(() -> shown(screen, R.id.real_name_auth_page));
        assertTrue(shown(screen, R.id.main_page_title) && shown(screen, R.id.main_btn_close));
        assertEquals("player07", text(screen, R.id.real_name_auth_tv_username));
        type(screen, R.id.real_name_auth_et_real_name, "李四");
        type(screen, R.id.real_name_auth_et_identity_card, "110101199001011234");
        click(screen, R.id.real_name_auth_btn_auth);
        await(() -> listener.calls == 2);

        assertNull(listener.code);
        assertEquals("player07", server.sessionOwner(listener.token));
        assertEquals("李四", server.account("player07").realName);
    }

    @Test
    public void forcedStepHidesCloseAndLeavingFailsTheLogin() throws Exception {
        useLevel(2);
        BokeLoginActivity screen = loginAsGuest();
        assertFalse(shown(screen, R.id.main_btn_close));
        // Back on a screen above the game ends in finish(); Robolectric's task manager never answers it.
        screen.finish();
        // Leaving a forced step ends with LOGIN_SUCCESS_BIND_FAILED: the account was logged in,
        // but the step was not done.
        assertEquals(Integer.valueOf(ResultCode.LOGIN_SUCCESS_BIND_FAILED.getCode()), listener.code);
    }
}
