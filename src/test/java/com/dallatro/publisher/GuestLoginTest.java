/*
 * Checks the guest path: the screen fills in an account the server created, Login reports a
 * session owned by it, and reopening the screen logs that saved account in with no tap.
 */
package com.dallatro.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dallatro.publisher.activity.login.BokeLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 4: the guest account the screen asks for, then the saved account's silent login. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest extends TestSupport {

    @Test
    public void guestAccountLogsInThenSavedAccountLogsInAlone() throws Exception {
        initSdk();
        BokeLoginActivity screen = openWithGuest();
        String account = text(screen, R.id.main_login_et_username);
        assertNotNull(server.account(account));

        click(screen, R.id.main_login_btn_login);
        await(() -> listener.calls == 1);
        assertNull(listener.code);
        assertEquals(account, server.sessionOwner(listener.token));

        String first = listener.token;
        // No taps follow: two simulated seconds are enough for the saved account's login to reach
        // the listener a second time.
        openLogin();
        idleFor(2000);
        await(() -> listener.calls == 2);
        assertNull(listener.code);
        assertEquals(account, server.sessionOwner(listener.token));
        assertNotNull(first);
    }
}
