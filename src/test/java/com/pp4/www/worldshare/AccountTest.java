/*
 * Robolectric tests that drive the registration, login, logout and user-panel screens through the
 * helpers in App and check the outcome both on screen and on the backend. Setup that is not itself
 * under test, such as registering or setting a face, goes straight to the backend through
 * App.register and App.call. The steps under test are done by typing and clicking. Sessions are
 * checked through Common.token, Common.userid and the token kept in MicroPai's shared preferences.
 */
package com.pp4.www.worldshare;

import static com.pp4.www.worldshare.App.click;
import static com.pp4.www.worldshare.App.clickInDialog;
import static com.pp4.www.worldshare.App.next;
import static com.pp4.www.worldshare.App.open;
import static com.pp4.www.worldshare.App.text;
import static com.pp4.www.worldshare.App.toast;
import static com.pp4.www.worldshare.App.type;
import static com.pp4.www.worldshare.App.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pp4.www.worldshare.activity.main.MainActivity;
import com.pp4.www.worldshare.activity.user.LoginActivity;
import com.pp4.www.worldshare.activity.user.RegisterActivity;
import com.pp4.www.worldshare.activity.user.RegisterTwoActivity;
import com.pp4.www.worldshare.util.Common;
import com.pp4.www.worldshare.util.MicroPai;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** Types the phone on the register screen and asks for the code; returns the code the SMS gateway was sent. */
    private static String askForCode(Activity register, String mobile) {
        // Counting the recorded SMS first lets the wait below detect exactly the message this
        // request caused, even when the list already holds earlier ones.
        int before = App.server().smsSent().size();
        type(register, R.id.et_register_phone, mobile);
        click(register, R.id.tv_register_getcode);
        waitUntil(() -> App.server().smsSent().size() > before);
        List<String[]> sent = App.server().smsSent();
        // The newest record is taken. Index 0 holds the receiving number and index 1 the message
        // text.
        String[] sms = sent.get(sent.size() - 1);
        assertEquals(mobile, sms[0]);
        // The code is the six digits inside 【】 in the text, and the message itself is shown as the
        // failure text when no code is found.
        Matcher code = Pattern.compile("【(\\d{6})】").matcher(sms[1]);
        assertTrue(sms[1], code.find());
        return code.group(1);
    }

    @Test
    public void registerWithTheSmsCodeLandsLoggedIn() {
        String mobile = App.newMobile();
        Activity register = open(RegisterActivity.class);
        String code = askForCode(register, mobile);
        // While the countdown label runs, the get-code button must stay disabled.
        waitUntil(() -> register.findViewById(R.id.tv_register_count).isShown()
                && text(register, R.id.tv_register_count).contains("秒后可重新获取验证码"));
        assertFalse(register.findViewById(R.id.tv_register_getcode).isEnabled());
        type(register, R.id.et_register_code, code);
        click(register, R.id.btn_register_submit);
        Activity two = next(register, RegisterTwoActivity.class);
        assertEquals(mobile, text(two, R.id.tv_register_mobile));
        type(two, R.id.et_register_passwd, "pw123456");
        type(two, R.id.et_register_confirm_passwd, "pw123456");
        click(two, R.id.btn_register_sign);
        Activity main = next(two, MainActivity.class);
        // After the second step the app must be logged in, with the same token in memory and in
        // the preferences.
        assertFalse(Common.token.isEmpty());
        assertEquals(Common.token, MicroPai.getSharedPreferences().getString("token", ""));
        // The label shows 用户 followed by the number from index 7 on. For example, 13800001234
        // gives 用户1234.
        assertEquals("用户" + mobile.substring(7), text(main, R.id.tv_userfragment_login));
    }

    @Test
    public void registerRefusesABadPhoneAWrongCodeAndDifferingPasswords() {
        Activity register = open(RegisterActivity.class);
        int sent = App.server().smsSent().size();
        // A ten-digit number is refused before any request is made, so the SMS count must not
        // change.
        type(register, R.id.et_register_phone, "2380000111");
        click(register, R.id.tv_register_getcode);
        toast(R.string.register_invalid_phone);
        assertEquals(sent, App.server().smsSent().size());

        String mobile = App.newMobile();
        type(register, R.id.et_register_phone, mobile);
        // A code typed without ever asking for one is refused, and no new screen opens.
        type(register, R.id.et_register_code, "000000");
        click(register, R.id.btn_register_submit);
        toast(R.string.register_invalid_six_bit_code);
        assertNull(shadowOf(register).getNextStartedActivity());

        // Pointing http.proxyPort at port 1 makes the code request fail to connect, and afterwards
        // the button must be usable again. The finally block puts the old port back.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            click(register, R.id.tv_register_getcode);
            toast(R.string.error_network);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(register.findViewById(R.id.tv_register_getcode).isEnabled());

        String code = askForCode(register, mobile);
        // Picks whichever of 111111 and 222222 differs from the real code, so the typed code is
        // certainly wrong.
        type(register, R.id.et_register_code, code.equals("111111") ? "222222" : "111111");
        click(register, R.id.btn_register_submit);
        toast(R.string.register_invalid_six_bit_code);
        // The right code with a different phone number is refused as well, because the code
        // belongs to the number it was sent to.
        type(register, R.id.et_register_phone, App.newMobile());
        type(register, R.id.et_register_code, code);
        click(register, R.id.btn_register_submit);
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.et_register_phone, mobile);
        type(register, R.id.et_register_code, code);
        click(register, R.id.btn_register_submit);
        Activity two = next(register, RegisterTwoActivity.class);
        type(two, R.id.et_register_passwd, "pw123456");
        // Differing passwords stop the second step without logging in.
        type(two, R.id.et_register_confirm_passwd, "pw654321");
        click(two, R.id.btn_register_sign);
        toast(R.string.register_different);
        assertTrue(Common.token.isEmpty());
    }

    @Test
    public void logInShowsTheNameAndTheBackendFaceInTheUserPanel() {
        String mobile = App.newMobile();
        String[] user = App.register(mobile, "secret");
        // The face is set on the backend as a base64 JPEG data URI, so the panel has to fetch it
        // after login.
        App.call("User/editinfo", "userid", user[0], "token", user[1], "type", "face",
                "editdata", "data:image/jpg;base64," + Base64.getEncoder().encodeToString(AnswersTest.jpeg()));
        Activity main = App.logIn(mobile);
        assertEquals("用户" + mobile.substring(7), text(main, R.id.tv_userfragment_login));
        ImageView head = (ImageView) main.findViewById(R.id.iv_userfragment_head);
        // A RoundedDrawable shows that the image loader fetched the face and displayed it through
        // its rounded displayer.
        waitUntil(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void logInRefusesAWrongPassword() {
        String mobile = App.newMobile();
        App.register(mobile, "secret");
        Activity login = open(LoginActivity.class);
        type(login, R.id.et_login_phone, mobile);
        type(login, R.id.et_login_password, "not-it");
        click(login, R.id.btn_login);
        toast(R.string.login_error_password);
        assertTrue(Common.token.isEmpty());
    }

    @Test
    public void logOutFromTheUserPanelClearsTheSession() {
        Activity main = App.logIn(App.newMobile());
        String userid = Common.userid;
        String token = Common.token;
        click(main, R.id.tv_userfragment_exit);
        // tv_content1 confirms the logout dialog.
        clickInDialog(R.id.tv_content1);
        next(main, LoginActivity.class);
        toast("成功退出");
        assertEquals("", Common.userid);
        assertEquals("", MicroPai.getSharedPreferences().getString("token", ""));
        assertEquals("登录", text(main, R.id.tv_userfragment_login));
        // After logout the server refuses the old token with status -2.
        assertEquals("-2", App.call("User/myinfo", "userid", userid, "token", token).get("status").getAsString());
    }

    @Test
    public void userPanelAsksToLogInFirstThenOpensEachEntry() {
        Activity main = App.launch();
        click(main, R.id.tv_user_fragment_wallet);
        toast(R.string.login_first);

        main = App.logIn(App.newMobile());
        // entries and screens are parallel arrays: each click must start the screen at the same
        // index.
        int[] entries = {R.id.tv_userfragment_change, R.id.tv_userfragment_published, R.id.tv_userfragment_mytask,
                R.id.tv_user_fragment_wallet, R.id.tv_userfragment_invite};
        Class<?>[] screens = {com.pp4.www.worldshare.activity.user.MyInfoActivity.class,
                com.pp4.www.worldshare.activity.publish.PublishListActivity.class,
                com.pp4.www.worldshare.activity.response.MyResponseListActivity.class,
                com.pp4.www.worldshare.activity.mywallet.MyWalletActivity.class,
                com.pp4.www.worldshare.activity.mywallet.InviteActivity.class};
        for (int i = 0; i < entries.length; i++) {
            View entry = main.findViewById(entries[i]);
            entry.performClick();
            assertEquals(screens[i].getName(),
                    org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aStaleTokenIsRefused() {
        String mobile = App.newMobile();
        App.logIn(mobile);
        // A second login on the backend issues a new token and leaves the app's stored one stale,
        // so the wallet screen's request shows token_fail.
        App.call("User/login", "mobile", mobile, "password", "secret");
        open(com.pp4.www.worldshare.activity.mywallet.MyWalletActivity.class);
        toast(R.string.token_fail);
    }
}
