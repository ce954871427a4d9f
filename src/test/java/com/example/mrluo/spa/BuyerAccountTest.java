/*
 * Drives the buyer and seller account screens under Robolectric through registration, sign-in and
 * password reset. Each step is checked against toasts, dialogs, stored preferences and the chat
 * client's state. Tests open a screen, type into its fields with fill, tap a button and answer the
 * dialog that follows. Effects on the server side are then confirmed by calling the server
 * directly. A screen asks for a verification code, and the tests read it back from
 * SpaServer.lastCode. So each code test waits for that code to exist before it fills the code
 * field.
 */
package com.example.mrluo.spa;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.example.mrluo.spa.views.LoginActivity;
import com.example.mrluo.spa.views.MainActivity;
import com.example.mrluo.spa.views.RegisterActivity;
import com.example.mrluo.spa.views.ResetPwdActivity;
import com.example.mrluo.spa.views.SellerMainActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import spaserver.SpaServer;

/**
 * Registering, signing in and resetting the password, as a buyer starts them from 我的; also the
 * helpers that BuyerProfileTest and BuyerFavouritesTest share.
 */
public class BuyerAccountTest extends AppTest {
    /**
     * An eleven-digit phone that passes the register screen's format check.
     * registerRefusalsFromTheServer expects no account to exist for it after its refusals.
     */
    static final String NEW_PHONE = "13712000012";

    @Test
    public void newUserRegistersFromMyWithTheConsoleCode() throws Exception {
        MainActivity main = openMy();
        main.findViewById(R.id.text_register).performClick();
        RegisterActivity register = follow(main, RegisterActivity.class);
        fill(register, R.id.edit_register_name, "小雨", R.id.edit_account, NEW_PHONE);
        register.findViewById(R.id.text_getVerify).performClick();
        // The code is taken from the server's side rather than from the screen. It exists only
        // once the screen's request has reached the server.
        waitFor("the code on the console", () -> SpaServer.lastCode(NEW_PHONE) != null);
        // The birth date is typed into three separate fields: year, month and day.
        fill(register, R.id.edit_pwd, "abc&123", R.id.edit_verify_code, SpaServer.lastCode(NEW_PHONE),
                R.id.edit_year, "1996", R.id.month_year, "8", R.id.day_year, "9");
        register.findViewById(R.id.text_register).performClick();
        // Registration ends only when the positive button of the success dialog is pressed; the
        // screen is expected to finish after that.
        answerDialog("注册成功，赠送50元消费金", BUTTON_POSITIVE);

        assertTrue(register.isFinishing());
        // The & in the password is sent as %26. A raw & would end the password parameter in the
        // query, and the server would see the password as "abc".
        String user = call("GET", "app/user/getuser?token=" + token(NEW_PHONE, "abc%26123"));
        // The birthday comes back joined without zero padding, so 1996, 8 and 9 read as
        // "1996-8-9". The balance field reads 5000 after the gift the dialog names.
        assertTrue(user, user.contains("\"name\":\"小雨\"") && user.contains("\"birthday\":\"1996-8-9\"") && user.contains("\"money\":5000"));
        // Creating the same chat account again must throw. If it succeeds, the registration made
        // no chat account, and fail ends the test.
        try {
            EMClient.getInstance().createAccount(NEW_PHONE, "1");
            fail("no chat account was made");
        } catch (HyphenateException expected) {
            // made by the registration
        }
        // A fresh login screen proves that the new phone and password sign in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.edit_account, NEW_PHONE, R.id.edit_password, "abc&123");
        login.findViewById(R.id.text_login).performClick();
        answerDialog("登录成功", BUTTON_POSITIVE);
    }

