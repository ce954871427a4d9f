/*
 * Drives the buyer's service-record screen under Robolectric against the server queried through
 * call(), checking the four tabs' labels and counts, each status's row label and buttons, and the
 * actions that move orders between tabs: cancel, start, rate with photos and delete. Most tests
 * start from records(), then use page() to select a tab and get its list, row() to find an order
 * by its booked time, and tab() and shownText() to read what shows. Loads answer asynchronously,
 * so every screen check goes through waitFor. Several actions are also checked on the server
 * through listed() or call(). Results of child activities are handed back by hand with
 * receiveResult.
 */
package com.example.mrluo.spa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.input.InputManagerGlobal;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.InputEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mrluo.spa.views.CommentRightNowActivity;
import com.example.mrluo.spa.views.IndentDetailActivity;
import com.example.mrluo.spa.views.MainActivity;
import com.example.mrluo.spa.views.ServiceRecordActivity;
import com.example.mrluo.spa.views.UserOrderDetailActivity;
import com.example.mrluo.spa.views.WaitCommentActivity;
import com.example.mrluo.spa.views.WaitServiceIndentDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The 2000dp-tall screen lets each RecyclerView lay out all of a tab's rows as children, so
 * getChildCount and getChildAt see every row and not only those that fit a phone screen.
 */
@Config(qualifiers = "h2000dp", shadows = ServiceRecordTest.ShadowKeyInjection.class)
public class ServiceRecordTest extends AppTest {

