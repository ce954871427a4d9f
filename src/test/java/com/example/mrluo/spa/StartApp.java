/*
 * Runs the app from launch to the home screen, each step waiting on the one before: the guide is
 * followed from what LaunchTest.launch() starts, home is followed from the guide, and texts are
 * read only after some RecyclerView on home shows rows, so the printout and picture hold loaded
 * data. Texts are gathered by walking the view tree and ordered by screen position, and the
 * picture comes from drawing the decor view into a bitmap, which NATIVE graphics mode renders for
 * real.
 */
package com.example.mrluo.spa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mrluo.spa.views.GuideActivity;
import com.example.mrluo.spa.views.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The start (README, "Run the app"): launches the app as a person does on a new phone, allowing
 * location, follows it past the splash and the guide to the home screen, prints that screen's
 * texts top to bottom and saves its screenshot as target/start.png. Runs only when named.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        // Granted before launch because the location client reports positions only while
        // ACCESS_COARSE_LOCATION is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GuideActivity guide = follow(LaunchTest.launch(), GuideActivity.class);
        // Swipes until the guide has started its next activity, at most 10 times so a guide that
        // never leaves ends the loop instead of hanging.
        for (int page = 0; page < 10 && shadowOf(guide).peekNextStartedActivity() == null; page++) {
            LaunchTest.swipeLeft(guide.findViewById(R.id.banner_guide));
        }
        MainActivity home = follow(guide, MainActivity.class);
        View screen = home.getWindow().getDecorView();
        waitFor("the home's lists", () -> listsShown(screen));

        List<TextView> texts = new ArrayList<>();
        collectTexts(screen, texts);
        // Sorts by y and then by x, so the texts print top to bottom and, on one line, left to
        // right.
        texts.sort(Comparator.comparingInt((TextView text) -> onScreen(text)[1]).thenComparingInt(text -> onScreen(text)[0]));
        System.out.println("\n" + home.getClass().getSimpleName() + " (application " + home.getApplication().getClass().getSimpleName() + ") shows:");
        for (TextView text : texts) {
            // An empty text falls back to the hint, so a blank input still prints its prompt;
            // views with neither are skipped.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it throws
        // FileNotFoundException when no target directory exists there.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png\n");
    }

    private static int[] onScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    private static boolean listsShown(View view) {
        // isShown also requires every ancestor to be visible, so a list on a hidden page does not
        // count; one list with a row is enough.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (listsShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectTexts(View view, List<TextView> texts) {
        // getGlobalVisibleRect is false when no part of the view is visible on screen, so hidden
        // or clipped-away texts are left out.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
