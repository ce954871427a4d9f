/*
 * Checks the seller's screens against the test server, signed in as the seed seller of shop 1.
 * sellerHomeController signs in, stores the shop id and builds the seller's home; tab, tabs and
 * openTab then read the four order tabs' names and badge counts and open a tab's list once it has
 * the expected rows. Tests act on order rows found by their booking time, wait for toasts and for
 * the whole badge string to settle, and often confirm through call that the server changed too.
 * Some first change orders as the buyer through call, and some end by checking the buyer's side of
 * the same orders.
 */
package com.example.mrluo.spa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.example.mrluo.spa.views.CommentBackActivity;
import com.example.mrluo.spa.views.ConsumptionRecordActivity;
import com.example.mrluo.spa.views.GetMoneyRecordActivity;
import com.example.mrluo.spa.views.LoginActivity;
import com.example.mrluo.spa.views.MainActivity;
import com.example.mrluo.spa.views.SellGoodsListActivity;
import com.example.mrluo.spa.views.SellerConsumptionRecordActivity;
import com.example.mrluo.spa.views.SellerMainActivity;
import com.example.mrluo.spa.views.SellerOrderDetailActivity;
import com.example.mrluo.spa.views.ServiceRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The seller's jobs: orders, replies, money and signing out, as the seed seller (shop 1). */
@Config(qualifiers = "h3000dp")
public class SellerJobsTest extends AppTest {

    /** Signs the seed seller in as LoginActivity leaves it (token and shop id) and opens the seller's home. */
    private static SellerMainActivity sellerHome() {
        // For tests that need only the activity; tests that must pause or destroy the home keep
        // the controller instead.
        return sellerHomeController().get();
    }

    private static ActivityController<SellerMainActivity> sellerHomeController() {
        signIn(SELLER);
        // The shop id goes under preferences shopId, key id, value 1, before the activity is
        // built, so the home's first loads already find it.
        RuntimeEnvironment.getApplication().getSharedPreferences("shopId", Context.MODE_PRIVATE)
                .edit().putString("id", "1").commit();
        ActivityController<SellerMainActivity> controller = Robolectric.buildActivity(SellerMainActivity.class).setup();
        // Waits on the last of the four tabs until its custom view is set, after which tabs can
        // read all four.
        waitFor("the tab counts", () -> tab(controller.get(), 3).getCustomView() != null);
        return controller;
    }

    private static TabLayout.Tab tab(Activity activity, int i) {
        // The seller's home and the buyer's ServiceRecordActivity both use this tab layout id, so
        // tab and the helpers built on it work on either screen.
        return ((TabLayout) activity.findViewById(R.id.tab_service_record)).getTabAt(i);
    }