    /**
     * The screens' back (Util.back) injects a back key through Instrumentation, which reaches
     * InputManagerGlobal; Robolectric has no input system behind it, so this hands the key to the
     * shown window on the main thread, as a device would.
     */
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class ShadowKeyInjection extends ShadowInputManagerGlobal {
        /**
         * The mode argument is ignored; the result is only whether the post was queued, because
         * the key reaches the window later, when the main looper runs, which is why the back tests
         * wait rather than assert at once.
         */
        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            return new Handler(Looper.getMainLooper()).post(() -> ShadowUiAutomation.injectInputEvent(event));
        }
    }

    /** The tab's label, with its count when one shows. */
    static String tab(ServiceRecordActivity records, int index) {
        // getTabAt assumes the index exists (0 to 3 here); a tab whose custom view is not yet
        // installed reads as "", which records() waits past.
        View tab = ((TabLayout) records.findViewById(R.id.tab_service_record)).getTabAt(index).getCustomView();
        if (tab == null) {
            return "";
        }
        // A hidden count drops out, so a tab with nothing in it reads as its bare label, e.g.
        // "待服务" once both waiting orders are cancelled, against "待服务 2" before.
        TextView count = tab.findViewById(R.id.notify_status_tab_num);
        return ((TextView) tab.findViewById(R.id.notify_status_tab_name)).getText()
                + (count.getVisibility() == View.VISIBLE ? " " + count.getText() : "");
    }

    /** Selects the tab as a tap does and returns its list once its reload has answered. */
    static RecyclerView page(ServiceRecordActivity records, int index) {
        ((TabLayout) records.findViewById(R.id.tab_service_record)).getTabAt(index).select();
        // The wait comes before the lookup so the list returned holds the answer of this
        // selection's reload.
        waitForLoading(records);
        // FragmentPagerAdapter tags each page it adds as "android:switcher:<pager id>:<position>",
        // so this finds the fragment of the given tab; a page the pager has not created gives null
        // and getView then throws.
        Fragment page = records.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_service + ":" + index);
        return page.getView().findViewById(R.id.recycler_service_record);
    }

    /** The view's text when it shows, else "". */
    static String shownText(View root, int id) {
        TextView view = root.findViewById(id);
        // Returning "" for a hidden view keeps each field's place in the space-joined strings the
        // tests compare, e.g. a serving row with three hidden buttons reads "服务中" followed by
        // three spaces.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Signs in and opens the screen directly, without the My screen.
     */
    static ServiceRecordActivity records() {
        signIn(BUYER);
        ServiceRecordActivity records = Robolectric.buildActivity(ServiceRecordActivity.class).setup().get();
        // Waits until the fourth tab carries its label; before its custom view exists tab()
        // returns "" for it.
        waitFor("the counts", () -> tab(records, 3).startsWith("已完成"));
        return records;
    }

    /** The server's list for the buyer's tab (1 to 4) when it holds the order booked for this time, else "". */
    static String listed(String token, int tab, String time) {
        String rows = call("GET", "app/user/getmyorderByphone?token=" + token + "&status=" + tab);
        // Only the booked time is matched, so the concatenation of several listed() calls equals
        // "" only when none of the lists holds any of those orders.
        return rows.contains("\"time\":\"" + time + "\"") ? rows : "";
    }

    /**
     * Goes in from the My screen's service-record entry; the expected counts 2, 1, 1 and 5 and the
     * rows are those of the buyer's orders the server holds when the test starts.
     */
    @Test
    public void recordsFromMyShowTheTabsWithTheirCountsAndRows() {
        MainActivity main = BookingPaymentTest.my();
        main.findViewById(R.id.img_my_server_record).performClick();
        ServiceRecordActivity records = follow(main, ServiceRecordActivity.class);
        // The fourth tab's count is waited for because counts arrive after the labels; the other
        // tabs are then read at once.
        waitFor("the counts", () -> tab(records, 3).equals("已完成 5"));
        assertEquals("待服务 2", tab(records, 0));
        assertEquals("服务中 1", tab(records, 1));
        assertEquals("待评价 1", tab(records, 2));
        RecyclerView waiting = page(records, 0);
        waitFor("the waiting rows", () -> row(waiting, "2024-05-21 15:30") != null);
        View accepted = row(waiting, "2024-05-21 15:30");
        assertEquals("静心SPA养生馆 玫瑰精油面部护理 ￥299.0 共2人 ￥598.0 已接单", shownText(accepted, R.id.text_shop_name) + " "
                + shownText(accepted, R.id.text_product_name) + " " + shownText(accepted, R.id.price_service_record) + " "
                + shownText(accepted, R.id.personal_num) + " " + shownText(accepted, R.id.text_price_all) + " " + shownText(accepted, R.id.notify_class));
    }

    @Test
    public void eachStatusShowsItsLabelAndButtons() {
        ServiceRecordActivity records = records();
        // The seeded number of rows per tab, in tab order; each wait below requires exactly that
        // many children.
        int[] sizes = {2, 1, 1, 5};
        List<String> shown = new ArrayList<>();
        for (int index = 0; index < sizes.length; index++) {
            RecyclerView list = page(records, index);
            int size = sizes[index];
            waitFor("the rows of tab " + index, () -> list.getChildCount() == size);
            for (int i = 0; i < size; i++) {
                View r = list.getChildAt(i);
                // Each line starts with the tab index and then the booked time, so after sorting
                // the lines group by tab and then by time regardless of the order the lists draw
                // them in.
                shown.add(index + " " + shownText(r, R.id.text_product_time) + " " + shownText(r, R.id.notify_class) + " " + shownText(r, R.id.tv_cancel_service)
                        + " " + shownText(r, R.id.tv_start_service) + " " + shownText(r, R.id.tv_delete_service));
            }
        }
        // Sorting makes the check independent of the order the server returns rows in; note the
        // order booked for 2024-04-25 16:00 shows on tab 2 as 待评价 and on tab 3 as 未评价.
        Collections.sort(shown);
        assertEquals(Arrays.asList(
                "0 2024-05-20 14:00 待接单 取消服务  ",     // status 1
                "0 2024-05-21 15:30 已接单 取消服务 开始服务 ", // 2
                "1 2024-05-08 10:00 服务中   ",               // 3
                "2 2024-04-25 16:00 待评价 立即评价  删除",     // 4
                "3 2024-03-12 19:30 商家已拒绝   删除",        // 9
                "3 2024-03-18 09:00 订单已取消   删除",        // 8
                "3 2024-04-03 15:00 已回复   删除",           // 6
                "3 2024-04-12 13:00 已评价   删除",           // 5
                "3 2024-04-25 16:00 未评价 立即评价  删除"),    // 4
                shown);
    }

    /**
     * The buyer starts with 2 waiting orders; 98 more, each set to status 1 through the server,
     * make 100, over 99, so the waiting tab must read "99+".
     */
    @Test
    public void countsOverNinetyNineShowAsNinetyNinePlus() {
        String token = signIn(BUYER);
        for (int i = 0; i < 98; i++) {
            String orderno = call("POST", "app/user/postorder?token=" + token + "&shopid=1&pid=9001&number=1&time=2030-06-01%2014:30");
            call("POST", "app/user/updateorder1?orderno=" + orderno + "&status=1");
        }
        // The orders are made before the screen opens, so its first count load already holds them.
        ServiceRecordActivity records = records();
        assertEquals("待服务 99+", tab(records, 0));
        // Only the waiting tab is touched; the serving count stays at 1.
        assertEquals("服务中 1", tab(records, 1));
    }

    @Test
    public void cancellingFromTheRowAndFromTheDetailTakesOrdersOutOfWaiting() {
        ServiceRecordActivity records = records();
        RecyclerView waiting = page(records, 0);
        waitFor("the waiting rows", () -> row(waiting, "2024-05-20 14:00") != null);
        row(waiting, "2024-05-20 14:00").findViewById(R.id.tv_cancel_service).performClick();
        // A confirmation dialog comes first, then the success dialog; each is answered with its
        // positive button.
        answerDialog("取消订单", DialogInterface.BUTTON_POSITIVE);
        answerDialog("订单取消成功", DialogInterface.BUTTON_POSITIVE);
        // Both the row and the count are awaited: 2 waiting orders minus 1 gives "待服务 1".
        waitFor("the row to leave", () -> row(waiting, "2024-05-20 14:00") == null && tab(records, 0).equals("待服务 1"));

        row(waiting, "2024-05-21 15:30").performClick();
        IndentDetailActivity detail = follow(records, IndentDetailActivity.class);
        waitFor("the order", () -> shows(detail.getWindow().getDecorView(), "202405021130000002"));
        // Cancelling on the detail finishes it; the list's own dialog only comes after its result
        // reaches the service-record screen.
        detail.findViewById(R.id.cancel_order).performClick();
        assertTrue(detail.isFinishing());
        // Robolectric does not return a finished activity's result to its caller by itself, so the
        // detail's result code and intent are delivered to the service-record screen here, matched
        // by the intent that started it.
        shadowOf(records).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        answerDialog("订单取消成功", DialogInterface.BUTTON_POSITIVE);
        // With no waiting order left the count hides and the tab reads only its label.
        waitFor("the row to leave", () -> waiting.getChildCount() == 0 && tab(records, 0).equals("待服务"));
        String token = signIn(BUYER);
        assertEquals("", listed(token, 1, "2024-05-20 14:00") + listed(token, 1, "2024-05-21 15:30"));
        // Status 8 is the one the finished tab shows as 订单已取消 in
        // eachStatusShowsItsLabelAndButtons.
        assertTrue(BookingPaymentTest.order(1).contains("\"status\":8") && BookingPaymentTest.order(2).contains("\"status\":8"));
    }

    @Test
    public void startingAnAcceptedOrderMovesItIntoService() {
        ServiceRecordActivity records = records();
        RecyclerView waiting = page(records, 0);
        waitFor("the waiting rows", () -> row(waiting, "2024-05-21 15:30") != null);
        row(waiting, "2024-05-21 15:30").findViewById(R.id.tv_start_service).performClick();
        // Starting moves one order: waiting goes from 2 to 1 and serving from 1 to 2.
        waitFor("the counts", () -> tab(records, 0).equals("待服务 1") && tab(records, 1).equals("服务中 2"));
        assertEquals("服务已开始", ShadowToast.getTextOfLatestToast());
        assertNull(row(waiting, "2024-05-21 15:30"));
        RecyclerView serving = page(records, 1);
        waitFor("the order in service", () -> row(serving, "2024-05-21 15:30") != null);
        assertEquals("服务中", shownText(row(serving, "2024-05-21 15:30"), R.id.notify_class));
    }

    /**
     * The serving list is loaded once before the start and must show the started order only after
     * its tab is selected again.
     */
    @Test
    public void aPageShowsItsOrdersAnewEachTimeItIsShown() {
        ServiceRecordActivity records = records();
        RecyclerView serving = page(records, 1);
        waitFor("the order in service", () -> row(serving, "2024-05-08 10:00") != null);
        RecyclerView waiting = page(records, 0);
        waitFor("the waiting rows", () -> row(waiting, "2024-05-21 15:30") != null);
        row(waiting, "2024-05-21 15:30").findViewById(R.id.tv_start_service).performClick();
        waitFor("the counts", () -> tab(records, 1).equals("服务中 2"));
        // The returned list is not needed: the wait below reads the list obtained earlier, so this
        // relies on tab 1's page keeping the same view after reselection.
        page(records, 1);
        waitFor("the started order in service", () -> row(serving, "2024-05-21 15:30") != null);
    }

    @Test
    public void ratingAFinishedOrderStoresItWithItsPhotos() throws IOException {
        ServiceRecordActivity records = records();
        RecyclerView toRate = page(records, 2);
        waitFor("the order to rate", () -> row(toRate, "2024-04-25 16:00") != null);
        row(toRate, "2024-04-25 16:00").performClick();
        CommentRightNowActivity rating = follow(records, CommentRightNowActivity.class);
        // On the first three rows the star view imge is tapped and on the last imgd, which the
        // server stores as 5, 5, 5 and 4 in stats1 to stats4.
        rating.findViewById(R.id.environment_star).findViewById(R.id.imge).performClick();
        rating.findViewById(R.id.major_star).findViewById(R.id.imge).performClick();
        rating.findViewById(R.id.attitude_star).findViewById(R.id.imge).performClick();
        rating.findViewById(R.id.tact_star).findViewById(R.id.imgd).performClick();
        ((EditText) rating.findViewById(R.id.comment_message)).setText("精油很香，下次再来");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real 40 by 30 PNG in the cache directory stands as the picked gallery image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] slots = {R.id.upload_img_1, R.id.upload_img_2};
        for (int i = 0; i < slots.length; i++) {
            // Each slot tap must start an activity for a result, or
            // getNextStartedActivityForResult gives null and the line throws; the answer is
            // RESULT_OK with the photo's file Uri, as a gallery gives.
            rating.findViewById(slots[i]).performClick();
            shadowOf(rating).receiveResult(shadowOf(rating).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(photo)));
            // Toasts count across the whole test, so the first upload waits for 1 toast and the
            // second for 2; an unrelated toast before them would break the count.
            int uploads = i + 1;
            waitFor("the upload", () -> ShadowToast.shownToastCount() == uploads);
            assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        }
        rating.findViewById(R.id.commit_comment).performClick();
        answerDialog("评价成功", DialogInterface.BUTTON_POSITIVE);
        assertTrue(rating.isFinishing());
        // As with the detail above, the rating's result is delivered by hand so the list reloads
        // and the rated order leaves the to-rate tab.
        shadowOf(records).receiveResult(rating.getIntent(), shadowOf(rating).getResultCode(), shadowOf(rating).getResultIntent());
        waitFor("the rated order to leave", () -> toRate.getChildCount() == 0 && tab(records, 2).equals("待评价"));

        // 5, 5, 5 and 4 stars average 4.75, sent as 5.
        String stored = "\"stars\":5,\"stats1\":5,\"stats2\":5,\"stats3\":5,\"stats4\":4,\"message\":\"精油很香，下次再来\",\"status\":0,"
                + "\"photolists\":\"upload/1_photo_";
        // An empty productid finds the rating under the shop; the product query below must also
        // show both photos, the regex requiring exactly two paths, upload/1_ then upload/2_,
        // comma-separated before the closing quote.
        assertTrue(call("GET", "app/user/getEvaluatelistByid?shopid=1&productid=").contains(stored));
        String productRatings = call("GET", "app/user/getEvaluatelistByid?shopid=1&productid=9002");
        // The message argument prints the whole answer when the check fails.
        assertTrue(productRatings, productRatings.contains(stored) && productRatings.matches(".*upload/1_[^,\"]*,upload/2_[^,\"]*\".*"));
    }

    @Test
    public void deletingFromToRateAndFinishedTakesTheRowsAway() {
        ServiceRecordActivity records = records();
        RecyclerView toRate = page(records, 2);
        waitFor("the order to rate", () -> row(toRate, "2024-04-25 16:00") != null);
        row(toRate, "2024-04-25 16:00").findViewById(R.id.tv_delete_service).performClick();
        waitFor("the row to leave", () -> toRate.getChildCount() == 0 && tab(records, 2).equals("待评价"));
        assertEquals("订单删除成功", ShadowToast.getTextOfLatestToast());

        RecyclerView finished = page(records, 3);
        waitFor("the finished rows", () -> row(finished, "2024-04-12 13:00") != null);
        row(finished, "2024-04-12 13:00").findViewById(R.id.tv_delete_service).performClick();
        // The finished tab drops from 5 to 3: one for the order deleted here and one for the
        // 2024-04-25 order deleted from the to-rate tab, which also showed on this tab.
        waitFor("the row to leave", () -> row(finished, "2024-04-12 13:00") == null && tab(records, 3).equals("已完成 3"));
        String token = signIn(BUYER);
        // Status 3 is the to-rate list and 4 the finished list, matching tabs 2 and 3.
        assertEquals("", listed(token, 3, "2024-04-25 16:00") + listed(token, 4, "2024-04-25 16:00") + listed(token, 4, "2024-04-12 13:00"));
    }

    @Test
    public void aFinishedOrderOpensItsDetail() {
        ServiceRecordActivity records = records();
        RecyclerView finished = page(records, 3);
        waitFor("the finished rows", () -> row(finished, "2024-04-12 13:00") != null);
        row(finished, "2024-04-12 13:00").performClick();
        UserOrderDetailActivity detail = follow(records, UserOrderDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        // Waiting on the order number makes sure the detail has loaded before its fields are read.
        waitFor("the order", () -> shows(screen, "202404101200000005"));
        assertEquals("静心SPA养生馆 肩颈舒缓推拿60分钟 ¥198.0 共1人 ¥198.0", shownText(screen, R.id.shop_name) + " " + shownText(screen, R.id.product_name)
                + " " + shownText(screen, R.id.price) + " " + shownText(screen, R.id.sum_text) + " " + shownText(screen, R.id.zcose_text));
        // Booked for 13:00; ordered at noon, which the server writes as 0:0:0 PM.
        assertEquals("2024-04-12 13:00 2024-04-10 12:00:00 小美 13800000001", shownText(screen, R.id.date_text) + " "
                + shownText(screen, R.id.appointment_time_text) + " " + shownText(screen, R.id.name_text) + " " + shownText(screen, R.id.phone_text));
    }

    @Test
    public void ratingFromTheWaitingScreenWithoutAnOrderOrSignInLeavesItOpen() {
        // Opened with no intent extras, so there is no order to rate.
        WaitCommentActivity comment = Robolectric.buildActivity(WaitCommentActivity.class).setup().get();
        comment.findViewById(R.id.comment_detail).performClick();
        CommentRightNowActivity rating = follow(comment, CommentRightNowActivity.class);
        rating.findViewById(R.id.commit_comment).performClick();
        // Advancing the main looper a second lets posted and delayed work run before checking that
        // nothing finished the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(rating.isFinishing());
    }

    @Test
    public void detailScreensNothingStartsOpenWithTheirTitleAndGoBack() {
        WaitCommentActivity comment = Robolectric.buildActivity(WaitCommentActivity.class).setup().get();
        assertEquals("订单详情", shownText(comment.getWindow().getDecorView(), R.id.title_all));
        // Back injects a key through ShadowKeyInjection, which is delivered only when the main
        // looper runs, so finishing is awaited rather than asserted.
        comment.findViewById(R.id.back).performClick();
        waitFor("back", comment::isFinishing);
        WaitServiceIndentDetailActivity service = Robolectric.buildActivity(WaitServiceIndentDetailActivity.class).setup().get();
        assertEquals("订单详情", shownText(service.getWindow().getDecorView(), R.id.title_all));
        service.findViewById(R.id.back).performClick();
        waitFor("back", service::isFinishing);
    }
}
