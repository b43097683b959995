/*
 * Runs the SDK sign-in screen: guest account creation, password or SMS-code login, account or
 * mobile registration, password recovery and change, and the follow-up pages for setting a
 * password, real-name verification and mobile binding. Each submit method builds and validates a
 * request, then hands it to MessageSender with one of several ActivityHandlers. Their replies,
 * told apart by the "msgType" bundle int, store credentials in AuthInfoStore and choose the next
 * page. A login takes two round trips: credentials first, then ExtraInfoRequest, whose reply gives
 * the session token and a status that packs one tip level per required step. The fields username,
 * bindStep, loginStatusCode, sessionToken and loginResult carry state from one reply to the next,
 * and several button tags act as stage counters. Every call to finish ends in dispatchLoginResult,
 * which reports success, failure or cancel to the listener held by SdkBootstrap.
 */
package com.dallatro.publisher.activity.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dallatro.publisher.R;
import com.dallatro.publisher.activity.BaseActivity;
import com.dallatro.publisher.core.util.AuthInfoStore;
import com.dallatro.publisher.core.util.SmsObserver;
import com.dallatro.publisher.core.code.AccountScene;
import com.dallatro.publisher.core.code.MessageTypes;
import com.dallatro.publisher.core.code.ResultCode;
import com.dallatro.publisher.core.code.TipLevel;
import com.dallatro.publisher.core.code.VerifyStep;
import com.dallatro.publisher.core.exception.SdkException;
import com.dallatro.publisher.main.SdkBootstrap;
import com.dallatro.publisher.message.MessageSender;
import com.dallatro.publisher.message.handler.ActivityHandler;
import com.dallatro.publisher.packet.message.ChatPacket;
import com.dallatro.publisher.packet.message.FriendPacket;
import com.dallatro.publisher.packet.message.GroupPacket;
import com.dallatro.publisher.packet.message.NoticePacket;
import com.dallatro.publisher.packet.message.ProfilePacket;
import com.dallatro.publisher.packet.message.RoomPacket;
import com.dallatro.publisher.packet.message.SessionPacket;
import com.dallatro.publisher.packet.message.TeamPacket;
import com.dallatro.publisher.packet.message.TokenPacket;
import com.dallatro.publisher.message.request.impl.ExtraInfoRequest;
import com.dallatro.publisher.message.request.impl.MobileTokenRequest;
import com.dallatro.publisher.message.request.impl.ChangePasswordRequest;
import com.dallatro.publisher.message.request.impl.SmsCodeRequest;
import com.dallatro.publisher.message.request.impl.MobileCodeRequest;
import com.dallatro.publisher.message.request.impl.PasswordRequest;
import com.dallatro.publisher.message.request.impl.PlainRequest;
import com.dallatro.publisher.message.request.impl.RealNameRequest;
import com.dallatro.publisher.message.request.impl.IntMobileRequest;
import com.dallatro.publisher.message.request.impl.UsernameRequest;
import com.dallatro.publisher.message.request.impl.LoginRequest;
import com.dallatro.publisher.message.request.impl.RegisterRequest;
import com.dallatro.publisher.message.request.impl.IntMobileCodeRequest;
import com.dallatro.publisher.util.LogUtil;
import com.dallatro.publisher.util.StringUtil;
import com.dallatro.publisher.util.ToastUtil;

/**
 * Several view tags hold state here. loginSwitch holds the current login mode and registerSwitch
 * the current registration mode. registerButton, findPwdButton and bindPhoneButton hold the stage
 * of their form: 0 for the first request, 1 for the second. A non-null tag on loginUsername or
 * registerUsername marks that the prefill text was already placed. The int tags are read back with
 * a cast, so each is set when its page is built.
 */
public class BokeLoginActivity extends BaseActivity {

    /**
     * Login modes. They are kept both in loginMode and in loginSwitch's tag, and toggleLoginMode
     * keeps the two in step.
     */
    private static final int PWD_LOGIN_MODE = 0;
    private static final int SMS_LOGIN_MODE = 1;
    /**
     * Shares the value 0 with PWD_LOGIN_MODE. It is compared with registerStep and
     * registerSwitch's tag, where 0 means username registration, and with registerButton's tag,
     * where 0 means the name-check stage.
     */
    private static final int REGISTER_MODE_ACCOUNT = 0;
    /**
     * registerStep value for mobile registration, where a single request carries both the number
     * and the SMS code.
     */
    private static final int STEP_VERIFY_CODE = 1;
    private static final int STEP_FINISH = 2;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the SMS permission request
     * made in requestSmsPermissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    private RelativeLayout loadingLayout;
    private TextView loadingText;
    /**
     * Read by submitLogin to choose between LoginRequest and SmsCodeRequest. toggleLoginMode and
     * both init methods set it.
     */
    private int loginMode;
    private CountDownTimer loginCountDown;
    /**
     * Outcome reported by dispatchLoginResult. Null reports a cancel. Any successful loginHandler
     * reply sets SUCCESS, and LOGIN_ERROR or REGISTER_ERROR is set just before finish when a
     * failure ends the screen.
     */
    private ResultCode loginResult;
    /**
     * Session token from the auth-login reply. dispatchLoginResult hands it to the success
     * listener and reports no success while it is empty.
     */
    private String sessionToken;
    /**
     * Packed status of the last auth-login reply. parseStepCode decodes it again after each step
     * page, and again in dispatchLoginResult.
     */
    private int loginStatusCode;
    /**
     * VerifyStep code that records which step pages remain. handleRequiredSteps sets it, and the
     * last successful step moves it to FINISH. While it is not FINISH and some step is forced,
     * dispatchLoginResult reports a bind failure.
     */
    private int bindStep;
    /**
     * Account or number of the request in flight; reset to empty on failure, except in phone
     * binding.
     */
    private String username = "";

    private LinearLayout registerContentLayout;
    private EditText registerUsername;
    private EditText registerVerifyCode;
    private TextView usernameRuleText;
    private LinearLayout verifyCodeLayout;
    private TextView registerSendCode;
    private LinearLayout registerPwdLayout;
    private EditText registerPwd;
    private EditText registerPwdConfirm;
    private Button registerButton;
    private TextView registerSwitch;
    private LinearLayout registerBottomLayout;
    private CheckBox agreeCheckBox;
    private TextView userAgreementText;
    /**
     * 1 while the registration form is in mobile mode, 0 in username mode. submitRegister branches
     * on it, and toggleRegisterMode flips it together with registerSwitch's tag.
     */
    private int registerStep;
    private CountDownTimer registerCountDown;

    private Button realNameAuthButton;
    private LinearLayout bindPhoneLayout;
    private TextView bindPhoneUsername;
    private EditText bindPhoneNumber;
    private EditText bindPhoneVerifyCode;
    private TextView bindPhoneSendCode;
    private Button bindPhoneButton;
    private CountDownTimer bindPhoneCountDown;
    /**
     * Chooses the handler for bind-phone requests: 0 sends them to loginHandler, for the steps
     * after login, and 1 to registerHandler, after registration.
     */
    private int bindPhoneSource;
    private SmsObserver smsObserver;
    /**
     * Scene that verifyCodeHandler compares to pick which countdown to start after a code has been
     * sent.
     */
    private int verifyScene;
    /**
     * Text placed once into the mobile and username fields and sent as the usernameToken of
     * RegisterRequest. It is read through getPrefillText, which returns "" whenever
     * StringUtil.isEmpty accepts the stored value.
     */
    private String prefillText;
    private LinearLayout setPwdLayout;
    private EditText setPwdNew;
    private EditText setPwdConfirm;
    private Button setPwdButton;
    /**
     * Uses the same 0/1 meaning as bindPhoneSource, but for the set-password request sent by
     * submitSetPwd.
     */
    private int setPwdMode;
    private LinearLayout findPwdLayout;
    private LinearLayout findPwdMobileLayout;
    private EditText findPwdMobile;
    private EditText findPwdVerifyCode;
    private TextView findPwdSendCode;
    private LinearLayout findPwdPwdLayout;
    private EditText findPwdNewPwd;
    private EditText findPwdConfirm;
    private Button findPwdButton;
    private CountDownTimer findPwdCountDown;

    private LinearLayout changePwdLayout;
    private EditText changePwdUsername;
    private EditText changePwdOld;
    private EditText changePwdNew;
    private EditText changePwdConfirm;
    private Button changePwdButton;
    private LinearLayout realNameLayout;
    private TextView realNameUsername;
    private EditText realNameInput;
    private EditText identityCardInput;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView pageTitle;
    private LinearLayout contentLayout;
    private LinearLayout mainPage;
    private TextView loginTab;
    private TextView registerTab;
    private View loginTabLine;
    private View registerTabLine;

    private LinearLayout loginContentLayout;
    private EditText loginUsername;
    private EditText loginPassword;
    private TextView loginSendVerifyCode;
    private Button loginButton;
    private RelativeLayout loginBottomLayout;
    private TextView forgetPwdText;
    private TextView loginSwitch;
    private TextView changePwdText;


