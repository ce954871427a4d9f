package com.example.mrluo.spa;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.example.mrluo.spa.BuyerAccountTest.expectInTurn;
import static com.example.mrluo.spa.BuyerAccountTest.fill;
import static com.example.mrluo.spa.BuyerAccountTest.openMy;
import static com.example.mrluo.spa.BuyerAccountTest.storedToken;
import static com.example.mrluo.spa.BuyerAccountTest.tooLarge;
import static com.example.mrluo.spa.BuyerHomeTest.pullToRefresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.example.mrluo.spa.views.BodyActivity;
import com.example.mrluo.spa.views.ChangeNameActivity;
import com.example.mrluo.spa.views.CollectActivity;
import com.example.mrluo.spa.views.EditActivity;
import com.example.mrluo.spa.views.LoginActivity;
import com.example.mrluo.spa.views.MainActivity;
import com.example.mrluo.spa.views.RechargeActivity;
import com.example.mrluo.spa.views.ServiceRecordActivity;
import com.example.mrluo.spa.views.SkinActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import spaserver.SpaServer;

/**
 * 我的 and the profile a buyer edits from it.
 */
public class BuyerProfileTest extends AppTest {

    @Test
    public void myShowsTheHeaderTheEntriesAndSignsOut() {
        signIn(BUYER);
        MainActivity main = openMy();
        View header = main.findViewById(R.id.frame_userInfo);
        // The profile loads asynchronously after 我的 opens, so the header is polled until the
        // buyer's name and balance appear.
        waitFor("name and balance", () -> shows(header, "小美") && shows(header, "300.0"));
        assertEquals(View.GONE, main.findViewById(R.id.login_or_register).getVisibility());
        // Pairs of view id and the screen class that clicking it should start, read two at a time
        // by the loop below.
        Object[] entries = {R.id.rl_my_collect, CollectActivity.class, R.id.rl_my_service_record, ServiceRecordActivity.class,
                R.id.text_recharge_rightnow, RechargeActivity.class};
        for (int i = 0; i < entries.length; i += 2) {
            main.findViewById((Integer) entries[i]).performClick();
            assertEquals(((Class<?>) entries[i + 1]).getName(), started(main).getComponent().getClassName());
        }
        // The call entry places a call directly, so CALL_PHONE is granted first to let the
        // ACTION_CALL intent be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.relative_my_asker).performClick();
        Intent call = started(main);
        assertEquals(Intent.ACTION_CALL + " tel:4008008888", call.getAction() + " " + call.getDataString());

        main.findViewById(R.id.text_cancel).performClick();
        answerDialog("确定退出", BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // Confirming sign-out finishes MainActivity and leaves an empty stored token. A freshly
        // opened 我的 must then show 登录 and 注册 instead of the old name.
        assertEquals("", storedToken());
        View signedOut = openMy().findViewById(R.id.ll_my);
        assertTrue(shows(signedOut, "登录") && shows(signedOut, "注册") && !shows(signedOut, "小美"));
    }

    @Test
    public void entriesAskToSignInWhenSignedOut() {
        MainActivity main = openMy();
        // Both the text and the icon of each entry are clicked, since each view is expected to
        // raise the same sign-in prompt on its own.
        for (int entry : new int[]{R.id.my_collect, R.id.img_collect, R.id.my_service_record, R.id.img_my_server_record}) {
            main.findViewById(entry).performClick();
            answerDialog("当前未登录，是否去登录", BUTTON_POSITIVE);
            assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        }
        main.findViewById(R.id.text_cancel).performClick();
        assertEquals("当前未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownTokenShowsSignInAgain() {
        // Writes a token the server does not know straight into the preferences file, so the app
        // believes it is signed in until the profile request is refused.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfoSp", Context.MODE_PRIVATE).edit().putString("userToken", "stale").commit();
        MainActivity main = openMy();
        waitFor("sign in and register", () -> main.findViewById(R.id.login_or_register).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.frame_userInfo).getVisibility());
        assertEquals("", storedToken());
    }

    @Test
    public void pullingWhileTheServerIsOutOfReachEndsTheRefresh() {
        signIn(BUYER);
        MainActivity main = openMy();
        waitFor("the name", () -> shows(main.findViewById(R.id.frame_userInfo), "小美"));
        PtrFrameLayout frame = main.findViewById(R.id.fragmentMy_ptrClassicFrameLayout);
        // The finally block turns the server back on, so a failed assertion here cannot leave
        // later tests with no server.
        SpaServer.reachable(false);
        try {
            pullToRefresh(frame);
            // The refresh must have started before the wait; otherwise the later check that it
            // ended would pass without any request being made.
            assertTrue(frame.isRefreshing());
            waitFor("the refresh to end", () -> !frame.isRefreshing());
        } finally {
            SpaServer.reachable(true);
        }
    }

    @Test
    public void leavingBeforeTheProfileArrives() {
        signIn(BUYER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_second).performClick();
        waitFor("the name", () -> shows(main.findViewById(R.id.frame_userInfo), "小美"));
        // The screen is paused and stopped before the pull, so the refresh's answer can only
        // arrive after the destroy below.
        controller.pause().stop();
        pullToRefresh(main.findViewById(R.id.fragmentMy_ptrClassicFrameLayout));
        controller.destroy();
        // Keeps the test waiting about two seconds of wall-clock time past the destroy, giving
        // late server answers time to reach the torn-down screen while the test still runs.
        long answered = System.currentTimeMillis() + 2000;
        waitFor("the answers", () -> System.currentTimeMillis() > answered);
    }

    @Test
    public void profileEditedFromMyIsSavedAndShown() throws Exception {
        signIn(BUYER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_second).performClick();
        View header = main.findViewById(R.id.frame_userInfo);
        waitFor("the name", () -> shows(header, "小美"));
        main.findViewById(R.id.tv_phone).performClick();
        EditActivity edit = follow(main, EditActivity.class);
        // Robolectric does not pause MainActivity when another screen starts, so it is paused by
        // hand. The resume further down then stands for returning to 我的, which is expected to
        // reload the header.
        controller.pause();
        assertTrue(((CompoundButton) edit.findViewById(R.id.woman_radio)).isChecked());

        edit.findViewById(R.id.rl_name).performClick();
        ChangeNameActivity name = follow(edit, ChangeNameActivity.class);
        assertEquals("小美", text(name, R.id.edit_change_name));
        // The field is cleared first because it opens holding the current name, as asserted just
        // above.
        name.findViewById(R.id.clear_img).performClick();
        fill(name, R.id.edit_change_name, "美美");
        name.findViewById(R.id.text_saveInfo).performClick();
        // The name screen only sets a result, so it is handed back to EditActivity by hand before
        // the new name is checked there.
        answer(edit, name);
        assertEquals("美美", text(edit, R.id.tv_name));
        fill(edit, R.id.month_year, "6", R.id.edit_text_spa_years, "5");

        edit.findViewById(R.id.text_body).performClick();
        BodyActivity body = follow(edit, BodyActivity.class);
        // Buyer 1's stored conditions tick body boxes 2 and 5. Box 7 is added, and skin box 3 is
        // added below. This matches the saved ",2,5,7,18,20", where skin box 1 stands for 18 and
        // box 3 for 20.
        assertEquals("[2, 5]", ticked(body, "radio_button_", 17));
        body.findViewById(R.id.radio_button_7).performClick();
        body.findViewById(R.id.text_saveInfo).performClick();
        answer(edit, body);
        edit.findViewById(R.id.text_skin).performClick();
        SkinActivity skin = follow(edit, SkinActivity.class);
        assertEquals("[1]", ticked(skin, "check_box_", 20));
        skin.findViewById(R.id.check_box_3).performClick();
        skin.findViewById(R.id.text_saveInfo).performClick();
        answer(edit, skin);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.rl_head_img).performClick();
        // Tapping the photo row starts an ACTION_PICK for a result. It is answered with a 40 by 30
        // PNG written to the cache directory, as if a gallery had returned it.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        save(edit);
        assertTrue(edit.isFinishing());
        // The saved profile is read back from the server by token, and each expected JSON fragment
        // is searched for in the raw reply.
        String user = call("GET", "app/user/getuser?token=" + storedToken());
        for (String saved : new String[]{"\"name\":\"美美\"", "\"birthday\":\"1992-6-3\"", "\"upkeepyear\":\"5\"", "\"sex\":\"2\"",
                "\"conditions\":\",2,5,7,18,20\"", "\"userphoto\":\"upload/"}) {
            assertTrue(user, user.contains(saved));
        }
        controller.resume();
        waitFor("the new name", () -> shows(header, "美美"));
        main.findViewById(R.id.touoxiang_img).performClick();
        // The regex keeps only the userphoto value from the JSON reply. Tapping the avatar must
        // pass that same path in the "userphoto" extra.
        assertEquals(user.replaceAll(".*\"userphoto\":\"([^\"]*)\".*", "$1"), started(main).getStringExtra("userphoto"));
    }

