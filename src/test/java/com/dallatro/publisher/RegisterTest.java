/*
 * Works the register tab against the local server: registration by username, where one button
 * first checks the name and then sets the password, registration by mobile with an SMS code, and
 * the user agreement screen. useLevel decides whether a bind-phone or set-password page follows;
 * at the default level, username registration goes straight back to the login tab with the new
 * name filled in.
 */
package com.dallatro.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.dallatro.publisher.activity.login.BokeLoginActivity;
import com.dallatro.publisher.activity.login.UserAgreementActivity;
import com.dallatro.publisher.core.util.AuthInfoStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8 and 12: registration by username and by mobile, and the user agreement screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends TestSupport {

    private BokeLoginActivity openRegisterTab() throws InterruptedException {
        initSdk();
        BokeLoginActivity screen = openWithGuest();
        click(screen, R.id.main_tv_register_tab);
        assertTrue(shown(screen, R.id.main_register_content_layout));
        return screen;
    }

    /**
     * Assumes mobile mode on entry, since its first tap on the switch moves to username mode.
     */
    private void registerByUsername(BokeLoginActivity screen, String name) throws InterruptedException {
        click(screen, R.id.main_register_tv_switch);
        type(screen, R.id.main_register_et_username, name);
        click(screen, R.id.main_register_btn_register);
        await(() -> shown(screen, R.id.main_register_pwd_layout));
        type(screen, R.id.main_register_et_pwd, "abc123");
        type(screen, R.id.main_register_et_pwd_confirm, "abc123");
        click(screen, R.id.main_register_btn_register);
        // With the agreement box unchecked, the tap shows the agreement tip as a toast; the box is
        // then checked and the tap repeated.
        assertEquals(screen.getString(R.string.tips_check_user_agreement), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.main_register_cb_accept);
        click(screen, R.id.main_register_btn_register);
        // Waits for both the server's new account and the end of loading, so the page the screen
        // moves to is in place when the caller checks it.
        await(() -> server.account(name) != null && !shown(screen, R.id.loading_progressbar_layout));
    }

    @Test
    public void usernameRegistrationReturnsToLoginTab() throws Exception {
        server.addAccount("taken01", "abc123", null);
        BokeLoginActivity screen = openRegisterTab();
        click(screen, R.id.main_register_tv_switch);
        type(screen, R.id.main_register_et_username, "taken01");
        click(screen, R.id.main_register_btn_register);
        // A taken name is refused at the check stage, so the password fields do not appear.
        await(() -> !shown(screen, R.id.loading_progressbar_layout));
        assertFalse(shown(screen, R.id.main_register_pwd_layout));
        // Switches back to mobile mode so that registerByUsername's own switch lands on username
        // mode again.
        click(screen, R.id.main_register_tv_switch);

        registerByUsername(screen, "newbie01");
        assertTrue(shown(screen, R.id.main_login_content_layout));
        assertEquals("newbie01", text(screen, R.id.main_login_et_username));
        assertFalse(shown(screen, R.id.bind_phone_no_page));
    }

    @Test
    public void usernameRegistrationAsksForPhoneAtServerLevel() throws Exception {
        useLevel(1);
        BokeLoginActivity screen = openRegisterTab();
        registerByUsername(screen, "newbie02");
        // At level 1 the bind-phone page follows registration; binding stores the number on the
        // account and returns to the login tab.
        assertTrue(shown(screen, R.id.bind_phone_no_page));

        type(screen, R.id.bind_phone_no_et_phone_no, "13800000012");
        String code = sendCode(screen, R.id.bind_phone_no_tv_send_verify_code, "13800000012");
        type(screen, R.id.bind_phone_no_et_verify_code, code);
        click(screen, R.id.bind_phone_no_btn_bind);
        await(() -> !shown(screen, R.id.bind_phone_no_page));
        assertEquals("13800000012", server.account("newbie02").mobile);
        assertTrue(shown(screen, R.id.main_login_content_layout));
    }

    @Test
    public void mobileRegistrationThenSetPassword() throws Exception {
        useLevel(1);
        BokeLoginActivity screen = openRegisterTab();
        // Mobile mode is the tab's starting mode, so the number goes straight into the username
        // field with no switch.
        type(screen, R.id.main_register_et_username, "13800000011");
        String code = sendCode(screen, R.id.main_register_tv_send_verify_code, "13800000011");
        type(screen, R.id.main_register_et_verify_code, code);
        ((CheckBox) screen.findViewById(R.id.main_register_cb_accept)).setChecked(true);
        click(screen, R.id.main_register_btn_register);
        await(() -> shown(screen, R.id.set_pwd_page));

        type(screen, R.id.set_pwd_et_pwd, "abc123");
        type(screen, R.id.set_pwd_et_pwd_confirm, "abc123");
        click(screen, R.id.set_pwd_btn_set);
        await(() -> !shown(screen, R.id.set_pwd_page));
        assertTrue(server.account("13800000011").ownPassword);
        assertTrue(shown(screen, R.id.main_login_content_layout));
        // After the password is set, the login tab returns and the stored auth info counts as
        // complete.
        assertTrue(AuthInfoStore.isAuthInfoComplete());
    }

    @Test
    public void userAgreementOpensAndClosesWithBack() throws Exception {
        BokeLoginActivity screen = openRegisterTab();
        click(screen, R.id.main_register_tv_user_agreement);
        // The agreement screen is started as a separate activity; Robolectric records its intent
        // and the test builds it.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(intent);
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        assertEquals(agreement.getString(R.string.title_user_agreement), text(agreement, R.id.ua_toolbar_title));
        click(agreement, R.id.ua_toolbar_btn_back);
        // Back finishes the agreement screen, and the game's listener hears nothing.
        assertTrue(agreement.isFinishing());
        assertNull(listener.code);
    }
}