    /**
     * Receives replies to login-side requests, keyed by the "msgType" int in the message data.
     * Login takes two requests. A username (259) or mobile (262) login only stores credentials and
     * then sends ExtraInfoRequest. Its 265 reply carries the session token and the packed
     * required-steps status.
     */
    private ActivityHandler loginHandler = new ActivityHandler(this){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply hides the spinner first, whatever its outcome, so each send path can
            // show the spinner without tracking it.
            hideLoading();
            try {
                Bundle bundle = msg.getData();
                int msgType = 0;
                if (bundle != null) {
                    msgType = bundle.getInt("msgType");
                }
                if (msg.what == ResultCode.SUCCESS.getCode()) {
                    // Set before the type is checked, so a credentials-only reply already counts
                    // as SUCCESS. dispatchLoginResult still reports no success until a session
                    // token has been stored.
                    loginResult = ResultCode.SUCCESS;
                    if (msgType == MessageTypes.TYPE_USERNAME_LOGIN) {
                        // Username-login replies carry a FriendPacket. Both authLicense and
                        // pwdToken must be present before the second request goes out.
                        FriendPacket friendPacket = (FriendPacket) bundle.getSerializable("response");
                        String authLicense = friendPacket.getAuthLicense();
                        String pwdToken = friendPacket.getPwdToken();
                        if (!StringUtil.isEmpty(authLicense) && !StringUtil.isEmpty(pwdToken)) {
                            // Stores the credentials under the username field that submitLogin set
                            // from the typed account, then sends ExtraInfoRequest through
                            // loginWithSavedAccount.
                            AuthInfoStore.updateCredentials(username, authLicense, pwdToken);
                            loginWithSavedAccount();
                        } else {
                            ToastUtil.showShortRes(R.string.tips_login_username_failed_auth);
                        }
                    } else if (msgType == MessageTypes.TYPE_MOBILE_LOGIN) {
                        // Mobile-login replies carry a GroupPacket, checked the same way as the
                        // username reply.
                        GroupPacket groupPacket = (GroupPacket) bundle.getSerializable("response");
                        String authLicense = groupPacket.getAuthLicense();
                        String pwdToken = groupPacket.getPwdToken();
                        if (!StringUtil.isEmpty(authLicense) && !StringUtil.isEmpty(pwdToken)) {
                            AuthInfoStore.updateCredentials(username, authLicense, pwdToken);
                            // The code has been used, so the SMS countdown stops and the send-code
                            // label is reset and re-enabled at once.
                            cancelLoginCountDown();
                            loginWithSavedAccount();
                        } else {
                            ToastUtil.showShortRes(R.string.tips_login_mobile_failed_auth);
                        }
                    } else if (msgType == MessageTypes.TYPE_AUTH_LOGIN) {
                        ChatPacket chatPacket = (ChatPacket) bundle.getSerializable("response");
                        // This local variable shadows the field of the same name, so the field is
                        // assigned explicitly through BokeLoginActivity.this below.
                        String sessionToken = chatPacket.getSessionToken();
                        int statusCode = chatPacket.getStatus();
                        if (StringUtil.isEmpty(sessionToken)) {
                            ToastUtil.showShortRes(R.string.tips_login_auth_failed_code);
                            // An empty token ends the screen. loginResult is already SUCCESS here,
                            // but unless an earlier reply stored a session token,
                            // dispatchLoginResult falls through to a cancel report.
                            finish();
                        } else {
                            BokeLoginActivity.this.sessionToken = sessionToken;
                            // Kept so that later step pages and dispatchLoginResult can decode the
                            // same tip levels again.
                            loginStatusCode = statusCode;
                            handleRequiredSteps(statusCode);
                        }
                    } else if (msgType == MessageTypes.TYPE_SET_PASSWORD) {
                        // Set password has finished. The next page depends on the combination
                        // recorded by handleRequiredSteps, and its tip level comes from
                        // loginStatusCode, the status of the last 265 reply. The reply carries
                        // the new authLicense, which the later steps send.
                        AuthInfoStore.updateAuthLicense(((TokenPacket) bundle.getSerializable("response")).getAuthLicense());
                        // ALL and SET_PWD_AND_REAL_NAME both continue with real-name verification.
                        // ALL later goes on to mobile binding from the real-name reply.
                        if (bindStep == VerifyStep.ALL.getCode() || bindStep == VerifyStep.SET_PWD_AND_REAL_NAME.getCode()) {
                            ToastUtil.showShortRes(R.string.tips_login_real_name);
                            // The real-name tip level decides whether that page hides its close
                            // button.
                            int realNameVerifyStep = parseStepCode(loginStatusCode, MessageTypes.TYPE_REAL_NAME_AUTH);
                            showRealNamePage(realNameVerifyStep, View.VISIBLE);
                        } else if (bindStep == VerifyStep.SET_PWD_AND_BIND_MOBILE.getCode()) {
                            ToastUtil.showShortRes(R.string.tips_login_bind_mobile);
                            int bindPhoneStep = parseStepCode(loginStatusCode, MessageTypes.TYPE_BIND_MOBILE);
                            showBindPhonePage(0, bindPhoneStep, View.VISIBLE);
                        } else {
                            // Any other recorded combination, such as SET_PWD alone, ends here.
                            // bindStep becomes FINISH first, so the listener receives success.
                            bindStep = VerifyStep.FINISH.getCode();
                            finish();
                        }
                    } else if (msgType == MessageTypes.TYPE_REAL_NAME_AUTH) {
                        // ALL and REAL_NAME_AND_BIND_MOBILE continue with binding. REAL_NAME alone
                        // finishes with FINISH recorded.
                        if (bindStep == VerifyStep.ALL.getCode() || bindStep == VerifyStep.REAL_NAME_AND_BIND_MOBILE.getCode()) {
                            ToastUtil.showShortRes(R.string.tips_login_bind_mobile);
                            int bindPhoneStep = parseStepCode(loginStatusCode, MessageTypes.TYPE_BIND_MOBILE);
                            showBindPhonePage(0, bindPhoneStep, View.VISIBLE);
                        } else {
                            bindStep = VerifyStep.FINISH.getCode();
                            finish();
                        }
                    } else if (msgType == MessageTypes.TYPE_VERIFY_CODE_CHECK) {
                        // Reply to the code check that submitBindPhone sends in its first stage.
                        // It carries a SessionPacket whose session id is needed for the bind
                        // request.
                        String sessionToken = ((SessionPacket) bundle.getSerializable("response")).getSessionId();
                        if (StringUtil.isEmpty(sessionToken)) {
                            ToastUtil.showShortRes(R.string.tips_verify_code_check_failed_token);
                        } else {
                            // Stored so that submitBindPhone can read it back through
                            // AuthInfoStore.getSessionToken in its second stage.
                            AuthInfoStore.setSessionToken(sessionToken);
                            // Tag 1 moves submitBindPhone to its second stage, so the call that
                            // follows sends MobileTokenRequest instead of another code check.
                            bindPhoneButton.setTag(1);
                            submitBindPhone();
                        }
                    } else if (msgType == MessageTypes.TYPE_BIND_MOBILE) {
                        ToastUtil.showShortRes(R.string.tips_bind_phone_no_success);
                        cancelBindPhoneCountDown();
                        // Reset to stage 0 so that any later binding begins with a code check
                        // again.
                        bindPhoneButton.setTag(0);
                        // Marks every step as done before finish, so dispatchLoginResult reports
                        // success even when binding was forced.
                        bindStep = VerifyStep.FINISH.getCode();
                        finish();
                    }
                } else {
                    // A failed reply clears the pending username, except in phone binding, whose
                    // retry still binds that account. Only a failed auth login (265) closes the
                    // activity; other failures leave the current page open for another try.
                    if (msgType != MessageTypes.TYPE_VERIFY_CODE_CHECK && msgType != MessageTypes.TYPE_BIND_MOBILE) {
                        username = "";
                    }
                    if (msgType == MessageTypes.TYPE_AUTH_LOGIN) {
                        loginResult = ResultCode.LOGIN_ERROR;
                        finish();
                    }
                }
            } catch (SdkException e) {
                // An SdkException from any branch clears the pending account, shows its message
                // and closes the screen as a login error.
                username = "";
                ToastUtil.showShortRes(e.getResId());
                loginResult = ResultCode.LOGIN_ERROR;
                finish();
            }
        }
    };

    /**
     * Receives replies to registration-side requests: the guest account fetched at start, the
     * username check and username registration, mobile registration, and the set-password and
     * bind-phone steps opened with source 1. A successful registration stores credentials, then
     * either returns to the login tab or opens the page that the reply's tip level asks for.
     */
    private ActivityHandler registerHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            try {
                Bundle bundle = msg.getData();
                int msgType = 0;
                if (bundle != null) {
                    msgType = bundle.getInt("msgType");
                }
                if (msg.what == ResultCode.SUCCESS.getCode()) {
                    // The name passed the check, so the form moves to its password stage and
                    // registerButton's tag becomes 1.
                    if (msgType == MessageTypes.TYPE_USERNAME_CHECK) {
                        showRegisterPwdStep();
                    } else if (msgType == MessageTypes.TYPE_USERNAME_REGISTER) {
                        TeamPacket teamPacket = (TeamPacket) bundle.getSerializable("response");
                        String authLicense = teamPacket.getAuthLicense();
                        String pwdToken = teamPacket.getPwdToken();
                        if (!StringUtil.isEmpty(authLicense) && !StringUtil.isEmpty(pwdToken)) {
                            // Stored under the username field that submitRegister set from the
                            // form.
                            AuthInfoStore.updateCredentials(username, authLicense, pwdToken);
                            // Tip level for the follow-up page. NO_TIPS skips it. Any other level
                            // opens mobile binding with that level, so a FORCE level hides the
                            // close button there.
                            int status = teamPacket.getTipLevel();
                            if (status == TipLevel.NO_TIPS.getLevel()) {
                                ToastUtil.showShortRes(R.string.tips_register_success);
                                // switchTab(0) also runs resetRegisterMode, and restoreLoginFields
                                // then shows the new saved account with a masked password.
                                switchTab(0);
                                restoreLoginFields();
                            } else {
                                ToastUtil.showShortRes(R.string.tips_register_bind_mobile);
                                // Source 1 sends the later binding requests back to this handler.
                                showBindPhonePage(1, status, View.VISIBLE);
                            }
                        } else {
                            ToastUtil.showShortRes(R.string.tips_register_failed_auth);
                        }
                    } else if (msgType == MessageTypes.TYPE_MOBILE_REGISTER) {
                        RoomPacket roomPacket = (RoomPacket) bundle.getSerializable("response");
                        String authLicense = roomPacket.getAuthLicense();
                        String pwdToken = roomPacket.getPwdToken();
                        if (!StringUtil.isEmpty(authLicense) && !StringUtil.isEmpty(pwdToken)) {
                            AuthInfoStore.updateCredentials(username, authLicense, pwdToken);
                            int status = roomPacket.getTipLevel();
                            if (status == TipLevel.NO_TIPS.getLevel()) {
                                ToastUtil.showShortRes(R.string.tips_register_success);
                                switchTab(0);
                                restoreLoginFields();
                            } else {
                                ToastUtil.showShortRes(R.string.tips_register_set_pwd);
                                // After a mobile registration the set-password page opens with
                                // source 1, so its reply comes back to this handler.
                                showSetPwdPage(1, status, View.VISIBLE);
                            }
                            // Stops the register countdown and resets its label whether or not a
                            // follow-up page opens.
                            cancelRegisterCountDown();
                        } else {
                            ToastUtil.showShortRes(R.string.tips_register_failed_auth);
                        }
                    } else if (msgType == MessageTypes.TYPE_SET_PASSWORD) {
                        String authLicense = ((TokenPacket) bundle.getSerializable("response")).getAuthLicense();
                        if (StringUtil.isEmpty(authLicense)) {
                            ToastUtil.showShortRes(R.string.tips_set_pwd_failed_token);
                        } else {
                            ToastUtil.showShortRes(R.string.tips_set_pwd_success);
                            AuthInfoStore.updateAuthLicense(authLicense);
                            // Hides the page with NO_TIPS, which also shows the close button
                            // again.
                            showSetPwdPage(1, TipLevel.NO_TIPS.getLevel(), View.GONE);
                            switchTab(0);
                            restoreLoginFields();
                        }
                    } else if (msgType == MessageTypes.TYPE_VERIFY_CODE_CHECK) {
                        String sessionToken = ((SessionPacket) bundle.getSerializable("response")).getSessionId();
                        if (StringUtil.isEmpty(sessionToken)) {
                            ToastUtil.showShortRes(R.string.tips_verify_code_check_failed_token);
                        } else {
                            ToastUtil.showShortRes(R.string.tips_verify_code_check_success);
                            AuthInfoStore.setSessionToken(sessionToken);
                            // Same two-stage hand-off as in loginHandler. The bind request that
                            // follows also returns here, because bindPhoneSource is still 1.
                            bindPhoneButton.setTag(1);
                            submitBindPhone();
                        }
                    } else if (msgType == MessageTypes.TYPE_BIND_MOBILE) {
                        ToastUtil.showShortRes(R.string.tips_bind_phone_no_success);
                        cancelBindPhoneCountDown();
                        // Hides the bind page and returns to the login tab instead of finishing,
                        // unlike the login-side bind reply.
                        showBindPhonePage(1, TipLevel.NO_TIPS.getLevel(), View.GONE);
                        switchTab(0);
                        restoreLoginFields();
                    } else if (msgType == MessageTypes.TYPE_GUEST_ACCOUNT) {
                        ProfilePacket profilePacket = (ProfilePacket) bundle.getSerializable("response");
                        String account = profilePacket.getAccount();
                        String password = profilePacket.getPassword();
                        String authLicense = profilePacket.getAuthLicense();
                        String pwdToken = profilePacket.getPwdToken();
                        // Only authLicense and pwdToken are checked here. The account is stored
                        // with them, and the account and password fill the read-only login
                        // fields.
                        if (!StringUtil.isEmpty(authLicense) && !StringUtil.isEmpty(pwdToken)) {
                            AuthInfoStore.updateCredentials(account, authLicense, pwdToken);
                            ToastUtil.showShortRes(R.string.tips_register_success);
                            // fillAccount writes the fields only if AuthInfoStore now reports
                            // complete info; otherwise it clears them.
                            fillAccount(account, password);
                        } else {
                            ToastUtil.showShortRes(R.string.tips_register_failed_auth);
                            finish();
                        }
                    }
                } else {
                    // Only a failed 270 reply closes the activity, with REGISTER_ERROR. Other
                    // failures leave the form open; phone binding keeps its pending username.
                    if (msgType != MessageTypes.TYPE_VERIFY_CODE_CHECK && msgType != MessageTypes.TYPE_BIND_MOBILE) {
                        username = "";
                    }
                    if (msgType == MessageTypes.TYPE_GUEST_ACCOUNT) {
                        loginResult = ResultCode.REGISTER_ERROR;
                        finish();
                    }
                }
            } catch (SdkException e) {
                // An SdkException here always closes the screen with REGISTER_ERROR, even when it
                // comes from one of the form steps.
                ToastUtil.showShortRes(e.getResId());
                loginResult = ResultCode.REGISTER_ERROR;
                finish();
            }
        }
    };

    /**
     * Receives replies from the find-password page: first its SMS-code sign-in, then the new
     * password. Failures show the server's message and leave the page open.
     */
    private ActivityHandler findPwdHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            try {
                // The bundle is read only on success, and this handler expects it to carry msgType
                // and response.
                if (msg.what == ResultCode.SUCCESS.getCode()) {
                    Bundle data = msg.getData();
                    int msgType = data.getInt("msgType");
                    // The code stage sends SmsCodeRequest, the same request as SMS login, so its
                    // reply carries the mobile-login type and the account's credentials.
                    if (msgType == MessageTypes.TYPE_MOBILE_LOGIN) {
                        GroupPacket groupPacket = (GroupPacket) data.getSerializable("response");
                        String authLicense = groupPacket.getAuthLicense();
                        String pwdToken = groupPacket.getPwdToken();
                        LogUtil.logInfoIfEnabled("login success");
                        if (!StringUtil.isEmpty(authLicense) && !StringUtil.isEmpty(pwdToken)) {
                            // Stores the credentials under the number that submitFindPwd put in
                            // the username field, then moves the page to its reset stage.
                            AuthInfoStore.updateCredentials(username, authLicense, pwdToken);
                            cancelLoginCountDown();
                            showFindPwdReset();
                        } else {
                            ToastUtil.showShortRes(R.string.tips_login_mobile_failed_auth);
                        }
                    } else if (msgType == MessageTypes.TYPE_SET_PASSWORD) {
                        TokenPacket tokenPacket = (TokenPacket) data.getSerializable("response");
                        if (StringUtil.isEmpty(tokenPacket.getAuthLicense())) {
                            ToastUtil.showShortRes(R.string.tips_set_pwd_failed_token);
                        } else {
                            ToastUtil.showShortRes(R.string.tips_set_pwd_success);
                            AuthInfoStore.updateAuthLicense(tokenPacket.getAuthLicense());
                            // Closes the whole find-password page and clears its title; the login
                            // tab underneath stays as it was.
                            showFindPwdPage(View.GONE);
                        }
                    }
                } else {
                    // showServerMessage returns quietly when the bundle is null.
                    showServerMessage(msg.getData());
                }
            } catch (SdkException e) {
                ToastUtil.showShortRes(e.getResId());
            }
        }
    };

    /**
     * Mirrors the countdown dispatch of the inline handler in sendVerifyCode, but chooses the
     * timer by the verifyScene field instead of a captured scene argument.
     */
    @Deprecated
    ActivityHandler verifyCodeHandler = new ActivityHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            if (msg.what == ResultCode.SUCCESS.getCode()) {
                ToastUtil.showShortRes(R.string.tips_send_verify_code_success);
                if (verifyScene == AccountScene.LOGIN.getCode()) {
                    startLoginCountDown();
                } else if (verifyScene == AccountScene.REGISTER.getCode()) {
                    startRegisterCountDown();
                } else if (verifyScene == AccountScene.BIND_MOBILE.getCode()) {
                    startBindPhoneCountDown();
                } else if (verifyScene == AccountScene.FIND_PASSWORD.getCode()) {
                    startFindPwdCountDown();
                }
            } else {
                Bundle bundle = msg.getData();
                ToastUtil.showShort(bundle.getString("msg"));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boke_publish_activity_login);

        // The loading views are bound before the branch because both paths show the spinner.
        loadingLayout = findViewById(R.id.loading_progressbar_layout);
        loadingText = findViewById(R.id.loading_progressbar_tv);
        // With complete saved credentials, initViews is skipped and the view fields stay null.
        // After 2 seconds the saved account logs in directly; handleRequiredSteps binds the title
        // bar only if the server still asks for a step.
        if (AuthInfoStore.isAuthInfoComplete()) {
            showLoadingText(R.string.tips_login_auth_loading);
            // new Handler() binds to this thread's looper, so the delayed login request is sent
            // from the main thread two seconds later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginWithSavedAccount();
                }
            }, 2000);
        } else {
            // Without complete credentials the full form is built, and it then asks for a guest
            // account.
            initViews();
        }

    }

    private void initViews() {
        contentLayout = findViewById(R.id.content_layout);

        // Shows the form and hides the spinner. initLoginEntry shows the spinner again while the
        // guest account is requested.
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        backButton = findViewById(R.id.main_btn_back);
        pageTitle = findViewById(R.id.main_page_title);
        closeButton = findViewById(R.id.main_btn_close);
        mainPage = findViewById(R.id.main_page);
        loginTab = findViewById(R.id.main_tv_login_tab);
        loginTabLine = findViewById(R.id.main_tv_login_tab_line);
        registerTab = findViewById(R.id.main_tv_register_tab);
        registerTabLine = findViewById(R.id.main_tv_register_tab_line);

        // One listener serves both tabs and tells them apart by view id.
        TabClickListener clickListener = new TabClickListener();
        loginTab.setOnClickListener(clickListener);
        registerTab.setOnClickListener(clickListener);

        // Closing goes through the overridden finish, so the listener hears the outcome reached so
        // far: a cancel if no reply has set loginResult.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The order matters. initLoginEntry runs last and rebinds the same login views: it
        // replaces their icons, turns off keyboard input and sets a new listener on loginButton.
        // The listeners that initLoginPage put on the other login views stay in place.
        initLoginPage();
        initRegisterPage();
        initLoginEntry();
    }

    private void switchTab(int tabIndex) {
        // Each tab's underline visibility shows which tab is active, so selecting the active tab
        // does nothing.
        if (tabIndex == 0 && loginTabLine.getVisibility() == View.GONE) {
            loginContentLayout.setVisibility(View.VISIBLE);
            registerContentLayout.setVisibility(View.GONE);
            registerTab.setTextSize(18);
            loginTab.setTextSize(20);
            loginTabLine.setVisibility(View.VISIBLE);
            registerTabLine.setVisibility(View.GONE);
            loginBottomLayout.setVisibility(View.VISIBLE);

            // Leaving the register tab returns username registration from its password stage to
            // its first stage.
            resetRegisterMode();
        } else if (tabIndex == 1 && registerTabLine.getVisibility() == View.GONE) {
            registerContentLayout.setVisibility(View.VISIBLE);
            loginContentLayout.setVisibility(View.GONE);
            loginTab.setTextSize(18);
            registerTab.setTextSize(20);
            registerTabLine.setVisibility(View.VISIBLE);
            loginTabLine.setVisibility(View.GONE);
            // The login bottom links are hidden while the register tab is shown.
            loginBottomLayout.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        showLoadingText(R.string.tips_loading);
    }

    private void showLoadingText(int resId) {
        // Both loading views come from onCreate, so this also works on the saved-account path,
        // where initViews never runs.
        if (loadingLayout != null && loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        loadingText.setText(resId);
    }

    private void hideLoading() {
        if (loadingLayout != null && loadingLayout.getVisibility() != View.GONE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void initLoginPage() {
        loginContentLayout = findViewById(R.id.main_login_content_layout);

        loginUsername = findViewById(R.id.main_login_et_username);
        setLeftIcon(loginUsername, R.drawable.boke_publish_ico_user);
        loginPassword = findViewById(R.id.main_login_et_password);
        setLeftIcon(loginPassword, R.drawable.boke_publish_ico_password_1);
        loginSendVerifyCode = findViewById(R.id.main_login_tv_send_verify_code);
        loginButton = findViewById(R.id.main_login_btn_login);
        loginBottomLayout = findViewById(R.id.main_login_bottom_layout);
        forgetPwdText = findViewById(R.id.main_login_tv_forget_pwd);
        loginSwitch = findViewById(R.id.main_login_tv_switch);
        // The tag starts in password mode; toggleLoginMode reads it and flips it.
        loginSwitch.setTag(PWD_LOGIN_MODE);
        loginMode = PWD_LOGIN_MODE;
        LoginClickListener clickListener = new LoginClickListener();
        loginSendVerifyCode.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        forgetPwdText.setOnClickListener(clickListener);
        loginSwitch.setOnClickListener(clickListener);
        changePwdText = findViewById(R.id.main_login_tv_change_pwd);
        changePwdText.setOnClickListener(clickListener);

        // A 60-second resend lock with one-second ticks. onTick disables the label and shows whole
        // seconds left; for example, 59999 ms left becomes 59999 / 1000 = 59 and shows "59(s)".
        loginCountDown = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                loginSendVerifyCode.setEnabled(false);
                loginSendVerifyCode.setText(millisUntilFinished / 1000 + "(s)");
            }

            @Override
            public void onFinish() {
                loginSendVerifyCode.setText(getString(R.string.text_get_verify_code));
                loginSendVerifyCode.setEnabled(true);
            }

        };

        // Fills the fields from saved credentials, if there are any, before the permission prompt
        // appears.
        restoreLoginFields();
        // If every SMS permission is already granted, the observer is registered at once.
        // Otherwise the system prompt opens and onRequestPermissionsResult completes the step.
        requestSmsPermissions();
    }

    private void restoreLoginFields() {
        // Forces password mode first, because the saved account is shown as a name with a masked
        // password.
        if ((int) loginSwitch.getTag() != PWD_LOGIN_MODE) {
            toggleLoginMode();
        }
        if (AuthInfoStore.isAuthInfoComplete()) {
            // The stored access token is the value this screen shows as the account name.
            String username = AuthInfoStore.getAuthInfo().getAccessToken();
            loginUsername.setText(username);
            loginUsername.setSelection(username.length());
            // The field shows AuthInfoStore.maskedValue rather than a password. submitLogin
            // recognises the saved account by its name and does not send this text.
            loginPassword.setText(AuthInfoStore.maskedValue);
            loginPassword.setSelection(AuthInfoStore.maskedValue.length());
            // The watcher is added after the text is set, so this setText does not trigger it; the
            // first real edit clears the saved credentials. Each call adds one more watcher.
            PasswordWatcher watcher = new PasswordWatcher();
            loginPassword.addTextChangedListener(watcher);
        } else {
            // Without complete credentials both fields are emptied.
            loginUsername.setText("");
            loginPassword.setText("");
        }
    }

    private void initLoginEntry() {
        // Rebinds the views that initLoginPage already bound and swaps in a different set of
        // icons.
        loginContentLayout = findViewById(R.id.main_login_content_layout);
        loginUsername = findViewById(R.id.main_login_et_username);
        setLeftIcon(loginUsername, R.drawable.boke_publisher_ico_user);
        loginPassword = findViewById(R.id.main_login_et_password);
        setLeftIcon(loginPassword, R.drawable.boke_publisher_ico_pwd);
        // TYPE_NULL stops the soft keyboard from editing these fields, so they only show the guest
        // account that fillAccount writes into them.
        loginUsername.setInputType(InputType.TYPE_NULL);
        loginPassword.setInputType(InputType.TYPE_NULL);
        loginButton = findViewById(R.id.main_login_btn_login);
        // Password mode: the login button sends the shown name and password as a LoginRequest, or
        // goes straight to the auth request when the name matches the saved account.
        loginMode = PWD_LOGIN_MODE;
        LoginClickListener clickListener = new LoginClickListener();
        // Replaces the listener that initLoginPage set on the login button with a new one of the
        // same kind.
        loginButton.setOnClickListener(clickListener);
        // The registering spinner shows for two seconds before the guest account request goes out
        // through startRegisterSession.
        showLoadingText(R.string.tips_register_loading);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startRegisterSession();
            }
        }, 2000);
    }

    private void fillAccount(String username, String password) {
        // updateCredentials has just run, so this check decides whether the fields show the guest
        // account or are cleared.
        if (AuthInfoStore.isAuthInfoComplete()) {
            loginUsername.setText(username);
            loginPassword.setText(password);
        } else {
            loginUsername.setText("");
            loginPassword.setText("");
        }
    }

    private void toggleLoginMode() {
        // The tag holds the current mode, and this method flips it. Both fields are cleared first.
        // SMS mode limits the number to 11 characters and the code to 8. Password mode limits the
        // username and the password to 20.
        int loginType = (int) loginSwitch.getTag();
        // If the password field held text, clearing it here also triggers an attached
        // PasswordWatcher, which drops the saved credentials.
        loginUsername.setText("");
        loginPassword.setText("");
        if (loginType == PWD_LOGIN_MODE) {
            loginMode = SMS_LOGIN_MODE;
            loginSwitch.setTag(SMS_LOGIN_MODE);
            loginSwitch.setText(getString(R.string.text_login_password));
            loginUsername.setHint(getString(R.string.hint_input_mobile));
            loginUsername.setImeOptions(EditorInfo.IME_ACTION_DONE);
            loginUsername.setInputType(InputType.TYPE_CLASS_PHONE);
            loginUsername.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
            // The prefill goes into the number field only the first time SMS mode is entered; the
            // tag then marks it as placed.
            if (loginUsername.getTag() == null) {
                String text = getPrefillText();
                loginUsername.setText(text);
                loginUsername.setSelection(text.length());
                loginUsername.setTag(0);
            }
            loginPassword.setHint(getString(R.string.hint_input_verify_code));
            loginPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            loginPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
            setLeftIcon(loginPassword, R.drawable.boke_publish_ico_message);
            // The send-code label is visible only in SMS mode.
            loginSendVerifyCode.setVisibility(View.VISIBLE);
        } else if (loginType == SMS_LOGIN_MODE) {
            loginMode = PWD_LOGIN_MODE;
            loginSwitch.setTag(PWD_LOGIN_MODE);
            loginSwitch.setText(getString(R.string.text_login_verify_code));
            loginUsername.setHint(getString(R.string.hint_input_username));
            loginUsername.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            loginUsername.setInputType(InputType.TYPE_CLASS_TEXT);
            loginUsername.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(20)
            });
            loginPassword.setHint(getString(R.string.hint_input_password));
            loginPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
            loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setLeftIcon(loginPassword, R.drawable.boke_publish_ico_password_1);
            loginSendVerifyCode.setVisibility(View.GONE);
        }
    }

    private void submitLogin() {
        try {
            if (loginMode == PWD_LOGIN_MODE) {
                String username = loginUsername.getText().toString().trim();
                String password = loginPassword.getText().toString().trim();
                // Stored before validation so that the login reply can save credentials under the
                // typed name. A validation failure clears it again in the catch.
                BokeLoginActivity.this.username = username;
                // A saved account with the same name skips the password request and goes straight
                // to the auth request.
                if (AuthInfoStore.isAuthInfoComplete() && AuthInfoStore.getAuthInfo().getAccessToken().equals(username)) {
                    loginWithSavedAccount();
                } else {
                    LoginRequest loginRequest = new LoginRequest(username, password);
                    // validate throws SdkException on bad input, which skips the send and shows
                    // the exception's message.
                    loginRequest.validate();
                    MessageSender.sendRequest(loginRequest, loginHandler);
                }
                // Shown for both branches; the reply handler hides it again.
                showLoading();
            } else if (loginMode == SMS_LOGIN_MODE) {
                String mobile = loginUsername.getText().toString().trim();
                String otp = loginPassword.getText().toString().trim();
                BokeLoginActivity.this.username = mobile;
                // SmsCodeRequest carries the number and the code, and its reply arrives as the
                // mobile-login type.
                SmsCodeRequest loginRequest = new SmsCodeRequest(mobile, otp);
                loginRequest.validate();
                MessageSender.sendRequest(loginRequest, loginHandler);
                showLoading();
            }
        } catch (SdkException e) {
            username = "";
            ToastUtil.showShortRes(e.getResId());
        }
    }

    private void loginWithSavedAccount() {
        try {
            // ExtraInfoRequest takes no arguments. Its reply, the auth-login type, carries the
            // session token and the packed status that handleRequiredSteps reads.
            ExtraInfoRequest authRequest = new ExtraInfoRequest();
            MessageSender.sendRequest(authRequest, loginHandler);
        } catch (SdkException e) {
            // If the request cannot be sent, the screen closes as a login error.
            loginResult = ResultCode.LOGIN_ERROR;
            finish();
        }
    }

    private void startLoginCountDown() {
        // The timer exists only after initLoginPage has run, so on the saved-account path this
        // does nothing.
        if (loginCountDown != null) {
            loginCountDown.start();
        }
    }

    private void cancelLoginCountDown() {
        if (loginCountDown != null) {
            // cancel alone would leave the label showing seconds and disabled, so onFinish is
            // called directly to reset the text and re-enable it.
            loginCountDown.cancel();
            loginCountDown.onFinish();
        }
    }

    private void handleRequiredSteps(int status) {
        // NONE means no step is needed: the steps are marked done and the screen closes, which
        // reports success.
        if (status == VerifyStep.NONE.getCode()) {
            bindStep = VerifyStep.FINISH.getCode();
            // The success toast names the account only when the saved info is complete and has a
            // name.
            if (AuthInfoStore.isAuthInfoComplete() && !StringUtil.isEmpty(AuthInfoStore.getAuthInfo().getAccessToken())) {
                ToastUtil.showShort(getString(R.string.tips_login_success_username, AuthInfoStore.getAuthInfo().getAccessToken()));
            }
            finish();
            return;
        }
        // On the saved-account path the title bar is still unbound. The step pages show the
        // saved account's name there, and bind the mobile to it.
        if (pageTitle == null) {
            contentLayout = findViewById(R.id.content_layout);
            contentLayout.setVisibility(View.VISIBLE);
            pageTitle = findViewById(R.id.main_page_title);
            closeButton = findViewById(R.id.main_btn_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            username = AuthInfoStore.getAuthInfo().getAccessToken();
        }
        // Each step's 4-bit tip level is decoded, and a step is needed when its level differs from
        // NO_TIPS. If status is not NONE but every decoded level is NO_TIPS, none of the branches
        // below runs and the screen stays open.
        int phoneVerifyStep = parseStepCode(status, MessageTypes.TYPE_BIND_MOBILE);
        int realNameVerifyStep = parseStepCode(status, MessageTypes.TYPE_REAL_NAME_AUTH);
        int setPwdVerifyStep = parseStepCode(status, MessageTypes.TYPE_SET_PASSWORD);
        // Pairs are tested before single steps so that the combined bindStep is recorded. Setting
        // a password comes first whenever it is needed, then real-name verification, then binding,
        // and later replies read bindStep to open the next page.
        if (setPwdVerifyStep != TipLevel.NO_TIPS.getLevel() && realNameVerifyStep != TipLevel.NO_TIPS.getLevel() && phoneVerifyStep != TipLevel.NO_TIPS.getLevel()) {
            // 同时存在设密、实名、绑定手机号，必须去设置密码
            ToastUtil.showShortRes(R.string.tips_login_set_pwd);
            bindStep = VerifyStep.ALL.getCode();
            showSetPwdPage(0, setPwdVerifyStep, View.VISIBLE);
        } else if (setPwdVerifyStep != TipLevel.NO_TIPS.getLevel() && realNameVerifyStep != TipLevel.NO_TIPS.getLevel()) {
            // 同时存在设密，实名，先设密码
            ToastUtil.showShortRes(R.string.tips_login_set_pwd);
            bindStep = VerifyStep.SET_PWD_AND_REAL_NAME.getCode();
            showSetPwdPage(0, setPwdVerifyStep, View.VISIBLE);
        } else if (setPwdVerifyStep != TipLevel.NO_TIPS.getLevel() && phoneVerifyStep != TipLevel.NO_TIPS.getLevel()) {
            // 同时存在设密，绑定手机号，先设密码
            ToastUtil.showShortRes(R.string.tips_login_set_pwd);
            bindStep = VerifyStep.SET_PWD_AND_BIND_MOBILE.getCode();
            showSetPwdPage(0, setPwdVerifyStep, View.VISIBLE);
        } else if  (realNameVerifyStep != TipLevel.NO_TIPS.getLevel() && phoneVerifyStep != TipLevel.NO_TIPS.getLevel()) {
            ToastUtil.showShortRes(R.string.tips_login_real_name);
            bindStep = VerifyStep.REAL_NAME_AND_BIND_MOBILE.getCode();
            showRealNamePage(realNameVerifyStep, View.VISIBLE);
        } else if (setPwdVerifyStep != TipLevel.NO_TIPS.getLevel()) {
            // 存在设密，去设置密码
            ToastUtil.showShortRes(R.string.tips_login_set_pwd);
            bindStep = VerifyStep.SET_PWD.getCode();
            showSetPwdPage(0, setPwdVerifyStep, View.VISIBLE);
        }  else if (realNameVerifyStep != TipLevel.NO_TIPS.getLevel()) {
            // 存在实名，去实名
            ToastUtil.showShortRes(R.string.tips_login_real_name);
            bindStep = VerifyStep.REAL_NAME.getCode();
            showRealNamePage(realNameVerifyStep, View.VISIBLE);
        } else if (phoneVerifyStep != TipLevel.NO_TIPS.getLevel()) {
            // 绑定手机号
            ToastUtil.showShortRes(R.string.tips_login_bind_mobile);
            // Binding alone: the bind-phone reply sets FINISH and closes the screen.
            bindStep = VerifyStep.BIND_MOBILE.getCode();
            showBindPhonePage(0, phoneVerifyStep, View.VISIBLE);
        }
    }

    // Reads the 4-digit group for the given step out of the 16-digit binary form of the status
    private int parseStepCode(int status, int pos) {
        // The status is read as four 4-bit groups. Each group is taken from the padded binary
        // string and parsed as a binary number, so the result is the group's TipLevel level.
        String whichStep = toPaddedBinary(status);
        // end chooses a group counted from the right. 4 reads string positions 12 to 15, the
        // lowest four bits, used for binding and for any other pos. 8 reads positions 8 to 11 for
        // real-name verification, and 12 reads positions 4 to 7 for setting a password. The top
        // group, positions 0 to 3, is never read.
        int end = 4;
        switch (pos) {
            case MessageTypes.TYPE_REAL_NAME_AUTH:
                end = 8;
                break;
            case MessageTypes.TYPE_SET_PASSWORD:
                end = 12;
                break;
            default:
        }
        // The padded string is always at least 16 characters long, so start stays within range for
        // every end used here.
        if (whichStep.length() > end) {
            int start = 16 - end;
            CharSequence charSequence = whichStep.subSequence(start, start + 4);
            // Worked example: status 0x0121 is "0000000100100001". For it, 264 gives 1, 269 gives
            // 2 and 268 gives 1. Callers compare these results with TipLevel levels.
            return Integer.parseInt(charSequence.toString(), 2);
        } else {
            return 0;
        }
    }

    private String toPaddedBinary(int value) {
        // Left-pads with zeros up to 16 characters; longer results are not trimmed. For example, 5
        // gives "101", which gets thirteen zeros and becomes "0000000000000101".
        StringBuilder result = new StringBuilder(Integer.toBinaryString(value));
        int length = result.length();
        int targetSize = 16;
        // targetSize - length is fixed before the loop runs, so inserting into result does not
        // change how many zeros are added.
        for (int i = 0; i < targetSize - length; i++) {
            result.insert(0, '0');
        }
        return result.toString();
    }

    private void initRegisterPage() {
        registerContentLayout = findViewById(R.id.main_register_content_layout);

        registerUsername = findViewById(R.id.main_register_et_username);
        setLeftIcon(registerUsername, R.drawable.boke_publish_ico_user);
        usernameRuleText = findViewById(R.id.main_register_tv_username_rule);

        verifyCodeLayout = findViewById(R.id.main_register_verify_code_layout);
        registerVerifyCode = findViewById(R.id.main_register_et_verify_code);
        setLeftIcon(registerVerifyCode, R.drawable.boke_publish_ico_message);
        registerSendCode = findViewById(R.id.main_register_tv_send_verify_code);

        registerPwdLayout = findViewById(R.id.main_register_pwd_layout);
        registerPwd = findViewById(R.id.main_register_et_pwd);
        setLeftIcon(registerPwd, R.drawable.boke_publish_ico_password_2);
        registerPwdConfirm = findViewById(R.id.main_register_et_pwd_confirm);
        setLeftIcon(registerPwdConfirm, R.drawable.boke_publish_ico_password_3);

        registerButton = findViewById(R.id.main_register_btn_register);
        // Tag 0 means the username form starts at its name-check stage.
        registerButton.setTag(REGISTER_MODE_ACCOUNT);
        registerSwitch = findViewById(R.id.main_register_tv_switch);
        // Tag 1 together with registerStep 1 below makes submitRegister and toggleRegisterMode
        // treat the form as being in mobile mode at first.
        registerSwitch.setTag(SMS_LOGIN_MODE);
        registerStep = 1;

        registerBottomLayout = findViewById(R.id.main_register_bottom_layout);
        agreeCheckBox = findViewById(R.id.main_register_cb_accept);
        // The agreement is read through isChecked, not through this tag.
        agreeCheckBox.setTag(false);
        userAgreementText = findViewById(R.id.main_register_tv_user_agreement);

        RegisterClickListener clickListener = new RegisterClickListener();
        registerSendCode.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        registerSwitch.setOnClickListener(clickListener);
        agreeCheckBox.setOnClickListener(clickListener);
        userAgreementText.setOnClickListener(clickListener);

        // The same 60-second resend lock as the login timer, applied to the register send-code
        // label.
        registerCountDown = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                registerSendCode.setEnabled(false);
                registerSendCode.setText(millisUntilFinished / 1000 + "(s)");
            }

            @Override
            public void onFinish() {
                registerSendCode.setText(getString(R.string.text_get_verify_code));
                registerSendCode.setEnabled(true);
            }
        };
        // The prefill is placed only once; the tag marks it as done.
        if (registerUsername.getTag() == null) {
            String text = getPrefillText();
            registerUsername.setText(text);
            registerUsername.setSelection(text.length());
            registerUsername.setTag(0);
        }
    }

    private void toggleRegisterMode() {
        // The tag holds the current mode, and this method flips it: 0 switches to mobile
        // registration, 1 switches to username registration. Both start with an empty name field
        // and the password fields hidden.
        int mode = (int) registerSwitch.getTag();
        registerUsername.setText("");
        registerPwdLayout.setVisibility(View.GONE);
        registerUsername.setVisibility(View.VISIBLE);
        if (mode == REGISTER_MODE_ACCOUNT) {
            registerStep = 1;
            registerSwitch.setTag(SMS_LOGIN_MODE);
            registerSwitch.setText(getString(R.string.text_register_username));
            registerUsername.setHint(getString(R.string.hint_input_mobile));
            registerUsername.setInputType(InputType.TYPE_CLASS_PHONE);
            registerUsername.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
            usernameRuleText.setVisibility(View.GONE);
            verifyCodeLayout.setVisibility(View.VISIBLE);
            registerVerifyCode.setText("");
            registerVerifyCode.setHint(getString(R.string.hint_input_verify_code));
            registerVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            registerVerifyCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
            setLeftIcon(registerVerifyCode, R.drawable.boke_publish_ico_message);
            registerButton.setText(getString(R.string.btn_register));
            registerBottomLayout.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            registerStep = 0;
            registerSwitch.setTag(REGISTER_MODE_ACCOUNT);
            registerSwitch.setText(getString(R.string.text_register_verify_code));
            registerUsername.setHint(getString(R.string.hint_input_username));
            registerUsername.setInputType(InputType.TYPE_CLASS_TEXT);
            registerUsername.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(20)
            });
            usernameRuleText.setVisibility(View.VISIBLE);
            verifyCodeLayout.setVisibility(View.GONE);
            registerBottomLayout.setVisibility(View.GONE);
            registerButton.setText(getString(R.string.btn_next));
            registerButton.setTag(0);
            registerPwd.setText("");
            registerPwdConfirm.setText("");
        }
    }

    private void resetRegisterMode() {
        int mode = (int) registerSwitch.getTag();
        // Only username registration at its password stage needs resetting. Setting the tag to 1
        // makes toggleRegisterMode rebuild the username form from its first stage instead of
        // switching to mobile mode.
        if (mode == REGISTER_MODE_ACCOUNT && registerPwdLayout.getVisibility() == View.VISIBLE) {
            registerSwitch.setTag(SMS_LOGIN_MODE);
            toggleRegisterMode();
        }
    }

    private void showRegisterPwdStep() {
        registerUsername.setVisibility(View.GONE);
        usernameRuleText.setVisibility(View.GONE);
        verifyCodeLayout.setVisibility(View.GONE);
        registerPwdLayout.setVisibility(View.VISIBLE);
        registerBottomLayout.setVisibility(View.VISIBLE);
        registerButton.setText(getString(R.string.btn_register));
        // Tag 1 makes the next submitRegister send a RegisterRequest with the name still held in
        // the now-hidden registerUsername.
        registerButton.setTag(1);
    }

    private void submitRegister() {
        try {
            // Stage of the username form; it is ignored in mobile mode.
            int mode = (int) registerButton.getTag();
            // Mobile registration: the number and the code go in one MobileCodeRequest, answered
            // with the mobile-register type.
            if (registerStep == STEP_VERIFY_CODE) {
                username = registerUsername.getText().toString().trim();
                String verifyCode = registerVerifyCode.getText().toString().trim();
                MobileCodeRequest verifyCodeRequest = new MobileCodeRequest(username, verifyCode);
                verifyCodeRequest.validate();
                // The agreement is checked after validate, so input errors are reported first.
                if (!agreeCheckBox.isChecked()) {
                    throw new SdkException(R.string.tips_check_user_agreement);
                }
                MessageSender.sendRequest(verifyCodeRequest, registerHandler);
                showLoading();
            } else if (registerStep == REGISTER_MODE_ACCOUNT) {
                // Stage 0 only checks the name. registerHandler moves the form to stage 1 when the
                // check succeeds.
                if (mode == 0) {
                    username = registerUsername.getText().toString().trim();
                    UsernameRequest usernameRequest = new UsernameRequest(username);
                    usernameRequest.validate();
                    MessageSender.sendRequest(usernameRequest, registerHandler);
                    showLoading();
                } else if (mode == 1) {
                    username = registerUsername.getText().toString().trim();
                    // Both passwords are taken untrimmed, and an empty or mismatched pair gives
                    // the mismatch message.
                    String password = registerPwd.getText().toString();
                    String passwordConfirm = registerPwdConfirm.getText().toString();
                    if (StringUtil.isEmpty(password) || StringUtil.isEmpty(passwordConfirm) || !password.equals(passwordConfirm)) {
                        throw new SdkException(R.string.tips_pwd_different);
                    }
                    if (!agreeCheckBox.isChecked()) {
                        throw new SdkException(R.string.tips_check_user_agreement);
                    }
                    // The prefill text is sent as the usernameToken; it is "" when none was set.
                    String usernameToken = getPrefillText();
                    RegisterRequest userRegisterRequest = new RegisterRequest(username, password, usernameToken);
                    userRegisterRequest.validate();
                    MessageSender.sendRequest(userRegisterRequest, registerHandler);
                    showLoading();
                }
            }
        } catch (SdkException e) {
            // Any validation or agreement failure clears the pending name.
            username = "";
            ToastUtil.showShortRes(e.getResId());
        }
    }

    private void startRegisterSession() {
        try {
            showLoading();
            // Sent with registerHandler, whose guest-account branch stores the returned account
            // and fills the login fields with it.
            MessageSender.sendRequest(new PlainRequest(), registerHandler);
        } catch (SdkException e) {
            ToastUtil.showShortRes(e.getResId());
        }
    }

    private void startRegisterCountDown() {
        if (registerCountDown != null) {
            registerCountDown.start();
        }
    }

    private void cancelRegisterCountDown() {
        if (registerCountDown != null) {
            registerCountDown.cancel();
            registerCountDown.onFinish();
        }
    }

    private void initSetPwdPage() {
        setPwdLayout = findViewById(R.id.set_pwd_page);
        setPwdNew = findViewById(R.id.set_pwd_et_pwd);
        setLeftIcon(setPwdNew, R.drawable.boke_publish_ico_password_2);
        setPwdConfirm = findViewById(R.id.set_pwd_et_pwd_confirm);
        setLeftIcon(setPwdConfirm, R.drawable.boke_publish_ico_password_3);
        setPwdButton = findViewById(R.id.set_pwd_btn_set);

        SetPwdClickListener clickListener = new SetPwdClickListener();
        setPwdButton.setOnClickListener(clickListener);
    }

    private void showSetPwdPage(int source, int tipLevel, int visibility) {
        // Recorded before the page is built so that submitSetPwd sends the request to the right
        // handler.
        setPwdMode = source;
        // The page is built on first use. pageTitle and closeButton must already be bound, which
        // initViews or handleRequiredSteps does.
        if (setPwdLayout == null) {
            initSetPwdPage();
        }
        // The title is shown or hidden together with the page, and is cleared when the page hides.
        pageTitle.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            pageTitle.setText(getString(R.string.title_set_password));
        } else {
            pageTitle.setText("");
        }
        // A FORCE level hides the close button so this page cannot be left that way; any other
        // level shows it.
        if (tipLevel == TipLevel.FORCE.getLevel()) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        setPwdLayout.setVisibility(visibility);
    }

    private void submitSetPwd() {
        try {
            String password = setPwdNew.getText().toString();
            String passwordConfirm = setPwdConfirm.getText().toString();
            // Both fields must be filled and must match before PasswordRequest is validated.
            if (StringUtil.isEmpty(password) || StringUtil.isEmpty(passwordConfirm)) {
                throw new SdkException(R.string.hint_input_password);
            }
            if (!password.equals(passwordConfirm)) {
                throw new SdkException(R.string.tips_pwd_different);
            }
            PasswordRequest loginPwdRequest = new PasswordRequest(password);
            loginPwdRequest.validate();
            // Source 0 sends the request to loginHandler, which continues the step chain; source 1
            // sends it to registerHandler, which returns to the login tab.
            if (setPwdMode == 0) {
                MessageSender.sendRequest(loginPwdRequest, loginHandler);
            } else if (setPwdMode == 1) {
                MessageSender.sendRequest(loginPwdRequest, registerHandler);
            }
            showLoading();
        } catch (SdkException e) {
            ToastUtil.showShortRes(e.getResId());
        }
    }

    private void initFindPwdPage() {
        findPwdLayout = findViewById(R.id.find_pwd_page);
        findPwdMobileLayout = findViewById(R.id.find_pwd_mobile_layout);
        findPwdMobile = findViewById(R.id.find_pwd_et_mobile);
        setLeftIcon(findPwdMobile, R.drawable.boke_publish_ico_user);
        findPwdVerifyCode = findViewById(R.id.find_pwd_et_verify_code);
        setLeftIcon(findPwdVerifyCode, R.drawable.boke_publish_ico_message);
        findPwdSendCode = findViewById(R.id.find_pwd_tv_send_verify_code);
        findPwdPwdLayout = findViewById(R.id.find_pwd_pwd_layout);
        findPwdNewPwd = findViewById(R.id.find_pwd_et_pwd);
        setLeftIcon(findPwdNewPwd, R.drawable.boke_publish_ico_password_2);
        findPwdConfirm = findViewById(R.id.find_pwd_et_pwd_confirm);
        setLeftIcon(findPwdConfirm, R.drawable.boke_publish_ico_password_3);
        findPwdButton = findViewById(R.id.find_pwd_btn_find_pwd);
        // Stage 0 is the code sign-in, stage 1 the new password.
        findPwdButton.setTag(0);

        FindPwdClickListener clickListener = new FindPwdClickListener();
        findPwdSendCode.setOnClickListener(clickListener);
        findPwdButton.setOnClickListener(clickListener);
        // backButton is shared by pages. showFindPwdPage and showChangePwdPage each attach their
        // own listener to it when they open.
        backButton.setOnClickListener(clickListener);

        findPwdCountDown = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                findPwdSendCode.setEnabled(false);
                findPwdSendCode.setText(millisUntilFinished / 1000 + "(s)");
            }

            @Override
            public void onFinish() {
                findPwdSendCode.setText(getString(R.string.text_get_verify_code));
                findPwdSendCode.setEnabled(true);
            }
        };
    }

    private void showFindPwdPage(int visibility) {
        // The page is built on first use, with its timer and listeners.
        if (findPwdLayout == null) {
            initFindPwdPage();
        }
        pageTitle.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            pageTitle.setText(getString(R.string.title_find_password));
        } else {
            pageTitle.setText("");
        }
        backButton.setVisibility(visibility);
        findPwdLayout.setVisibility(visibility);
        // Each opening restarts at the code stage, with the number and code row visible.
        if (visibility == View.VISIBLE) {
            findPwdMobileLayout.setVisibility(View.VISIBLE);
            findPwdPwdLayout.setVisibility(View.GONE);
            findPwdButton.setText(getString(R.string.btn_next));
            findPwdButton.setTag(0);
            // Re-attached on every opening because the change-password page replaces the back
            // listener.
            backButton.setOnClickListener(new FindPwdClickListener());
        }
    }

    private void showFindPwdReset() {
        findPwdMobileLayout.setVisibility(View.GONE);
        findPwdPwdLayout.setVisibility(View.VISIBLE);
        findPwdButton.setText(getString(R.string.btn_submit));
        // Tag 1 makes the next submitFindPwd send the new password.
        findPwdButton.setTag(1);
    }

    private void submitFindPwd() {
        try {
            int mode = (int) findPwdButton.getTag();
            if (mode == 0) {
                // The number is kept as the pending account so that the sign-in reply stores
                // credentials under it.
                username = findPwdMobile.getText().toString().trim();
                String verifyCode = findPwdVerifyCode.getText().toString().trim();
                SmsCodeRequest verifyCodeRequest = new SmsCodeRequest(username, verifyCode);
                verifyCodeRequest.validate();
                MessageSender.sendRequest(verifyCodeRequest, findPwdHandler);
                showLoading();
            } else if (mode == 1) {
                String newPwd = findPwdNewPwd.getText().toString().trim();
                String confirm = findPwdConfirm.getText().toString().trim();
                // The new password and its confirmation are trimmed, must both be filled and must
                // match.
                if (StringUtil.isEmpty(newPwd) || StringUtil.isEmpty(confirm)) {
                    throw new SdkException(R.string.hint_input_password);
                }
                if (!newPwd.equals(confirm)) {
                    throw new SdkException(R.string.tips_pwd_different);
                }
                PasswordRequest loginPwdRequest = new PasswordRequest(newPwd);
                loginPwdRequest.validate();
                MessageSender.sendRequest(loginPwdRequest, findPwdHandler);
                showLoading();
            }
        } catch (SdkException e) {
            ToastUtil.showShortRes(e.getResId());
        }
    }

    private void startFindPwdCountDown() {
        if (findPwdCountDown != null) {
            findPwdCountDown.start();
        }
    }

    private void cancelFindPwdCountDown() {
        if (findPwdCountDown != null) {
            // Resets the label the same way as the login timer. The timer is null if the page has
            // never opened.
            findPwdCountDown.cancel();
            findPwdCountDown.onFinish();
        }
    }

    private void initChangePwdPage() {
        changePwdLayout = findViewById(R.id.change_pwd_page);
        changePwdUsername = findViewById(R.id.change_pwd_et_username);
        changePwdOld = findViewById(R.id.change_pwd_et_old_pwd);
        changePwdNew = findViewById(R.id.change_pwd_et_new_pwd);
        changePwdConfirm = findViewById(R.id.change_pwd_et_new_pwd_confirm);
        changePwdButton = findViewById(R.id.change_pwd_btn_change_pwd);

        setLeftIcon(changePwdUsername, R.drawable.boke_publish_ico_user);
        setLeftIcon(changePwdOld, R.drawable.boke_publish_ico_password_1);
        setLeftIcon(changePwdNew, R.drawable.boke_publish_ico_password_2);
        setLeftIcon(changePwdConfirm, R.drawable.boke_publish_ico_password_3);

        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChangePwd();
            }
        });
    }

    private void showChangePwdPage(int visibility) {
        if (changePwdLayout == null) {
            initChangePwdPage();
        }
        pageTitle.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            pageTitle.setText(getString(R.string.title_change_password));
            // The name is prefilled from the saved account when complete info exists.
            if (AuthInfoStore.isAuthInfoComplete()) {
                String username = AuthInfoStore.getAuthInfo().getAccessToken();
                changePwdUsername.setText(username);
                changePwdUsername.setSelection(username.length());
            }
        } else {
            // Closing the page clears all four fields.
            pageTitle.setText("");
            changePwdUsername.setText("");
            changePwdOld.setText("");
            changePwdNew.setText("");
            changePwdConfirm.setText("");
        }
        backButton.setVisibility(visibility);
        changePwdLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // The back button closes this page. The find-password page attaches its own listener
            // when it opens.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangePwdPage(View.GONE);
                }
            });
        }
    }

    private void submitChangePwd() {
        try {
            String username = changePwdUsername.getText().toString().trim();
            String oldPwd = changePwdOld.getText().toString().trim();
            String newPwd = changePwdNew.getText().toString().trim();
            String newConfirm = changePwdConfirm.getText().toString().trim();
            // An empty or mismatched new password gives the mismatch message. The old password is
            // not checked here.
            if (StringUtil.isEmpty(newPwd) || StringUtil.isEmpty(newConfirm) || !newPwd.equals(newConfirm)) {
                throw new SdkException(R.string.tips_pwd_different);
            }
            ChangePasswordRequest changePwdRequest = new ChangePasswordRequest(username, oldPwd, newPwd);
            changePwdRequest.validate();
            // The reply goes to a handler made for this call only, so change-password replies
            // never reach the login chain.
            MessageSender.sendRequest(changePwdRequest, new ActivityHandler(this) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    hideLoading();
                    try {
                        if (msg.what == ResultCode.SUCCESS.getCode()) {
                            Bundle data = msg.getData();
                            int msgType = data.getInt("msgType");
                            if (msgType == MessageTypes.TYPE_CHANGE_PASSWORD) {
                                NoticePacket noticePacket = (NoticePacket) data.getSerializable("response");
                                String tipMessage = noticePacket.getTip();
                                String authLicense = noticePacket.getAuthLicense();
                                // Success requires both the tip and the authLicense to be present.
                                if (!StringUtil.isEmpty(tipMessage) && !StringUtil.isEmpty(authLicense)) {
                                    ToastUtil.showShortRes(R.string.tips_change_pwd_success);
                                    // On success the saved credentials are cleared, the page
                                    // closes, and restoreLoginFields refreshes the login fields
                                    // from the store.
                                    AuthInfoStore.clearCredentials();
                                    showChangePwdPage(View.GONE);
                                    restoreLoginFields();
                                } else {
                                    ToastUtil.showShortRes(R.string.tips_change_pwd_failed_auth);
                                }
                            }
                        } else {
                            showServerMessage(msg.getData());
                        }
                    } catch (SdkException e) {
                        ToastUtil.showShortRes(e.getResId());
                    }
                }
            });
            showLoading();
        } catch (SdkException e) {
            ToastUtil.showShortRes(e.getResId());
        }
    }

    private void initRealNamePage() {
        realNameLayout = findViewById(R.id.real_name_auth_page);
        realNameUsername = findViewById(R.id.real_name_auth_tv_username);
        realNameInput = findViewById(R.id.real_name_auth_et_real_name);
        identityCardInput = findViewById(R.id.real_name_auth_et_identity_card);
        setLeftIcon(realNameInput, R.drawable.boke_publish_ico_user);
        setLeftIcon(identityCardInput, R.drawable.boke_publish_ico_idcard);
        realNameAuthButton = findViewById(R.id.real_name_auth_btn_auth);

        realNameAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRealName();
            }
        });
    }

    private void showRealNamePage(int tipLevel, int visibility) {
        if (realNameLayout == null) {
            initRealNamePage();
        }
        pageTitle.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            pageTitle.setText(getString(R.string.title_real_name_auth));
        } else {
            pageTitle.setText("");
        }
        if (tipLevel == TipLevel.FORCE.getLevel()) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        realNameLayout.setVisibility(visibility);
        // Shows the pending account name. On the saved-account path handleRequiredSteps copied it
        // from the store.
        realNameUsername.setText(username);
    }

    private void submitRealName() {
        try {
            String fullName = realNameInput.getText().toString().trim();
            String identityCardNo = identityCardInput.getText().toString().trim();
            RealNameRequest realNameAuthRequest = new RealNameRequest(fullName, identityCardNo);
            realNameAuthRequest.validate();
            // Always answered on loginHandler; in this class real-name verification is opened only
            // from login replies.
            MessageSender.sendRequest(realNameAuthRequest, loginHandler);
            showLoading();
        } catch (SdkException e) {
            ToastUtil.showShortRes(e.getResId());
        }
    }

    private void initBindPhonePage() {
        bindPhoneLayout = findViewById(R.id.bind_phone_no_page);
        bindPhoneUsername = findViewById(R.id.bind_phone_no_tv_username);
        bindPhoneNumber = findViewById(R.id.bind_phone_no_et_phone_no);
        setLeftIcon(bindPhoneNumber, R.drawable.boke_publish_ico_user);
        bindPhoneVerifyCode = findViewById(R.id.bind_phone_no_et_verify_code);
        setLeftIcon(bindPhoneVerifyCode, R.drawable.boke_publish_ico_message);
        bindPhoneSendCode = findViewById(R.id.bind_phone_no_tv_send_verify_code);
        bindPhoneButton = findViewById(R.id.bind_phone_no_btn_bind);
        // Stage 0 is the code check.
        bindPhoneButton.setTag(0);

        BindPhoneClickListener clickListener = new BindPhoneClickListener();
        bindPhoneSendCode.setOnClickListener(clickListener);
        bindPhoneButton.setOnClickListener(clickListener);

        // A 60-second resend lock like the other timers, although its label uses a different
        // suffix.
        bindPhoneCountDown = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bindPhoneSendCode.setEnabled(false);
                bindPhoneSendCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                bindPhoneSendCode.setText(getString(R.string.text_get_verify_code));
                bindPhoneSendCode.setEnabled(true);
            }
        };
        // The prefill text goes into the number field when the page is built, which happens once.
        String text = getPrefillText();
        bindPhoneNumber.setText(text);
        bindPhoneNumber.setSelection(text.length());
    }

    private void showBindPhonePage(int source, int tipLevel, int visibility) {
        // Recorded before anything else so that submitBindPhone picks the matching handler.
        bindPhoneSource = source;
        if (bindPhoneLayout == null) {
            initBindPhonePage();
        }
        // Each opening starts at the code-check stage, even when an earlier attempt had reached
        // stage 1.
        bindPhoneButton.setTag(0);
        pageTitle.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            pageTitle.setText(getString(R.string.title_bind_phone_number));
        } else {
            pageTitle.setText("");
        }
        if (tipLevel == TipLevel.FORCE.getLevel()) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        bindPhoneLayout.setVisibility(visibility);
        // The account being bound, shown on the page and later sent with MobileTokenRequest.
        bindPhoneUsername.setText(username);
    }

    private void submitBindPhone() {
        try {
            int mode = (int) bindPhoneButton.getTag();
            // Stage 0 checks the SMS code for the BIND_MOBILE scene. Its reply stores a session
            // token and calls this method again at stage 1.
            if (mode == 0) {
                String mobile = bindPhoneNumber.getText().toString().trim();
                String verifyCode = bindPhoneVerifyCode.getText().toString().trim();
                IntMobileCodeRequest verifyCodeRequest = new IntMobileCodeRequest(AccountScene.BIND_MOBILE.getCode(), mobile, verifyCode);
                verifyCodeRequest.validate();
                // bindPhoneSource picks the handler, so the reply continues the flow that opened
                // the page.
                if (bindPhoneSource == 0) {
                    MessageSender.sendRequest(verifyCodeRequest, loginHandler);
                } else if (bindPhoneSource == 1) {
                    MessageSender.sendRequest(verifyCodeRequest, registerHandler);
                }
                showLoading();
            } else if (mode == 1) {
                String mobile = bindPhoneNumber.getText().toString().trim();
                // Read back from the store, where the code-check reply put it.
                String sessionToken = AuthInfoStore.getSessionToken();
                // Binds the number to the pending username field, which failed code checks and
                // failed bind attempts leave unchanged.
                MobileTokenRequest mobileRequest = new MobileTokenRequest(username, mobile, sessionToken);
                mobileRequest.validate();
                if (bindPhoneSource == 0) {
                    MessageSender.sendRequest(mobileRequest, loginHandler);
                } else if (bindPhoneSource == 1) {
                    MessageSender.sendRequest(mobileRequest, registerHandler);
                }
                showLoading();
            }
        } catch (SdkException e) {
            ToastUtil.showShortRes(e.getResId());
        }
    }

    private void startBindPhoneCountDown() {
        if (bindPhoneCountDown != null) {
            bindPhoneCountDown.start();
        }
    }

    private void cancelBindPhoneCountDown() {
        if (bindPhoneCountDown != null) {
            bindPhoneCountDown.cancel();
            bindPhoneCountDown.onFinish();
        }
    }

    private void sendVerifyCode(int scene, String mobile) {
        try {
            // Find-password codes are requested under the LOGIN scene, matching the SmsCodeRequest
            // sign-in that page uses. The original scene still picks the countdown below.
            int vScene = scene;
            if (scene == AccountScene.FIND_PASSWORD.getCode()) {
                vScene = AccountScene.LOGIN.getCode();
            }
            IntMobileRequest verifyCodeRequest = new IntMobileRequest(vScene, mobile);
            verifyCodeRequest.validate();
            // A new handler for each send captures scene, so the countdown that starts belongs to
            // the form that asked.
            MessageSender.sendRequest(verifyCodeRequest, new ActivityHandler(this) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    hideLoading();
                    if (msg.what == ResultCode.SUCCESS.getCode()) {
                        ToastUtil.showShortRes(R.string.tips_send_verify_code_success);
                        // Only that form's timer starts. On failure the server text under "msg" is
                        // shown instead.
                        if (scene == AccountScene.LOGIN.getCode()) {
                            startLoginCountDown();
                        } else if (scene == AccountScene.REGISTER.getCode()) {
                            startRegisterCountDown();
                        } else if (scene == AccountScene.BIND_MOBILE.getCode()) {
                            startBindPhoneCountDown();
                        } else if (scene == AccountScene.FIND_PASSWORD.getCode()) {
                            startFindPwdCountDown();
                        }
                    } else {
                        Bundle bundle = msg.getData();
                        ToastUtil.showShort(bundle.getString("msg"));
                    }
                }
            });
            showLoading();
        } catch (SdkException e) {
            ToastUtil.showShortRes(e.getResId());
        }
    }

    private class BindPhoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == bindPhoneSendCode.getId()) {
                String mobile = bindPhoneNumber.getText().toString().trim();
                sendVerifyCode(AccountScene.BIND_MOBILE.getCode(), mobile);
                // Sending a new code returns the form to stage 0, so the next submit checks the
                // code first.
                bindPhoneButton.setTag(0);
            } else if (id == bindPhoneButton.getId()) {
                submitBindPhone();
            }
        }
    }

    private class FindPwdClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The back button closes the page.
            if (id == backButton.getId()) {
                showFindPwdPage(View.GONE);
            } else if (id == findPwdSendCode.getId()) {
                String mobile = findPwdMobile.getText().toString().trim();
                sendVerifyCode(AccountScene.FIND_PASSWORD.getCode(), mobile);
            } else if (id == findPwdButton.getId()) {
                submitFindPwd();
            }
        }
    }

    private class SetPwdClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == setPwdButton.getId()) {
                submitSetPwd();
            }
        }
    }

    private class RegisterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == registerSendCode.getId()) {
                // Send verify code
                String mobile = registerUsername.getText().toString().trim();
                // In mobile mode the name field holds the phone number.
                sendVerifyCode(AccountScene.REGISTER.getCode(), mobile);
            } else if (id == registerSwitch.getId()) {
                // Switch type
                toggleRegisterMode();
            } else if (id == agreeCheckBox.getId()) {

            } else if (id == userAgreementText.getId()) {
                // User Agreement
                Intent agreementIntent = new Intent(BokeLoginActivity.this, UserAgreementActivity.class);
                BokeLoginActivity.this.startActivity(agreementIntent);
            } else if (id == registerButton.getId()) {
                // Register
                submitRegister();
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == loginTab.getId()) {
                switchTab(0);
            } else if (id == registerTab.getId()) {
                switchTab(1);
            }
        }
    }

    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == loginButton.getId()) {
                submitLogin();
            } else if (id == loginSwitch.getId()) {
                toggleLoginMode();
            } else if (id == loginSendVerifyCode.getId()) {
                // In SMS mode the name field holds the phone number.
                sendVerifyCode(AccountScene.LOGIN.getCode(), loginUsername.getText().toString().trim());
            } else if (id == forgetPwdText.getId()) {
                showFindPwdPage(View.VISIBLE);
            } else if (id == changePwdText.getId()) {
                showChangePwdPage(View.VISIBLE);
            }
        }
    }

    public String getPrefillText() {
        return StringUtil.isEmpty(prefillText) ? "" : prefillText;
    }

    public void setPrefillText(String text) {
        // Each prefilled field reads the value once, when it is built or first switched to.
        // RegisterRequest reads it when the form is submitted.
        prefillText = text;
    }

    private void registerSmsObserver() {
        // Each code the observer reports is shown in a toast and written into the login password
        // field, which holds the code in SMS mode.
        smsObserver = new SmsObserver(this, new ActivityHandler(this), new SmsObserver.OnCodeListener() {
            @Override
            public void onCodeReceived(String sms) {
                Toast.makeText(BokeLoginActivity.this, sms, Toast.LENGTH_SHORT).show();
                loginPassword.setText(sms);
            }
        });
        // true as the second argument also watches URIs below the SMS provider root.
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    private void requestSmsPermissions() {
        final String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
        };
        // All five permissions must be granted before the observer is registered.
        if (hasSmsPermissions(permissions)) {
            registerSmsObserver();
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE); // 申请权限
        }
    }

    private boolean hasSmsPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean allGranted = true;
            // An empty grantResults leaves allGranted true, so the observer is registered.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            // Any denial opens a dialog that can send the user to this app's settings page.
            if (allGranted) {
                registerSmsObserver();
            } else {
                showPermissionDialog();
            }
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        dialog.setTitle("提示!");
        dialog.setMessage("您可以在设置中，重新赋予权限");
        // The negative button only closes the dialog.
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings, where permissions can be
                // changed.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        dialog.create().show();
    }

    private void dispatchLoginResult() {
        // Success requires three things: a SUCCESS result, complete saved info and a non-empty
        // session token.
        if (loginResult != null && loginResult.getCode() == ResultCode.SUCCESS.getCode() && AuthInfoStore.isAuthInfoComplete() && !StringUtil.isEmpty(sessionToken)) {
            LogUtil.logDebug("sdk login callback. success");
            int phoneVerifyStep = parseStepCode(loginStatusCode, MessageTypes.TYPE_BIND_MOBILE);
            int realNameVerifyStep = parseStepCode(loginStatusCode, MessageTypes.TYPE_REAL_NAME_AUTH);
            int setPwdVerifyStep = parseStepCode(loginStatusCode, MessageTypes.TYPE_SET_PASSWORD);
            // If a forced step is still open and bindStep is not FINISH, the login is reported as
            // LOGIN_SUCCESS_BIND_FAILED with that code's message.
            if (bindStep != VerifyStep.FINISH.getCode() && (setPwdVerifyStep == TipLevel.FORCE.getLevel()
                    || realNameVerifyStep == TipLevel.FORCE.getLevel()
                    || phoneVerifyStep == TipLevel.FORCE.getLevel())) {
                // Bind failed
                String msg = getString(ResultCode.LOGIN_SUCCESS_BIND_FAILED.getMessageRes());
                ToastUtil.showShort(msg);
                notifyLoginFailure(ResultCode.LOGIN_SUCCESS_BIND_FAILED.getCode(), msg);
            } else {
                notifyLoginSuccess(sessionToken);
            }
        } else if (loginResult != null && loginResult.getCode() != ResultCode.SUCCESS.getCode()) {
            LogUtil.logDebug("sdk login callback. error");
            String msg = getString(loginResult.getMessageRes());
            ToastUtil.showShort(msg);
            notifyLoginFailure(loginResult.getCode(), msg);
        } else {
            LogUtil.logDebug("sdk login callback. cancel");
            String msg = getString(ResultCode.LOGIN_CANCEL.getMessageRes());
            ToastUtil.showShort(msg);
            notifyLoginFailure(ResultCode.LOGIN_CANCEL.getCode(), msg);
        }
    }

    private void notifyLoginSuccess(String sessionToken) {
        // Nothing is reported when no listener is registered; notifyLoginFailure behaves the same
        // way.
        if (SdkBootstrap.getLoginListener() != null) {
            SdkBootstrap.getLoginListener().onSuccess(sessionToken);
        }
    }

    private void notifyLoginFailure(int resultCode, String errorMessage) {
        if (SdkBootstrap.getLoginListener() != null) {
            SdkBootstrap.getLoginListener().onFailed(resultCode, errorMessage);
        }
    }

    private void setLeftIcon(EditText editText, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to 40 by 40 pixels
        // first, with 20 pixels of padding between icon and text.
        drawable.setBounds(0, 0, 40, 40);
        editText.setCompoundDrawablePadding(20);
        editText.setCompoundDrawables(drawable, null, null, null);
    }

    private void showServerMessage(Bundle data) {
        if (data == null) {
            return;
        }
        try {
            // msgFrom 0 carries text under "msg", and 1 carries a string resource id under
            // "msgId". Any other value shows nothing and logs an empty message.
            int msgFrom = data.getInt("msgFrom");
            String msg = "";
            if (msgFrom == 0) {
                msg = data.getString("msg");
                ToastUtil.showShort(data.getString("msg"));
            } else if (msgFrom == 1) {
                msg = getString(data.getInt("msgId"));
                ToastUtil.showShortRes(data.getInt("msgId"));
            }
            LogUtil.logError("showMsg. msg: " + msg);
        } catch (Exception e) {
            LogUtil.logError("showMsg. error: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        // Runs on every close path, including the close buttons and handler failures, so the
        // listener hears one outcome for each finish call.
        dispatchLoginResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A CountDownTimer keeps ticking after the screen closes unless it is cancelled. Each
        // cancel method skips a timer whose page was never built, and it also resets that timer's
        // label.
        cancelLoginCountDown();
        cancelRegisterCountDown();
        cancelFindPwdCountDown();
        cancelBindPhoneCountDown();
    }

    private void dispatchMessageType(ActivityHandler handler, int msgType) {
        // Builds a success message that holds only msgType, with no "response" entry, and queues
        // it on the given handler.
        Message message = new Message();
        message.what = ResultCode.SUCCESS.getCode();
        Bundle data = new Bundle();
        data.putInt("msgType", msgType);
        message.setData(data);
        handler.sendMessage(message);
    }

    private class PasswordWatcher implements TextWatcher {
        /**
         * Text captured before each change so it can be compared with the text after it.
         */
        private String previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change that alters the text, clearing included, drops the saved credentials
            // once; the watcher then removes itself, so later edits leave the store alone.
            if (!previousText.equals(s.toString())) { //清空缓存密码
                AuthInfoStore.clearCredentials();
                loginPassword.removeTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