    /** The order tabs as shown: each name followed by its count when the badge shows. */
    private static String tabs(Activity activity) {
        // Joins the four tabs with spaces, each name followed by its count only while the badge is
        // visible; a hidden badge leaves the bare name, as in 待接单 服务中3.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            View tab = tab(activity, i).getCustomView();
            TextView number = tab.findViewById(R.id.notify_status_tab_num);
            text.append(i == 0 ? "" : " ").append(((TextView) tab.findViewById(R.id.notify_status_tab_name)).getText())
                    .append(number.getVisibility() == View.VISIBLE ? number.getText() : "");
        }
        return text.toString();
    }

    private static void waitForTabs(Activity activity, String expected) {
        // Polls the whole badge string, since one action can change several counts at once.
        waitFor("tabs " + expected, () -> tabs(activity).equals(expected));
    }

    /** Taps order tab i and returns its list once its reload has answered with this many rows. */
    private static RecyclerView openTab(Activity activity, int i, int rows) {
        ((View) tab(activity, i).getCustomView().getParent()).performClick();
        // The tab is tapped through its own view, the custom view's parent, as a user would; its
        // list is looked up only after waitForLoading returns.
        waitForLoading(activity);
        ViewPager pager = activity.findViewById(R.id.viewPager_service);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.recycler_service_record);
        // getChildCount counts only laid-out rows, so the expected counts hold while the whole
        // list fits on screen, as the class's tall screen allows; a wrong count times out naming
        // the tab.
        waitFor(rows + " rows in tab " + i, () -> list.getChildCount() == rows);
        return list;
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so a later toast hides an earlier one.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The seed seller has 1 waiting, 2 serving, 1 awaiting reply and 5 done orders; the account
     * tab shows shop name, picture, balance and the newest payment waiting to be confirmed.
     */
    @Test
    public void sellerHomeShowsOrderTabsAndAccount() {
        SellerMainActivity home = sellerHome();
        assertEquals("订单", text(home, R.id.tab_first));
        assertEquals("待接单1 服务中2 待回复1 已完成5", tabs(home));
        assertTrue(shows(openTab(home, 0, 1), "2024-05-20 14:00"));

        home.findViewById(R.id.tab_second).performClick();
        waitFor("the seller's account", () -> shows(home.findViewById(R.id.seller_name), "静心SPA养生馆"));
        waitFor("the seller's picture", () -> ((ImageView) home.findViewById(R.id.seller_head_img)).getDrawable() instanceof GlideDrawable);
        assertEquals("1280.0¥", text(home, R.id.have_money));
        waitFor("the newest payment", () -> shows(home.findViewById(R.id.ll_sure_money), "你有198.00元进账！"));
        assertEquals("198.00", text(home, R.id.text_money_out));
    }

    @Test
    public void leavingWhileTheCountsReload() {
        // The controller is kept so the home can be paused, stopped and destroyed while the
        // recount is still out.
        ActivityController<SellerMainActivity> controller = sellerHomeController();
        SellerMainActivity home = controller.get();
        waitFor("the seller's picture", () -> ((ImageView) home.findViewById(R.id.seller_head_img)).getDrawable() instanceof GlideDrawable);
        // An order page tells the order tabs to count again, as after accepting an order.
        home.sendBroadcast(new Intent("lengthDfw"));
        shadowOf(Looper.getMainLooper()).idle();
        // The home is torn down right after the recount begins, so the server's answers come back
        // after destroy.
        controller.pause().stop().destroy();
        long answered = System.currentTimeMillis() + 2000;
        // Waits two seconds of wall-clock time through waitFor, giving the late answers time to
        // reach the destroyed home; the test only needs nothing to throw.
        waitFor("the answers", () -> System.currentTimeMillis() > answered);
    }

    @Test
    public void acceptingRefusingAndEndingMoveOrdersOn() {
        String buyer = signIn(BUYER);
        // The buyer books goods 9003 at shop 1 and pays it, adding a second waiting order, so
        // waiting reads 2.
        String orderno = call("POST", "app/user/postorder?token=" + buyer + "&pid=9003&shopid=1&number=1&time=2024-06-01%2010:00");
        call("POST", "app/user/updateorder1?orderno=" + orderno + "&status=1");
        SellerMainActivity home = sellerHome();
        assertEquals("待接单2 服务中2 待回复1 已完成5", tabs(home));

        RecyclerView waiting = openTab(home, 0, 2);
        row(waiting, "2024-05-20 14:00").findViewById(R.id.tv_now_service).performClick();
        waitForToast("接单成功");
        // Accepting moves one order from waiting to serving: 2 and 2 become 1 and 3.
        waitForTabs(home, "待接单1 服务中3 待回复1 已完成5");
        row(waiting, "2024-06-01 10:00").findViewById(R.id.tv_refuse_service).performClick();
        waitForToast("已拒绝接单");
        // Refusing empties waiting, whose badge then hides, and adds the refused order to done, 5
        // to 6.
        waitForTabs(home, "待接单 服务中3 待回复1 已完成6");
        // The open waiting list reloads as well, down to no rows.
        assertEquals(0, waiting.getChildCount());

        RecyclerView serving = openTab(home, 1, 3);
        assertTrue(shows(row(serving, "2024-05-20 14:00"), "已接单"));
        row(serving, "2024-05-08 10:00").findViewById(R.id.tv_end_service).performClick();
        waitForToast("服务已结束");
        // Ending the order booked in May moves it to done: serving 3 to 2, done 6 to 7.
        waitForTabs(home, "待接单 服务中2 待回复1 已完成7");
        RecyclerView done = openTab(home, 3, 7);
        assertTrue(shows(row(done, "2024-05-08 10:00"), "已完成"));
        assertTrue(shows(row(done, "2024-06-01 10:00"), "已拒绝"));

        // The same orders seen from the buyer's ServiceRecordActivity: the accepted one shows as
        // accepted, the refused one as refused by the shop, and the ended one offers rating.
        ServiceRecordActivity records = Robolectric.buildActivity(ServiceRecordActivity.class).setup().get();
        waitFor("the buyer's tab counts", () -> tab(records, 3).getCustomView() != null);
        assertTrue(shows(row(openTab(records, 0, 2), "2024-05-20 14:00"), "已接单"));
        RecyclerView buyerDone = openTab(records, 3, 7);
        assertTrue(shows(row(buyerDone, "2024-06-01 10:00"), "商家已拒绝"));
        assertTrue(shows(row(buyerDone, "2024-05-08 10:00"), "立即评价"));
    }

    @Test
    public void eachTabShowsItsOrdersAnewWhenShownAgain() {
        SellerMainActivity home = sellerHome();
        openTab(home, 1, 2);
        openTab(home, 3, 5);
        row(openTab(home, 0, 1), "2024-05-20 14:00").findViewById(R.id.tv_now_service).performClick();
        waitForTabs(home, "待接单 服务中3 待回复1 已完成5");
        row(openTab(home, 1, 3), "2024-05-08 10:00").findViewById(R.id.tv_end_service).performClick();
        waitForTabs(home, "待接单 服务中2 待回复1 已完成6");
        row(openTab(home, 3, 6), "2024-05-08 10:00").findViewById(R.id.tv_refuse_service).performClick();
        // Deleting from the done tab asks first; the positive button confirms it and done drops
        // from 6 to 5.
        answerDialog("删除订单", DialogInterface.BUTTON_POSITIVE);
        waitForTabs(home, "待接单 服务中2 待回复1 已完成5");
    }

    /**
     * The reply goes through the reply screen, updates the seller's tabs and then shows under the
     * rating on the buyer's view of the shop.
     */
    @Test
    public void replyingToARatingStoresItForTheBuyer() {
        SellerMainActivity home = sellerHome();
        // Tab 2 holds the single order awaiting a reply; tapping its row opens the reply screen.
        openTab(home, 2, 1).getChildAt(0).performClick();
        CommentBackActivity reply = follow(home, CommentBackActivity.class);
        waitFor("the order", () -> shows(reply.findViewById(R.id.text_orderno), "202404101200000005"));
        assertEquals("小美 ¥198.0 2024-04-12 13:00 共1人 ¥198.0", text(reply, R.id.text_name) + " " + text(reply, R.id.price) + " "
                + text(reply, R.id.text_time) + " " + text(reply, R.id.text_number) + " " + text(reply, R.id.text_zcose));
        waitFor("the rating", () -> shows(reply.findViewById(R.id.text_comment), "手法很专业，肩颈轻松多了。"));
        assertEquals("小美 2024-04-12 15:10:00", text(reply, R.id.text_user_name) + " " + text(reply, R.id.text_comment_time));

        reply.findViewById(R.id.text_comment_back).performClick();
        // An empty reply only shows a toast and leaves the screen as it is.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.edit_message)).setText("感谢好评，欢迎再来！");
        reply.findViewById(R.id.text_comment_back).performClick();
        answerDialog("回复成功", DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog finishes the reply screen.
        assertTrue(reply.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so the result is
        // passed to the home here, which then recounts.
        shadowOf(home).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        // The reply empties 待回复 and moves the order to done, 5 to 6, where it is labelled 已回复.
        waitForTabs(home, "待接单1 服务中2 待回复 已完成6");
        assertTrue(shows(row(openTab(home, 3, 6), "2024-04-12 13:00"), "已回复"));

        // Switches to the buyer and opens shop 1's page from its extras to see the rating with the
        // reply under it.
        signIn(BUYER);
        Bundle shop = new Bundle();
        shop.putString("id", "1");
        shop.putString("shopTitle", "静心SPA养生馆");
        SellGoodsListActivity shopPage = Robolectric.buildActivity(SellGoodsListActivity.class, new Intent().putExtras(shop)).setup().get();
        ((TabLayout) shopPage.findViewById(R.id.tab_sell_goods)).getTabAt(1).select();
        ViewPager pager = shopPage.findViewById(R.id.viewPager_sell_goods);
        // The same lookup as page in the shop tests: page 1's fragment and its recycler_goods.
        RecyclerView ratings = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recycler_goods);
        waitFor("the buyer's ratings", () -> ratings.getChildCount() == 3);
        assertTrue(shows(row(ratings, "手法很专业，肩颈轻松多了。"), "感谢好评，欢迎再来！"));
    }

    /**
     * The seller's stored preferences are cleared while the reply screen is open, so the reply is
     * sent with no seller token; the screen must still be open after a second of idling.
     */
    @Test
    public void replyingAfterTheSellerTokenIsGoneLeavesTheScreenOpen() {
        SellerMainActivity home = sellerHome();
        openTab(home, 2, 1).getChildAt(0).performClick();
        CommentBackActivity reply = follow(home, CommentBackActivity.class);
        // sellerInfoSp is also where sellerToken is kept, the key sign-out empties in
        // callingSupportAndSigningOut.
        RuntimeEnvironment.getApplication().getSharedPreferences("sellerInfoSp", Context.MODE_PRIVATE).edit().clear().commit();
        ((EditText) reply.findViewById(R.id.edit_message)).setText("感谢好评，欢迎再来！");
        reply.findViewById(R.id.text_comment_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(reply.isFinishing());
    }

    /**
     * Deleting a done order removes it from the list, lowers done from 5 to 4 and drops it from
     * the server's list of shop 1's status 4 orders.
     */
    @Test
    public void deletingAnOrderTakesItOffTheSellersList() {
        SellerMainActivity home = sellerHome();
        RecyclerView done = openTab(home, 3, 5);
        row(done, "2024-04-25 16:00").findViewById(R.id.tv_refuse_service).performClick();
        answerDialog("删除订单", DialogInterface.BUTTON_POSITIVE);
        waitForToast("订单删除成功");
        waitForTabs(home, "待接单1 服务中2 待回复1 已完成4");
        waitFor("four rows", () -> done.getChildCount() == 4);
        // A fresh seller sign-in supplies the token for the server query.
        assertFalse(call("GET", "app/user/getorderByshopid?token=" + signIn(SELLER) + "&shopid=1&status=4").contains("202404201600000004"));
    }

    /**
     * The waiting order's detail shows shop, goods, price, head count and total, booking and order
     * times, and the buyer's name and phone, with the seller's section visible.
     */
    @Test
    public void tappingAnOrderShowsItsDetail() {
        SellerMainActivity home = sellerHome();
        openTab(home, 0, 1).getChildAt(0).performClick();
        SellerOrderDetailActivity detail = follow(home, SellerOrderDetailActivity.class);
        waitFor("the order", () -> shows(detail.findViewById(R.id.orderId_text), "202405011000000001"));
        assertEquals("静心SPA养生馆 肩颈舒缓推拿60分钟 ¥198.0 共1人 ¥198.0", text(detail, R.id.shop_name) + " " + text(detail, R.id.product_name)
                + " " + text(detail, R.id.price) + " " + text(detail, R.id.sum_text) + " " + text(detail, R.id.zcose_text));
        assertEquals("2024-05-20 14:00 2024-05-01 10:00:00", text(detail, R.id.date_text) + " " + text(detail, R.id.appointment_time_text));
        assertEquals("小美 13800000001", text(detail, R.id.name_text) + " " + text(detail, R.id.phone_text));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_seller_order_detail).getVisibility());
    }

    /**
     * Confirming the newest payment hides its panel and records it on the server; the payment and
     * takings screens then list the rows the server holds.
     */
    @Test
    public void confirmingAndListingTheMoney() {
        SellerMainActivity home = sellerHome();
        home.findViewById(R.id.tab_second).performClick();
        waitFor("the newest payment", () -> shows(home.findViewById(R.id.ll_sure_money), "你有198.00元进账！"));
        home.findViewById(R.id.text_sure_money).performClick();
        waitForToast("确认到账成功");
        assertEquals(View.GONE, home.findViewById(R.id.ll_sure_money).getVisibility());
        String token = signIn(SELLER);
        // The server must now list deal record 3 with status 2 and the seller's money must read as
        // shown; both are matched as exact substrings, field order included.
        assertTrue(call("GET", "app/user/getdealrecordlist?token=" + token + "&page=1&rows=1").contains("\"id\":3,\"phone\":\"13800000001\",\"cost\":\"198.00\",\"time\":\"2024-05-03 09:15:00\",\"status\":2"));
        assertTrue(call("GET", "app/user/getuser?token=" + token).contains("\"money\":147800"));

        home.findViewById(R.id.rl_money_out).performClick();
        SellerConsumptionRecordActivity payments = follow(home, SellerConsumptionRecordActivity.class);
        RecyclerView paymentList = payments.findViewById(R.id.recycler_seller_consumption);
        // Three incoming payments and four takings are the seed rows.
        waitFor("the incoming payments", () -> paymentList.getChildCount() == 3);
        assertTrue(shows(row(paymentList, "2024-05-02 11:30:00"), "598.00"));

        home.findViewById(R.id.tv_get_record).performClick();
        ConsumptionRecordActivity takings = follow(home, ConsumptionRecordActivity.class);
        assertEquals("收款记录", text(takings, R.id.title_all));
        RecyclerView takingList = takings.findViewById(R.id.recycler_consumption);
        waitFor("the takings", () -> takingList.getChildCount() == 4);
        assertTrue(shows(row(takingList, "2024-04-20 16:00:00"), "299.00"));

        // GetMoneyRecordActivity is built directly and only its title is checked.
        GetMoneyRecordActivity record = Robolectric.buildActivity(GetMoneyRecordActivity.class).setup().get();
        assertEquals("收款记录", text(record, R.id.title_all));
    }

    /**
     * Tapping support with CALL_PHONE granted must start an ACTION_CALL intent for the support
     * number; signing out clears sellerToken, finishes the home and opens login, from where the
     * buyer signs in to the buyer's home.
     */
    @Test
    public void callingSupportAndSigningOut() {
        SellerMainActivity home = sellerHome();
        home.findViewById(R.id.tab_second).performClick();
        // The permission is granted before the tap so the tap starts the call straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.rl_seller_asker).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:4008008888", dial.getAction() + " " + dial.getDataString());

        home.findViewById(R.id.rl_cancel).performClick();
        answerDialog("确定退出", DialogInterface.BUTTON_POSITIVE);
        // An empty sellerToken means sign-out cleared it; getString's default is also empty, so a
        // removed key passes too.
        assertEquals("", home.getSharedPreferences("sellerInfoSp", Context.MODE_PRIVATE).getString("sellerToken", ""));
        assertTrue(home.isFinishing());
        LoginActivity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_account)).setText(BUYER);
        ((EditText) login.findViewById(R.id.edit_password)).setText(PASSWORD);
        login.findViewById(R.id.text_login).performClick();
        answerDialog("登录成功", DialogInterface.BUTTON_POSITIVE);
        // Signing in as the buyer must lead to the buyer's home, not the seller's.
        MainActivity buyerHome = follow(login, MainActivity.class);
        assertEquals("首页", text(buyerHome, R.id.tab_first));
    }

    /** The status label and the shown buttons of an order row. */
    private static String state(View row) {
        // The label and a colon, then each visible button's text in the order refuse, end, accept,
        // each after a space; a row with no visible button gives only the label and colon, as in
        // 已接单:.
        StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.notify_class)).getText() + ":");
        for (int id : new int[]{R.id.tv_refuse_service, R.id.tv_end_service, R.id.tv_now_service}) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                text.append(' ').append(((TextView) row.findViewById(id)).getText());
            }
        }
        return text.toString();
    }

    /**
     * Every seeded status is checked for its label and the buttons it shows, and one serving order
     * for its per-head price, head count and total.
     */
    @Test
    public void eachStatusShowsItsLabelButtonsAndAmounts() {
        SellerMainActivity home = sellerHome();
        assertEquals("待接单: 拒绝接单 立即接单", state(row(openTab(home, 0, 1), "2024-05-20 14:00")));
        RecyclerView serving = openTab(home, 1, 2);
        View twoPeople = row(serving, "2024-05-21 15:30");
        assertEquals("已接单:", state(twoPeople));
        // Two people at ￥299.0 each give the total ￥598.0.
        assertEquals("￥299.0 共2人 ￥598.0", ((TextView) twoPeople.findViewById(R.id.price_service_record)).getText() + " "
                + ((TextView) twoPeople.findViewById(R.id.num_text)).getText() + " " + ((TextView) twoPeople.findViewById(R.id.zcose_text)).getText());
        assertEquals("服务中: 结束服务", state(row(serving, "2024-05-08 10:00")));
        assertEquals("待回复: 删除订单 立即回复", state(row(openTab(home, 2, 1), "2024-04-12 13:00")));
        RecyclerView done = openTab(home, 3, 5);
        assertEquals("已完成: 删除订单", state(row(done, "2024-04-25 16:00")));
        assertEquals("已回复: 删除订单", state(row(done, "2024-04-03 15:00")));
        assertEquals("用户已取消: 删除订单", state(row(done, "2024-03-18 09:00")));
        assertEquals("已拒绝: 删除订单", state(row(done, "2024-03-12 19:30")));
    }

    /**
     * Fills the waiting and done tabs past 99 to check a count of 99 is shown as is, one above 99
     * as 99+, and zero as a hidden badge.
     */
    @Test
    public void tabBadgesHideZeroAndShow99PlusAbove99() {
        String buyer = signIn(BUYER);
        // Each of the 193 orders is booked and paid so it waits; the first 95, addressed as ids 12
        // to 106 (11 + i), are then set to status 9.
        for (int i = 1; i <= 193; i++) {
            String orderno = call("POST", "app/user/postorder?token=" + buyer + "&pid=9001&shopid=1&number=1&time=2024-07-01%2010:00");
            call("POST", "app/user/updateorder1?orderno=" + orderno + "&status=1");
            if (i <= 95) {
                call("POST", "app/user/updateorder?orderid=" + (11 + i) + "&status=9");
            }
        }
        // Deleting order 5 empties the 待回复 tab, whose badge then hides.
        call("POST", "app/user/deleteshoporder?orderid=5");
        // 193 - 95 = 98 new waiting orders plus the seed one make 99, shown as is; the 95 moved
        // orders on top of the 5 seed done orders make 100, shown as 99+.
        assertEquals("待接单99 服务中2 待回复 已完成99+", tabs(sellerHome()));
    }

    @Test
    public void acceptingAnOrderTheBuyerCancelledShowsTheServerError() {
        SellerMainActivity home = sellerHome();
        RecyclerView waiting = openTab(home, 0, 1);
        call("POST", "app/user/cancelOrder?token=" + signIn(BUYER) + "&orderid=1");
        waiting.getChildAt(0).findViewById(R.id.tv_now_service).performClick();
        waitForToast("服务器错误，请稍后再试");
        assertEquals(1, waiting.getChildCount());
        assertEquals("待接单1 服务中2 待回复1 已完成5", tabs(home));
    }
}
