package com.example.mrluo.spa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import spaserver.SpaServer;

/**
 * Runs the app under Robolectric against the server replacement, from the seed state each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String BUYER = "13800000001";
    public static final String SELLER = "13900000001";
    public static final String PASSWORD = "123456";

    static {
        SpaServer.start();
    }

    @Before
    public void resetServer() {
        SpaServer.reset();
    }

    /** Glide is one instance per JVM: a load that a finished test left unanswered would hold later loads of the same picture. */
    @Before
    public void freshGlide() {
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    /** Lets the main thread run, with time passing, until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits, as a person does before tapping, until no 加载中 dialog of the activity's pages shows. */
    public static void waitForLoading(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the page to load", () -> ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog
                && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity));
    }

    /** The intent that the activity started last, or null; each is handed out once. */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The intent that the activity started last, which must start the expected activity. */
    public static Intent assertStarted(Activity from, Class<? extends Activity> expected) {
        Intent intent = started(from);
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Creates, starts and resumes the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, assertStarted(from, expected)).setup().get();
    }

    /** Calls the server as the app does and returns the body. */
    public static String call(String method, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("spa.server") + path).openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs in on the server and stores the token where the app keeps it, as LoginActivity does. */
    public static String signIn(String phone) {
        String token = call("POST", "app/user/login?phone=" + phone + "&password=" + PASSWORD).replaceAll(".*\"token\":\"([^\"]*)\".*", "$1");
        boolean seller = phone.startsWith("139");
        RuntimeEnvironment.getApplication().getSharedPreferences(seller ? "sellerInfoSp" : "userInfoSp", Context.MODE_PRIVATE)
                .edit().putString(seller ? "sellerToken" : "userToken", token).commit();
        return token;
    }

    /** Whether a shown view under root has this text. */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of the view with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The first view under root, depth first, that is wanted, or null. */
    public static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view under root, shown or not, with this text, or null. */
    public static View find(View root, String text) {
        return find(root, view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text));
    }

    /** The shown row of the list that shows this text (an appointment time identifies an order), or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the alert dialog with this message and taps its button (DialogInterface.BUTTON_…). */
    public static void answerDialog(String message, int button) {
        waitFor("a dialog saying " + message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().findViewById(android.R.id.message), message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