    @Test
    public void editRulesForNameBirthdayAndSex() {
        String token = signIn("13800000002");
        EditActivity edit = edit("", "");
        edit.findViewById(R.id.tv_name).performClick();
        ChangeNameActivity name = follow(edit, ChangeNameActivity.class);
        name.findViewById(R.id.clear_img).performClick();
        // Saving with the field cleared still returns a result, yet EditActivity keeps 阿琳, so an
        // empty name never replaces the old one.
        name.findViewById(R.id.text_saveInfo).performClick();
        answer(edit, name);
        assertEquals("an empty nickname keeps the old one", "阿琳", text(edit, R.id.tv_name));

        tooLarge(edit);
        // Arguments run as message, field id, value: each prompt is expected on save until its
        // field is filled with the value after it.
        expectInTurn(edit, R.id.text_saveInfo, "请输入年份", R.id.edit_year, "1995",
                "请输入月份", R.id.month_year, "10", "请输入日期", R.id.day_year, "21");
        save(edit);
        assertTrue("neither sex ticked saves a man", call("GET", "app/user/getuser?token=" + token).contains("\"sex\":\"1\""));

        edit = edit("1", "");
        assertTrue(((CompoundButton) edit.findViewById(R.id.man_radio)).isChecked());
        // The ll_special block is shown only while the woman radio is checked and hides again for
        // the man radio.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_special).getVisibility());
        edit.findViewById(R.id.woman_radio).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_special).getVisibility());
        fill(edit, R.id.edit_text_spa_years, "4");
        save(edit);
        String user = call("GET", "app/user/getuser?token=" + token);
        assertTrue(user, user.contains("\"sex\":\"2\"") && user.contains("\"upkeepyear\":\"4\""));

        edit = edit("2", "");
        edit.findViewById(R.id.man_radio).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.ll_special).getVisibility());
        fill(edit, R.id.edit_text_spa_years, "9");
        save(edit);
        user = call("GET", "app/user/getuser?token=" + token);
        // Nine years were typed while the man radio was ticked, yet the server still holds 4, so
        // the years field is only saved for a woman.
        assertTrue("a man's years of care are not saved: " + user, user.contains("\"sex\":\"1\"") && user.contains("\"upkeepyear\":\"4\""));
    }

    @Test
    public void conditionsAreTickedFromAndSavedAsNumbers() {
        BodyActivity body = conditions(BodyActivity.class, "3");
        assertEquals("[3]", ticked(body, "radio_button_", 17));
        body.findViewById(R.id.radio_button_1).performClick();
        body.findViewById(R.id.text_saveInfo).performClick();
        // The body screen answers with result code 3 and a "sureCheck" list of ticked numbers; box
        // 1 added to "3" gives "1,3".
        assertEquals(3, shadowOf(body).getResultCode());
        assertEquals("1,3", shadowOf(body).getResultIntent().getStringExtra("sureCheck"));
        // Body boxes only run from 1 to 17, so 18 in ",2,17,18" ticks nothing here.
        assertEquals("[2, 17]", ticked(conditions(BodyActivity.class, ",2,17,18"), "radio_button_", 17));

        SkinActivity skin = conditions(SkinActivity.class, "20");
        // Skin box i stands for condition 17 + i, so "20" ticks box 3 and clicking box 20 adds 37.
        // The skin answer, code 4 with "sureCheckBox", keeps the leading comma the body answer
        // lacks.
        assertEquals("[3]", ticked(skin, "check_box_", 20));
        skin.findViewById(R.id.check_box_20).performClick();
        skin.findViewById(R.id.text_saveInfo).performClick();
        assertEquals(4, shadowOf(skin).getResultCode());
        assertEquals(",20,37", shadowOf(skin).getResultIntent().getStringExtra("sureCheckBox"));
        assertEquals("[1, 20]", ticked(conditions(SkinActivity.class, "2,17,18,37"), "check_box_", 20));
    }

    @Test
    public void savingOneKindOfConditionKeepsTheOther() {
        String token = signIn("13800000002");
        // Starts from stored "2,5,18,21": body numbers 2 and 5, skin numbers 18 and 21. Adding
        // body 7 must leave 18 and 21 in place.
        EditActivity edit = edit("2", "2,5,18,21");
        edit.findViewById(R.id.text_body).performClick();
        BodyActivity body = follow(edit, BodyActivity.class);
        body.findViewById(R.id.radio_button_7).performClick();
        body.findViewById(R.id.text_saveInfo).performClick();
        answer(edit, body);
        save(edit);
        assertTrue(call("GET", "app/user/getuser?token=" + token).contains("\"conditions\":\",2,5,7,18,21\""));

        edit = edit("2", ",2,5,7,18,21");
        edit.findViewById(R.id.text_skin).performClick();
        SkinActivity skin = follow(edit, SkinActivity.class);
        skin.findViewById(R.id.check_box_3).performClick();
        skin.findViewById(R.id.text_saveInfo).performClick();
        answer(edit, skin);
        save(edit);
        assertTrue(call("GET", "app/user/getuser?token=" + token).contains("\"conditions\":\",2,5,7,18,20,21\""));
    }

    /** Hands the caller the result that the finished screen set, as the system does. */
    static void answer(Activity caller, Activity finished) {
        // The finished screen's own starting intent is passed as the request so the shadow can
        // match it to the request the caller started for a result.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The profile screen as 我的 opens it for buyer 2 (阿琳), with the given sex and conditions. */
    static EditActivity edit(String sex, String conditions) {
        // Builds the extras that 我的 passes to EditActivity as key and value pairs: buyer id 2,
        // fixed name, birthday and one year of care. Only the sex and conditions vary.
        Bundle profile = new Bundle();
        String[] extras = {"userId", "2", "name", "阿琳", "birthday", "1995-10-21", "sexget", sex, "upkeepyear", "1", "conditions", conditions};
        for (int i = 0; i < extras.length; i += 2) {
            profile.putString(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(EditActivity.class, new Intent().putExtras(profile)).setup().get();
    }

    static void save(EditActivity edit) {
        edit.findViewById(R.id.text_saveInfo).performClick();
        // A save only counts as done once the 资料保存成功 dialog has appeared and been confirmed.
        answerDialog("资料保存成功", BUTTON_POSITIVE);
    }

    static <T extends Activity> T conditions(Class<T> screen, String conditions) {
        // Opens a body or skin screen on its own, seeded only with the raw conditions string, so
        // tick parsing can be checked without going through EditActivity.
        return Robolectric.buildActivity(screen, new Intent().putExtra("conditions", conditions)).setup().get();
    }

    /** The numbers of the ticked boxes named prefix1 … prefixN. */
    static String ticked(Activity screen, String prefix, int count) {
        List<Integer> ticked = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Ids are looked up by name at run time, so prefix "check_box_" with count 20 checks
            // check_box_1 to check_box_20. The result is printed as a list such as "[1, 20]".
            if (((CompoundButton) screen.findViewById(screen.getResources().getIdentifier(prefix + i, "id", screen.getPackageName()))).isChecked()) {
                ticked.add(i);
            }
        }
        return ticked.toString();
    }
}