    @Test
    public void buyerSignsInFromMyAndSeesTheirHeader() {
        // Logging the chat client out first means only the sign-in below can set the current chat
        // user that is asserted later.
        EMClient.getInstance().logout(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_second).performClick();
        main.findViewById(R.id.text_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        // MainActivity is paused so that it sits behind the login screen as it would on a device,
        // and the resume below replays coming back to it.
        controller.pause();
        fill(login, R.id.edit_account, BUYER, R.id.edit_password, PASSWORD);
        login.findViewById(R.id.text_login).performClick();
        answerDialog("登录成功", BUTTON_POSITIVE);

        assertTrue(login.isFinishing());
        assertEquals(BUYER, EMClient.getInstance().getCurrentUser());
        // The token the login stored must be accepted by the server for this buyer.
        assertTrue(call("GET", "app/user/getuser?token=" + storedToken()).contains(BUYER));
        // Hands the login screen's result code and intent back to MainActivity, as returning from
        // it would.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        controller.resume();
        // The header must show the name 小美, the balance 300.0 and a picture loaded by Glide rather
        // than the placeholder.
        waitFor("name, balance and picture", () -> shows(main.findViewById(R.id.frame_userInfo), "小美")
                && shows(main.findViewById(R.id.frame_userInfo), "300.0")
                && ((ImageView) main.findViewById(R.id.touoxiang_img)).getDrawable() instanceof GlideDrawable);
        // After sign-in, the 登录 link must be gone from 我的.
        assertFalse(shows(main.findViewById(R.id.ll_my), "登录"));
    }

    @Test
    public void sellerSignsInToTheirHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.edit_account, SELLER, R.id.edit_password, PASSWORD);
        login.findViewById(R.id.text_login).performClick();
        answerDialog("登录成功", BUTTON_POSITIVE);
        // A seller account is sent to SellerMainActivity instead of back to the buyer's home.
        follow(login, SellerMainActivity.class);
        // The seller's token is kept in its own preferences file, apart from the buyer's
        // userInfoSp that storedToken reads.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("sellerInfoSp", Context.MODE_PRIVATE)
                .getString("sellerToken", "").isEmpty());
    }

    @Test
    public void wrongPasswordAndUnknownPhoneShowTheServersTexts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.edit_account, BUYER, R.id.edit_password, "654321");
        login.findViewById(R.id.text_login).performClick();
        answerDialog("密码错误，请重新登录！", BUTTON_POSITIVE);

        // Only the account is replaced, so the wrong password stays typed. An unknown phone is
        // answered before the password matters.
        fill(login, R.id.edit_account, "13700000099");
        login.findViewById(R.id.text_login).performClick();
        answerDialog("账户不存在，请注册！", BUTTON_POSITIVE);
        // Answering the unknown-account dialog is expected to open the register screen.
        follow(login, RegisterActivity.class);
        // Neither failed sign-in may leave a buyer token; storedToken returns an empty string when
        // none is stored.
        assertEquals("", storedToken());

        // The finally block makes the server reachable again even when the wait fails, so later
        // tests can still reach it.
        SpaServer.reachable(false);
        try {
            login.findViewById(R.id.text_login).performClick();
            // When the request fails, the loading dialog must still close rather than stay on
            // screen.
            waitFor("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            SpaServer.reachable(true);
        }
    }

    @Test
    public void passwordIsResetWithACode() {
        MainActivity main = openMy();
        main.findViewById(R.id.text_login).performClick();
        LoginActivity login = follow(main, LoginActivity.class);
        login.findViewById(R.id.forget_pwd).performClick();
        ResetPwdActivity reset = follow(login, ResetPwdActivity.class);
        fill(reset, R.id.edit_account, BUYER);
        reset.findViewById(R.id.text_getVerify).performClick();
        waitFor("the code on the console", () -> SpaServer.lastCode(BUYER) != null);
        fill(reset, R.id.edit_reset_pwd, "newpass1", R.id.edit_verify_code, SpaServer.lastCode(BUYER));
        reset.findViewById(R.id.text_reset_pwd).performClick();
        answerDialog("密码修改成功", BUTTON_POSITIVE);

        assertTrue(reset.isFinishing());
        // "\"type\":\"1\"" in the login answer marks an accepted login, the same check the last
        // test uses. The new password must pass it and the old one must be refused.
        assertTrue(call("POST", "app/user/login?phone=" + BUYER + "&password=newpass1").contains("\"type\":\"1\""));
        assertTrue(call("POST", "app/user/login?phone=" + BUYER + "&password=" + PASSWORD).contains("密码错误"));
    }

    @Test
    public void registerChecksNicknamePhonePasswordAndDate() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // 获取验证码 checks, in order, an empty nickname, an empty phone and the phone's format.
        // "12700000012" has eleven digits but is still refused; NEW_PHONE passes.
        expectInTurn(register, R.id.text_getVerify, "昵称不能为空", R.id.edit_register_name, "小 雨!a",
                "手机号码不能为空", R.id.edit_account, "12700000012", "手机号码格式不正确", R.id.edit_account, NEW_PHONE);
        // The space and the "!" typed into the nickname are dropped as the text is set, so "小 雨!a"
        // becomes "小雨a".
        assertEquals("小雨a", text(register, R.id.edit_register_name));
        fill(register, R.id.edit_pwd, "密码ab1");
        // The password field drops the Chinese characters typed into it, so "密码ab1" becomes "ab1".
        assertEquals("ab1", text(register, R.id.edit_pwd));
        // The register button checks the code, year, month and day in that order. Each field is
        // filled right after its message, so the next tap reaches the next check.
        expectInTurn(register, R.id.text_register, "验证码不能为空", R.id.edit_verify_code, "123456",
                "年份不能为空", R.id.edit_year, "1996", "月不能为空", R.id.month_year, "8", "日不能为空", R.id.day_year, "9");
        // With every field filled, dates out of range are checked next.
        tooLarge(register);
    }

    @Test
    public void registerRefusalsFromTheServer() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.edit_register_name, "小美", R.id.edit_account, BUYER);
        register.findViewById(R.id.text_getVerify).performClick();
        // A phone that already has an account is refused by the server before any code is sent.
        waitFor("the toast", () -> "账户已存在,请直接登录!".equals(ShadowToast.getTextOfLatestToast()));
        // The button still reads 获取验证码, so the countdown did not start on the refusal.
        assertEquals("获取验证码", text(register, R.id.text_getVerify));
        assertNull(SpaServer.lastCode(BUYER));

        // Every field is valid here and "000000" is not the real code, so only the server's
        // refusals remain to be seen.
        fill(register, R.id.edit_pwd, "abc&123", R.id.edit_verify_code, "000000", R.id.edit_year, "1996", R.id.month_year, "8", R.id.day_year, "9");
        register.findViewById(R.id.text_register).performClick();
        // For an existing phone the server answers 账户已存在 before it checks the code.
        answerDialog("账户已存在", BUTTON_POSITIVE);
        fill(register, R.id.edit_account, NEW_PHONE);
        register.findViewById(R.id.text_register).performClick();
        // For the new phone, the same wrong code is now refused as a code error.
        answerDialog("验证码输入错误", BUTTON_POSITIVE);
        // Neither refusal may have created an account for NEW_PHONE.
        assertTrue(call("POST", "app/user/login?phone=" + NEW_PHONE + "&password=abc123").contains("账户不存在"));
    }

    @Test
    public void codeButtonCountsDownAMinute() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.edit_register_name, "小雨", R.id.edit_account, NEW_PHONE);
        register.findViewById(R.id.text_getVerify).performClick();
        // The countdown starts by showing 59s, and the button is disabled while it runs.
        waitFor("the countdown", () -> text(register, R.id.text_getVerify).equals("59s"));
        assertFalse(register.findViewById(R.id.text_getVerify).isEnabled());
        // Fifty-eight more seconds on the main looper's clock leave 59 − 58 = 1, so the label
        // reads "1s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals("1s", text(register, R.id.text_getVerify));
        // Two more seconds pass the end of the minute. The label becomes 重新获取 and the button works
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("重新获取", text(register, R.id.text_getVerify));
        assertTrue(register.findViewById(R.id.text_getVerify).isEnabled());

        // Resetting counts down from the tap, before the server answers.
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        fill(reset, R.id.edit_account, BUYER);
        reset.findViewById(R.id.text_getVerify).performClick();
        // idle runs what is already posted without moving the clock, so 59s showing here does not
        // depend on the server having answered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59s", text(reset, R.id.text_getVerify));
        assertFalse(reset.findViewById(R.id.text_getVerify).isEnabled());
    }

    @Test
    public void signInAndResetCheckTheirFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The ten-digit "1380000000" gets 请输入正确的手机号 at sign-in. The last text typed, "密码", goes
        // into the password field.
        expectInTurn(login, R.id.text_login, "账号不能为空", R.id.edit_account, "1380000000",
                "请输入正确的手机号", R.id.edit_account, BUYER, "密码不能为空", R.id.edit_password, "密码");
        // The login password field drops the Chinese characters, leaving it empty.
        assertEquals("", text(login, R.id.edit_password));

        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        // At reset, "23800000001" has eleven digits but is refused for its format. The fields are
        // checked in the order account, password, code.
        expectInTurn(reset, R.id.text_reset_pwd, "账号不能为空", R.id.edit_account, "23800000001",
                "手机号码格式不正确", R.id.edit_account, BUYER, "密码不能为空", R.id.edit_reset_pwd, "newpass1",
                "验证码不能为空", R.id.edit_verify_code, "000000");
        // Every field now passes the screen's checks, and "000000" is a wrong code, so the server
        // refuses it.
        reset.findViewById(R.id.text_reset_pwd).performClick();
        answerDialog("验证码不正确", BUTTON_POSITIVE);
        // After the refusal the screen stays open, and the buyer's old password must still sign
        // in.
        assertFalse(reset.isFinishing());
        assertTrue(call("POST", "app/user/login?phone=" + BUYER + "&password=" + PASSWORD).contains("\"type\":\"1\""));
    }

    /** MainActivity with 我的 shown. */
    static MainActivity openMy() {
        // setup takes the activity through create, start and resume; tab_second then switches to
        // 我的.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_second).performClick();
        return main;
    }

    /** Types into fields: id, text, id, text, … */
    static void fill(Activity screen, Object... idsAndTexts) {
        // Steps two at a time over id/text pairs; for example, (id_a, "x", id_b, "y") sets two
        // fields. An odd count throws at i + 1. Ids must be Integer and texts String, and each
        // view must be a TextView or subclass such as EditText.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Taps the button and expects each message in turn, filling a field after each: message, id, text, … */
    static void expectInTurn(Activity screen, int button, Object... messagesIdsAndTexts) {
        // Steps three at a time over message, id, text. For example, ("昵称不能为空",
        // R.id.edit_register_name, "小雨") taps the button, expects that toast, then types 小雨 so the
        // next tap passes that check.
        for (int i = 0; i < messagesIdsAndTexts.length; i += 3) {
            screen.findViewById(button).performClick();
            // Compares with the latest toast. If the tap shows no new toast, an earlier toast's
            // text is what gets compared.
            assertEquals(messagesIdsAndTexts[i], ShadowToast.getTextOfLatestToast());
            fill(screen, messagesIdsAndTexts[i + 1], messagesIdsAndTexts[i + 2]);
        }
    }

    /** A year from this one on, a month over 12 and a day over 31 are refused and cleared. */
    static void tooLarge(Activity screen) {
        // The year case is the current year as text, which is refused the same way a later year
        // would be. Each case is only typed, with no button tap, so the field itself must show the
        // toast and clear the entry.
        Object[] cases = {R.id.edit_year, "" + Calendar.getInstance().get(Calendar.YEAR), "请输入正确的年份",
                R.id.month_year, "13", "请输入正确的月份", R.id.day_year, "32", "请输入正确的日期"};
        for (int i = 0; i < cases.length; i += 3) {
            fill(screen, cases[i], cases[i + 1]);
            assertEquals(cases[i + 2], ShadowToast.getTextOfLatestToast());
            assertEquals("", text(screen, (Integer) cases[i]));
        }
    }

    static String storedToken() {
        // Returns an empty string when no buyer token has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfoSp", Context.MODE_PRIVATE).getString("userToken", "");
    }

    /** The token the server hands out for this phone and password. */
    static String token(String phone, String password) {
        // The pattern matches the whole answer and keeps only the captured token, so
        // {"type":"1","token":"t9"} gives t9. An answer without a token field comes back
        // unchanged.
        return call("POST", "app/user/login?phone=" + phone + "&password=" + password).replaceAll(".*\"token\":\"([^\"]*)\".*", "$1");
    }
}
