/*
 * Checks the buyer's home tab and the screens it opens: shop lists sorted three ways by location,
 * ads, categories, search, the map and dialling a shop. openHome grants location before the
 * activity is built, so no prompt appears. It returns once each of the three pager tabs shows five
 * rows. Lists are read through list, rows and names, which walk the RecyclerView's laid-out view
 * holders. The class's tall screen lets every row be laid out at once; one test overrides it with
 * a short screen to force a row to be reused. Tests that refuse location answer the system prompt
 * through answerPermissions instead.
 */
package com.example.mrluo.spa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.example.mrluo.spa.views.ActicleDetailActivity;
import com.example.mrluo.spa.views.AdvertiseActivity;
import com.example.mrluo.spa.views.ClassifyActivity;
import com.example.mrluo.spa.views.MainActivity;
import com.example.mrluo.spa.views.NavigationActivity;
import com.example.mrluo.spa.views.SearchActivity;
import com.example.mrluo.spa.views.SellGoodsListActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Buyer jobs on the home (首页): its lists, ads, categories, search, the map and calling a shop.
 * The screen is tall enough for every row to be laid out.
 */
@Config(qualifiers = "h1600dp")
public class BuyerHomeTest extends AppTest {
    /**
     * Fine location first, then coarse. The retry test expects the prompt to ask in the reverse
     * order.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Opens the home as a user who allowed location, once its three lists are filled. */
    static ActivityController<MainActivity> openHome() {
        // Granting before the build means the home never opens a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitForLists(home.get());
        return home;
    }

    static void waitForLists(final Activity activity) {
        // The pager must be visible and each tab must have five bound rows. list may return null
        // early on, and rows treats that as an empty list.
        waitFor("the three shop lists", () -> activity.findViewById(R.id.mViewPager).isShown()
                && rows(list(activity, 0)).size() == 5 && rows(list(activity, 1)).size() == 5 && rows(list(activity, 2)).size() == 5);
    }

