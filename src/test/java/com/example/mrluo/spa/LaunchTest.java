/*
 * Starts the app from its splash screen and checks where each launch goes: to the guide on the
 * first run, to the buyer's home after that, and to the seller's home once a seller has signed in.
 * The splash is built with Robolectric, launch or the test waits until it has started its next
 * screen, and follow then opens that screen. The guide is driven by swipeLeft, which feeds touch
 * events and steps the pager's settling scroll. One test makes the test server unreachable to show
 * that the splash still moves on.
 */
package com.example.mrluo.spa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.mrluo.spa.views.GuideActivity;
import com.example.mrluo.spa.views.MainActivity;
import com.example.mrluo.spa.views.SellerMainActivity;
import com.example.mrluo.spa.views.StartPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import spaserver.SpaServer;

public class LaunchTest extends AppTest {

    /**
     * On the first run the splash shows a photo from the server, then starts the guide and
     * finishes itself; two swipes then carry the guide through its photos into the buyer's home.
     */
    @Test
    public void firstRunGuidesThroughTheServerPhotosToTheBuyerHome() {
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ImageView photo = splash.findViewById(R.id.img_guide);
        // A GlideBitmapDrawable shows the photo came through Glide rather than from the layout.
        waitFor("the guide photo on the splash", () -> photo.getDrawable() instanceof GlideBitmapDrawable);
        waitFor("the guide", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());

        GuideActivity guide = follow(splash, GuideActivity.class);
        ViewGroup banner = guide.findViewById(R.id.banner_guide);
        // The banner's first child is its pager; showsServerPhotos requires every page to hold a
        // loaded photo.
        waitFor("the guide photos", () -> showsServerPhotos((ViewGroup) banner.getChildAt(0)));
        swipeLeft(banner);
        // After one swipe the guide must still be showing, with nothing started yet.
        assertNull("the second photo shows", shadowOf(guide).peekNextStartedActivity());
        // The banner reports the pager's own positions: the guide leaves as the last photo comes.
        swipeLeft(banner);

        MainActivity home = follow(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        assertTrue(shows(home.findViewById(R.id.tab_first), "首页"));
    }

    @Test
    public void laterRunsOpenTheBuyerHomeOrTheSignedInSellersHome() {
        // Location was allowed on the first run, so the homes start no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The first launch in this test still counts as the first run and goes to the guide; only
        // the launches after it go to a home.
        follow(launch(), GuideActivity.class);

        MainActivity home = follow(launch(), MainActivity.class);
        assertTrue(shows(home.findViewById(R.id.tab_first), "首页"));

        // A signed-in seller changes where the next launch goes.
        signIn(SELLER);
        SellerMainActivity sellerHome = follow(launch(), SellerMainActivity.class);
        assertTrue(shows(sellerHome.findViewById(R.id.tab_first), "订单"));
    }

    @Test
    public void unreachableServerStillLeavesTheSplashForTheGuide() {
        StartPageActivity splash;
        // reachable(true) is restored in finally, so the server answers again even if the wait
        // fails.
        SpaServer.reachable(false);
        try {
            splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
            waitFor("the guide", () -> shadowOf(splash).peekNextStartedActivity() != null);
        } finally {
            SpaServer.reachable(true);
        }
        assertTrue(splash.isFinishing());
        // With the server down the splash photo never becomes a Glide drawable, yet the splash
        // still finishes and starts the guide.
        assertFalse(((ImageView) splash.findViewById(R.id.img_guide)).getDrawable() instanceof GlideBitmapDrawable);
        follow(splash, GuideActivity.class);
    }

    /** Starts the app and waits until the splash starts the next screen. */
    static StartPageActivity launch() {
        // peekNextStartedActivity leaves the started intent in place for follow to take.
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        waitFor("the screen after the splash", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /**
     * True only when the pager has at least one child and every child is an ImageView holding a
     * Glide drawable; an empty pager gives false, and a child that is not an ImageView throws.
     */
    private static boolean showsServerPhotos(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!(((ImageView) pager.getChildAt(i)).getDrawable() instanceof GlideBitmapDrawable)) {
                return false;
            }
        }
        return pager.getChildCount() > 0;
    }

    /** Drags a finger across the banner to the left, then lets its pager settle. */
    static void swipeLeft(ViewGroup banner) {
        long down = SystemClock.uptimeMillis();
        // Eleven events 10 ms apart: step 0 is the down, step 10 the up and the rest are moves; x
        // runs from 0.9 of the width down to 0.1 (0.9 - 0.08 × 10), so the finger crosses 80% of
        // the banner at mid height in 100 ms.
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            banner.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, action,
                    banner.getWidth() * (0.9f - 0.08f * step), banner.getHeight() / 2f, 0));
        }
        // Robolectric draws no frames, so the pager's settling scroll is stepped here frame by frame.
        View pager = banner.getChildAt(0);
        // Sixty frames of 16 ms give the settle about 960 ms; each frame advances the main
        // looper's clock and then calls computeScroll so the scroller's new position is applied.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }
}
