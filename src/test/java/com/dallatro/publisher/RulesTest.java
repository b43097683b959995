/*
 * Pins the field rules the request classes enforce in validate, each refusal identified by the
 * string resource of its tip, and checks that init reads a number from an entry name in the app's
 * APK. assertRefused fails both when validate passes and when it throws with a different tip.
 */
package com.dallatro.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dallatro.publisher.core.exception.SdkException;
import com.dallatro.publisher.core.util.AuthInfoStore;
import com.dallatro.publisher.message.request.BaseRequest;
import com.dallatro.publisher.message.request.impl.ChangePasswordRequest;
import com.dallatro.publisher.message.request.impl.IntMobileRequest;
import com.dallatro.publisher.message.request.impl.LoginRequest;
import com.dallatro.publisher.message.request.impl.RealNameRequest;
import com.dallatro.publisher.message.request.impl.RegisterRequest;
import com.dallatro.publisher.message.request.impl.UsernameRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the jobs rest on: the requests' field checks, and the channel init reads from the APK. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends TestSupport {

    /**
     * A request that validates is itself the failure; an SdkException must carry exactly the
     * expected tip resource.
     */
    private static void assertRefused(int tipRes, BaseRequest request) {
        try {
            request.validate();
            fail("accepted " + request.getClass().getSimpleName());
        } catch (SdkException e) {
            assertEquals(tipRes, e.getResId());
        }
    }

    @Test
    public void usernameAndPasswordRules() {
        // Usernames: a leading digit, five characters or an underscore are refused.
        assertRefused(R.string.tips_input_username_rule, new UsernameRequest("1player"));
        assertRefused(R.string.tips_input_username_rule, new UsernameRequest("short"));
        assertRefused(R.string.tips_input_username_rule, new RegisterRequest("player_1", "abc123", ""));
        // Passwords: all digits, all letters, five characters or 21 characters are refused; a
        // symbol is allowed, and exactly 20 characters pass.
        assertRefused(R.string.tips_input_new_password_rule, new RegisterRequest("player01", "123456", ""));
        assertRefused(R.string.tips_input_new_password_rule, new RegisterRequest("player01", "abcdef", ""));
        assertRefused(R.string.tips_input_new_password_rule, new RegisterRequest("player01", "abc12", ""));
        assertRefused(R.string.tips_input_new_password_rule, new RegisterRequest("player01", "abc123456789012345678", ""));
        new RegisterRequest("player01", "abc!23", "").validate();
        new RegisterRequest("player01", "abc12345678901234567", "").validate();
    }

    @Test
    public void changePasswordRules() {
        // An empty or five-character old password gets its own tip; the new password follows the
        // same rules as registration.
        assertRefused(R.string.tips_input_old_password, new ChangePasswordRequest("player01", "", "abc123"));
        assertRefused(R.string.tips_input_password_length, new ChangePasswordRequest("player01", "abc12", "abc123"));
        assertRefused(R.string.tips_input_new_password_rule, new ChangePasswordRequest("player01", "abc123", "abcdefg"));
        assertRefused(R.string.tips_input_new_password_rule, new ChangePasswordRequest("player01", "abc123", "abc12"));
        new ChangePasswordRequest("player01", "abc123", "abc12345678901234567").validate();
        // Equal old and new passwords are refused with their own tip even though abc123 passes
        // every other rule.
        assertRefused(R.string.tips_input_old_or_new_password_equals, new ChangePasswordRequest("player01", "abc123", "abc123"));
    }

    @Test
    public void loginMobileAndRealNameLengths() {
        // Login usernames of 5 or 21 characters fail on length, and a 5-character password
        // likewise.
        assertRefused(R.string.tips_input_username_length, new LoginRequest("abcde", "abc123"));
        assertRefused(R.string.tips_input_username_length, new LoginRequest("abcdefghijklmnopqrstu", "abc123"));
        assertRefused(R.string.tips_input_password_length, new LoginRequest("player01", "abc12"));
        // A ten-digit number is refused as a mobile number.
        assertRefused(R.string.tips_input_mobile, new IntMobileRequest(2, "1380000000"));
        // Real names of eleven characters and ID numbers of 21 characters are refused; the
        // 18-character number is the one other tests use.
        assertRefused(R.string.tips_input_real_name_length, new RealNameRequest("一二三四五六七八九十一", "110101199001011234"));
        assertRefused(R.string.tips_input_idcard_length, new RealNameRequest("张三", "110101199001011234567"));
    }

    @Test
    public void initTakesAgentIdFromApkEntryName() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry name carries the number after its underscore; the entry itself stays
            // empty.
            zip.putNextEntry(new ZipEntry("META-INF/config.properties_42"));
            zip.closeEntry();
        }
        // Pointing the application's sourceDir at the temporary file makes init read it as the
        // installed APK; 42 ends up as the stored auth status.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        initSdk();
        assertEquals(42, AuthInfoStore.getAuthInfo().getAuthStatus());
    }
}