    /** The shop list on tab 0 (距离), 1 (销量) or 2 (评价) of the home or a category. */
    static RecyclerView list(Activity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        // Returns null until the pager has an adapter and the tab's fragment has created its view,
        // so callers must allow a null list.
        if (pager.getAdapter() == null || ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView() == null) {
            return null;
        }
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_goods);
    }

    /** The rows a list shows, top to bottom. */
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        // Counts bound view holders from position 0 and stops at the first gap, so rows laid out
        // off screen are not counted. A null list or adapter gives an empty list.
        for (int i = 0; list != null && list.getAdapter() != null && list.findViewHolderForAdapterPosition(i) != null; i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            // Shop rows carry store_name; article rows in search results use title_article
            // instead.
            names.add(row.findViewById(R.id.store_name) != null ? text(row, R.id.store_name) : text(row, R.id.title_article));
        }
        return names;
    }

    /**
     * Answers the system's permission prompt that the activity opened last, as a person allowing
     * or refusing it would; returns the permissions asked for.
     */
    static List<String> answerPermissions(Activity activity, boolean allow) {
        // The prompt is taken as the next activity the screen started; if none was started, this
        // line throws.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every permission asked for gets the same answer.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // The grant is also recorded on the application, so later permission checks see it,
            // not only the result callback.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // The answer goes back as the prompt's result, with the names and results in the extras
        // that Android's permission request returns.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return Arrays.asList(names);
    }

    /** A loaded picture, not the placeholder; a square view gets it wrapped in Glide's SquaringDrawable. */
    static boolean showsPicture(ImageView image) {
        return image.getDrawable() instanceof GlideDrawable;
    }

    /**
     * Drags a pull-to-refresh frame down from its top and lets go, as a finger would. The header
     * moves back at once, as on a device with animations off: the looper's clock stands still
     * while the frame re-posts its scrolling.
     */
    static void pullToRefresh(PtrFrameLayout frame) {
        // Both close durations are zero, so the header closes without an animation that would need
        // the clock to move.
        frame.setDurationToClose(0);
        frame.setDurationToCloseHeader(0);
        long time = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f;
        // Presses at y = 10, then moves in 30-pixel steps to 900, which is thirty moves, each
        // timed y milliseconds after the press.
        frame.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            frame.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lets go at 900, one second after the press.
        frame.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, 900, 0));
    }

    /** On a short screen, scrolling hands the first shop's row to the last shop: it keeps no picture of the first. */
    @Test
    @Config(qualifiers = "h280dp")
    public void aRowScrolledIntoUseForAnotherShopDropsThePicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the first row's picture has loaded, so the comparison below starts from a
        // real picture and not the placeholder.
        waitFor("the first shop's picture", () -> list(main, 0) != null && !rows(list(main, 0)).isEmpty()
                && showsPicture((ImageView) rows(list(main, 0)).get(0).findViewById(R.id.shop_img)));
        RecyclerView shops = list(main, 0);
        View row = rows(shops).get(0);
        ImageView picture = row.findViewById(R.id.shop_img);
        Drawable firstShops = picture.getDrawable();
        // Scrolls 40 pixels at a time until the row is bound to a later position, or the list can
        // scroll no further. On the short screen, the first row leaves at the top and is reused at
        // the bottom.
        while (shops.getChildAdapterPosition(row) <= 0 && shops.canScrollVertically(1)) {
            shops.scrollBy(0, 40);
        }
        // The row now shows position 4, the fifth and last shop.
        assertEquals(4, shops.getChildAdapterPosition(row));
        // The reused row must no longer hold the first shop's drawable.
        assertNotSame(firstShops, picture.getDrawable());
    }

    @Test
    public void homeShowsCityCategoriesAdsAndNearbyShopsSortedThreeWays() {
        MainActivity main = openHome().get();

        assertEquals("上海市", ((TextView) main.findViewById(R.id.city_location)).getText().toString());
        int[] categoryPictures = {R.id.img_classify1, R.id.img_classify2, R.id.img_classify3, R.id.img_classify4};
        waitFor("the category pictures", () -> {
            for (int id : categoryPictures) {
                if (!showsPicture((ImageView) main.findViewById(id))) {
                    return false;
                }
            }
            return true;
        });
        for (String category : new String[]{"肩颈", "肝胆", "眼护", "面护"}) {
            assertTrue(category, shows(main.findViewById(R.id.appBar_layout_main), category));
        }
        // The banner's first child is the ViewPager that pages the ads.
        ViewPager ads = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_main)).getChildAt(0);
        waitFor("the ad pictures", () -> showsPicture((ImageView) ads.getChildAt(0)));

        TabLayout tabs = main.findViewById(R.id.mTablayout);
        assertEquals(Arrays.asList("距离", "销量", "评价"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        // The same five shops in three orders: by distance, by sales and by rating.
        assertEquals(Arrays.asList("静心SPA养生馆", "悦容美颜中心", "明眸护眼坊", "舒肝调理堂", "颈肩理疗工作室"), names(list(main, 0)));
        assertEquals(Arrays.asList("悦容美颜中心", "舒肝调理堂", "静心SPA养生馆", "颈肩理疗工作室", "明眸护眼坊"), names(list(main, 1)));
        assertEquals(Arrays.asList("明眸护眼坊", "静心SPA养生馆", "颈肩理疗工作室", "悦容美颜中心", "舒肝调理堂"), names(list(main, 2)));
        View nearest = rows(list(main, 0)).get(0);
        assertEquals("上海市黄浦区南京东路300号", text(nearest, R.id.addr_shop));
        assertEquals("021-63210001", text(nearest, R.id.shop_phone));
        // Below a kilometre the metres show as they are; from a kilometre up, kilometres with one decimal.
        assertEquals("362.0m", text(nearest, R.id.text_distance));
        // The second nearest shop is over a kilometre away, so its distance shows in kilometres.
        assertEquals("1.3km", text(rows(list(main, 0)).get(1), R.id.text_distance));
        int[] stars = {R.id.comment_gray_1, R.id.comment_gray_2, R.id.comment_gray_3, R.id.comment_gray_4, R.id.comment_gray_5};
        // Stars with index 0 to 3 must be pink and index 4 gray, so the nearest shop shows four of
        // five.
        for (int i = 0; i < stars.length; i++) {
            ImageView star = nearest.findViewById(stars[i]);
            assertEquals(i < 4 ? R.drawable.comment_pink : R.drawable.comment_gray, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        // The last of the five rows must also have its picture loaded.
        waitFor("the shop pictures", () -> showsPicture((ImageView) rows(list(main, 0)).get(4).findViewById(R.id.shop_img)));

        // The shown adapter is kept so that a new adapter instance after the pull proves the ads
        // loaded again.
        PagerAdapter shownAds = ads.getAdapter();
        pullToRefresh((PtrFrameLayout) main.findViewById(R.id.classicFrameLayout));
        waitFor("the ads to load again", () -> ads.getAdapter() != shownAds && showsPicture((ImageView) ads.getChildAt(0)));
    }

    @Test
    public void withoutLocationThePanelAsksAgainAndAllowingShowsTheLists() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Refusing location should bring up the toast and the permission panel instead of the
        // lists.
        answerPermissions(main, false);
        assertEquals("获取定位权限失败，请手动开启", ShadowToast.getTextOfLatestToast());
        View panel = main.findViewById(R.id.relative_permission);
        assertTrue(shows(panel, "定位失败，请允许定位权限"));
        assertFalse(main.findViewById(R.id.mViewPager).isShown());
        // After two seconds the city label must read 定位失败.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shows(main.findViewById(R.id.city_location), "定位失败"));

        main.findViewById(R.id.get_permission_agin).performClick();
        // The retry asks for coarse before fine. Allowing it must then fill the lists and hide the
        // panel.
        assertEquals(Arrays.asList(LOCATION[1], LOCATION[0]), answerPermissions(main, true));
        waitForLists(main);
        assertFalse(panel.isShown());
    }

    @Test
    public void leavingTheHomeStopsLocationAndComingBackShowsThePositionAgain() {
        ActivityController<MainActivity> home = openHome();
        home.pause().stop();
        // A location client still running would save its position again every second.
        SharedPreferences location = RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE);
        // The preferences are cleared and three seconds pass. No latitude afterwards means no
        // location client wrote while the home was stopped.
        location.edit().clear().commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(location.contains("latitude"));
        home.restart().resume();
        // After restart and resume, the map's location layer is on again; its private field is
        // read by reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(((MapView) home.get().findViewById(R.id.map_view)).getMap(), "myLocationEnabled"));
        // The lists reload on resume; their answers must not reach the next test.
        waitForLoading(home.get());
    }

    @Test
    public void tappingAnAdOpensItsPage() {
        MainActivity main = openHome().get();
        ViewPager ads = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_main)).getChildAt(0);
        // Jumps to item 2 without a smooth scroll, so no animation has to settle.
        ads.setCurrentItem(2, false);
        for (int i = 0; i < ads.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen, so
            // only that page is clicked.
            if (ads.getChildAt(i).getLeft() == ads.getScrollX()) {
                ads.getChildAt(i).performClick();
            }
        }

        AdvertiseActivity ad = follow(main, AdvertiseActivity.class);
        String link = shadowOf((WebView) ad.findViewById(R.id.advertise_webView)).getLastLoadedUrl();
        assertEquals(System.getProperty("spa.server") + "h5/ad.html?id=2", link);
        // The server's page for that ad carries the ad's title.
        assertTrue(call("GET", "h5/ad.html?id=2").contains("夏日补水季"));
    }

    @Test
    public void tappingACategoryOpensItsShopsInThreeSortedTabs() {
        MainActivity main = openHome().get();
        // jianjing_classify is the 肩颈 category, as the title checked next shows.
        main.findViewById(R.id.jianjing_classify).performClick();

        ClassifyActivity category = follow(main, ClassifyActivity.class);
        assertEquals("肩颈", ((TextView) category.findViewById(R.id.title_all)).getText().toString());
        // Each of the category's three tabs must show its three shops before the orders are
        // compared.
        waitFor("the category's shops", () -> rows(list(category, 0)).size() == 3 && rows(list(category, 1)).size() == 3
                && rows(list(category, 2)).size() == 3);
        assertEquals(Arrays.asList("静心SPA养生馆", "舒肝调理堂", "颈肩理疗工作室"), names(list(category, 0)));
        assertEquals(Arrays.asList("舒肝调理堂", "静心SPA养生馆", "颈肩理疗工作室"), names(list(category, 1)));
        assertEquals(Arrays.asList("静心SPA养生馆", "颈肩理疗工作室", "舒肝调理堂"), names(list(category, 2)));
    }

    private SearchActivity search(MainActivity main, String word) {
        EditText field = main.findViewById(R.id.edit_search);
        // A touch-down on the search field, not a click, opens the search screen.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        SearchActivity search = follow(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.edit_search)).setText(word);
        return search;
    }

    @Test
    public void searchListsMatchingShopsThenArticlesAndOpensThem() {
        MainActivity main = openHome().get();
        SearchActivity search = search(main, "肩颈");
        RecyclerView results = search.findViewById(R.id.recycler_search);
        // Four rows: three matching shops followed by one article.
        waitFor("shops and articles", () -> names(results).size() == 4);
        assertEquals(Arrays.asList("静心SPA养生馆", "舒肝调理堂", "颈肩理疗工作室", "久坐族的肩颈放松法"), names(results));
        assertFalse(search.findViewById(R.id.text_nothing).isShown());

        // Row 1 is 舒肝调理堂, which must open its shop page with id "4".
        rows(results).get(1).performClick();
        SellGoodsListActivity shop = follow(search, SellGoodsListActivity.class);
        assertEquals("4", shop.getIntent().getStringExtra("id"));
        waitFor("the shop's goods", () -> shows(shop.findViewById(R.id.viewPager_sell_goods), "肝胆经络疏通"));

        // Row 3 is the article. Its Intent carries the id and the page address built from the
        // spa.server property.
        rows(results).get(3).performClick();
        Intent article = shadowOf(search).getNextStartedActivity();
        assertEquals(ActicleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("id"));
        assertEquals(System.getProperty("spa.server") + "h5/article.html?id=1", article.getStringExtra("artUrl"));
    }

    @Test
    public void aNewWordShowsOnlyItsOwnShops() {
        MainActivity main = openHome().get();
        SearchActivity search = search(main, "补水");
        RecyclerView results = search.findViewById(R.id.recycler_search);
        waitFor("the shop and article for 补水", () -> names(results).equals(Arrays.asList("悦容美颜中心", "夏季面部补水指南")));
        ((EditText) search.findViewById(R.id.edit_search)).setText("指南");
        waitFor("the article for 指南 alone", () -> names(results).equals(Arrays.asList("夏季面部补水指南")));
    }

    @Test
    public void withoutAPositionSearchingListsShopsAndArticles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With location refused, searching must still list the same shops and article.
        answerPermissions(main, false);
        SearchActivity search = search(main, "肩颈");
        RecyclerView results = search.findViewById(R.id.recycler_search);
        waitFor("shops and articles", () -> names(results).size() == 4);
        assertEquals(Arrays.asList("静心SPA养生馆", "舒肝调理堂", "颈肩理疗工作室", "久坐族的肩颈放松法"), names(results));
    }

    @Test
    public void searchShowsTenShopsWhenMoreMatch() {
        MainActivity main = openHome().get();
        SearchActivity search = search(main, "肩颈");
        RecyclerView results = search.findViewById(R.id.recycler_search);
        waitFor("shops and articles", () -> names(results).size() == 4);
        // The seed holds five shops: the three matches are repeated into eleven.
        List<Object> shops = ReflectionHelpers.getField(search, "shopList");
        while (shops.size() < 11) {
            shops.add(shops.get(0));
        }
        // notifyDataSetChanged makes the list rebind with the extended shop list.
        results.getAdapter().notifyDataSetChanged();
        // With eleven shops in the list, ten are shown, plus the article: 10 + 1 = 11 rows, so the
        // article sits at index 10.
        waitFor("ten shops and the article", () -> names(results).size() == 11);
        assertEquals("久坐族的肩颈放松法", names(results).get(10));
    }

    @Test
    public void tappingADistanceOpensTheMapCentredOnThatShop() {
        MainActivity main = openHome().get();
        // The second nearest shop's distance area is tapped, so the map must centre on that shop.
        rows(list(main, 0)).get(1).findViewById(R.id.rl_distance).performClick();

        NavigationActivity map = follow(main, NavigationActivity.class);
        assertEquals("导航", ((TextView) map.findViewById(R.id.title_all)).getText().toString());
        // The map's centre is read from a private field of the map by reflection.
        LatLng centre = ReflectionHelpers.getField(((MapView) map.findViewById(R.id.map_view)).getMap(), "center");
        assertEquals(31.2210, centre.latitude, 1e-9);
        assertEquals(121.4650, centre.longitude, 1e-9);
    }

    @Test
    public void tappingAPhoneAsksForTheCallPermissionThenDials() {
        MainActivity main = openHome().get();
        View phone = rows(list(main, 0)).get(0).findViewById(R.id.shop_phone);
        // openHome grants only location, so the first tap asks for CALL_PHONE.
        phone.performClick();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), answerPermissions(main, true));

        // With the permission granted, the second tap calls directly through ACTION_CALL rather
        // than opening a dial screen.
        phone.performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:021-63210001", dial.getDataString());
    }

    @Test
    public void anEmptyPhoneNumberIsNotDialled() {
        MainActivity main = openHome().get();
        // The call permission is granted so that only the empty number can stop the call.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // No seeded shop lacks a number: the nearest shop's is emptied as the server could send it.
        List<Object> shops = ReflectionHelpers.getField(((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.mViewPager)).getAdapter()).getItem(0), "shopGoodsList");
        // Only the first entry's number is emptied, and the tap below is on that entry's row.
        ReflectionHelpers.setField(shops.get(0), "shopPhone", "");
        rows(list(main, 0)).get(0).findViewById(R.id.shop_phone).performClick();

        assertEquals("号码不能为空！", ShadowToast.getTextOfLatestToast());
        // No call activity may be started for an empty number.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
