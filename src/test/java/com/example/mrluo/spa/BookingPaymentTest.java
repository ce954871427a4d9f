/*
 * Drives the buyer's booking and payment screens against the SpaServer replacement: booking from a
 * goods page or a shop page, the total for a price and a number of people, paying by balance,
 * Alipay or WeChat, and topping up. The Alipay and WeChat answers come from the static
 * PayTask.answerStatus and WXAPIFactory.answerErrCode, which a test sets before tapping. The
 * payment tests each create an order through payFor and read it back as order 12, treating status
 * 0 as unpaid and 1 as paid. They check the buyer's money in fen, where 30000 is the seed balance
 * shown as 余额300.0元.
 */
package com.example.mrluo.spa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.example.mrluo.spa.views.GoodsDetailActivity;
import com.example.mrluo.spa.views.IndentDetailActivity;
import com.example.mrluo.spa.views.MainActivity;
import com.example.mrluo.spa.views.PayDetailActivity;
import com.example.mrluo.spa.views.RechargeActivity;
import com.example.mrluo.spa.views.SellGoodsListActivity;
import com.example.mrluo.spa.views.ServiceRecordActivity;
import com.example.mrluo.spa.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import spaserver.SpaServer;

/**
 * A 2000dp tall screen lets each RecyclerView lay out every row as a child, which the
 * getChildCount and row checks rely on.
 */
@Config(qualifiers = "h2000dp")
public class BookingPaymentTest extends AppTest {

    @After
    public void billingAnswersUnpaidAgain() {
        // Puts back the unpaid answers, 6001 for Alipay and -2 for WeChat, so a value set by one
        // test does not carry into the next.
        PayTask.answerStatus = "6001";
        WXAPIFactory.answerErrCode = -2;
    }

    /** Taps the view and waits for the next toast, whose text it returns. */
    static String tapForToast(View view) {
        // The count is taken before the tap so that a toast already on screen is not taken for the
        // answer.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets WeChat answer the payment the screen sent, as it does by starting WXPayEntryActivity; returns the toast. */
    static String wechatAnswer(Activity screen) {
        // follow needs the started intent, so this waits until the screen has launched WeChat's
        // entry activity.
        waitFor("WeChat", () -> shadowOf(screen).peekNextStartedActivity() != null);
        int shown = ShadowToast.shownToastCount();
        // Creating WXPayEntryActivity runs its onCreate, which sends the answer through WxPay to
        // the screen.
        follow(screen, WXPayEntryActivity.class);
        waitFor("the answer", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** An order as the booking screen creates it, and the payment screen it opens for it. */
    static PayDetailActivity payFor(String pid, String total) {
        // Posts the order as the booking screen would, for shop 1, one person and 2030-06-01
        // 14:30, with %20 for the space; the reply body is the order number.
        String orderno = call("POST", "app/user/postorder?token=" + signIn(BUYER) + "&shopid=1&pid=" + pid + "&number=1&time=2030-06-01%2014:30");
        PayDetailActivity pay = Robolectric.buildActivity(PayDetailActivity.class,
                new Intent().putExtra("orderno", orderno).putExtra("zcose", total)).setup().get();
        // Waits for the balance to load, 300.0 in the seed data, so that later taps act on a
        // loaded screen.
        waitFor("the balance", () -> text(pay, R.id.amount).equals("余额300.0元"));
        return pay;
    }

    /** The signed-in buyer's 我的 page, location allowed as a user would. */
    static MainActivity my() {
        signIn(BUYER);
        // Location is granted up front so that MainActivity does not stop to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_second).performClick();
        return main;
    }

    static String order(int id) {
        return call("GET", "app/user/getjmorderByid?id=" + id);
    }

    static String money() {
        // Picks the integer money field out of the user JSON, in fen.
        return call("GET", "app/user/getuser?token=" + signIn(BUYER)).replaceAll(".*\"money\":(\\d+).*", "$1");
    }

    @Test
    public void bookingFromGoodsDetailCreatesTheOrderAndOpensPayment() {
        signIn(BUYER);
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent()
                .putExtra("id", "1").putExtra("productId", "101").putExtra("pid", "9001")).setup().get();
        waitFor("the product", () -> shows(goods.getWindow().getDecorView(), "¥198.0"));
        goods.findViewById(R.id.appointment_now).performClick();
        IndentDetailActivity booking = follow(goods, IndentDetailActivity.class);
        assertEquals("肩颈舒缓推拿60分钟 ¥198.0", text(booking, R.id.product_name) + " " + text(booking, R.id.price));
        // One tap raises the count from 1 to 2.
        booking.findViewById(R.id.add_number).performClick();
        booking.findViewById(R.id.ll_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 5 is June and the date is 2030-06-01.
        date.updateDate(2030, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only after the date is confirmed.
        waitFor("the time", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The total is 2 × 198.0 = 396.0.
        assertEquals("2 2030-06-01 14:30 ¥396.0", text(booking, R.id.number_text) + " " + text(booking, R.id.time_text) + " " + text(booking, R.id.total_text));

        booking.findViewById(R.id.submit_order).performClick();
        // The booking screen finishes itself once it has opened payment.
        waitFor("payment", booking::isFinishing);
        PayDetailActivity pay = follow(booking, PayDetailActivity.class);
        assertEquals("¥396.0", text(pay, R.id.zcose_text));
        String order = order(12);
        // The server keeps the total in fen, so ¥396.0 is stored as 39600.
        assertTrue(order, order.contains("\"pid\":9001,\"status\":0") && order.contains("\"zcose\":39600,\"number\":2,\"time\":\"2030-06-01 14:30\""));
        // The payment screen must receive the order number the server created.
        assertEquals(order.replaceAll(".*\"orderno\":\"(\\d+)\".*", "$1"), pay.getIntent().getStringExtra("orderno"));
    }

    @Test
    public void theTotalFollowsThePriceAndPeople() {
        signIn(BUYER);
        SellGoodsListActivity shop = Robolectric.buildActivity(SellGoodsListActivity.class,
                new Intent().putExtra("id", "1").putExtra("shopTitle", "静心SPA养生馆")).setup().get();
        RecyclerView goods = shop.findViewById(R.id.recycler_sell_goods);
        // Shop 1 has three goods in the seed data, and the second row is 玫瑰精油面部护理.
        waitFor("the goods", () -> goods.getChildCount() == 3);
        goods.getChildAt(1).findViewById(R.id.text_appointment).performClick();
        IndentDetailActivity booking = follow(shop, IndentDetailActivity.class);
        assertEquals("玫瑰精油面部护理 ¥299.0 ¥299.0", text(booking, R.id.product_name) + " " + text(booking, R.id.price) + " " + text(booking, R.id.total_text));
        booking.findViewById(R.id.add_number).performClick();
        // Two taps take the count from 1 to 3, so the total is 3 × 299 = 897.
        booking.findViewById(R.id.add_number).performClick();
        assertEquals("3 ¥897.0", text(booking, R.id.number_text) + " " + text(booking, R.id.total_text));
        // Three taps from 3 end at 1, not 0: the count stops at 1.
        for (int i = 0; i < 3; i++) {
            booking.findViewById(R.id.reduce_number).performClick();
        }
        assertEquals("1 ¥299.0", text(booking, R.id.number_text) + " " + text(booking, R.id.total_text));
        // Without a time no order is sent, only this toast.
        assertEquals("请选择预约时间", tapForToast(booking.findViewById(R.id.submit_order)));

        // A price in yuan with fen is read to the fen: 0.29 * 100 is 28.999… in floating point.
        IndentDetailActivity cheap = Robolectric.buildActivity(IndentDetailActivity.class, new Intent()
                .putExtra("id", "1").putExtra("pid", "9001").putExtra("pname", "体验").putExtra("pphoto", "img/goods101.png")
                .putExtra("cost", "¥0.29")).setup().get();
        cheap.findViewById(R.id.add_number).performClick();
        cheap.findViewById(R.id.add_number).performClick();
        // Three people at 29 fen each make 87 fen, shown as ¥0.87.
        assertEquals("¥0.87", text(cheap, R.id.total_text));
    }

    @Test
    public void payingFromTheBalanceMarksTheOrderPaidAndOpensTheRecords() {
        PayDetailActivity pay = payFor("9001", "¥198.0");
        // rl_1 selects paying from the balance.
        pay.findViewById(R.id.rl_1).performClick();
        pay.findViewById(R.id.click_pay).performClick();
        // The positive button on the success dialog goes on to the service records.
        answerDialog("支付成功", DialogInterface.BUTTON_POSITIVE);
        waitFor("the records", pay::isFinishing);
        ServiceRecordActivity records = follow(pay, ServiceRecordActivity.class);
        RecyclerView waiting = ServiceRecordTest.page(records, 0);
        waitFor("the paid order under 待服务", () -> row(waiting, "2030-06-01 14:30") != null);
        // 300.0 - 198.0 leaves 102.0, which is 10200 fen.
        assertTrue(order(12).contains("\"status\":1"));
        assertEquals("10200", money());
    }

    @Test
    public void cancellingAfterABalancePaymentLeavesTheOrderPaid() {
        PayDetailActivity pay = payFor("9001", "¥198.0");
        pay.findViewById(R.id.rl_1).performClick();
        pay.findViewById(R.id.click_pay).performClick();
        // The negative button only closes the dialog, and the money has already been taken.
        answerDialog("支付成功", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(order(12).contains("\"status\":1"));
        assertEquals("10200", money());
        // Paying again for an already paid order shows success without charging again, so the
        // balance stays at 10200.
        pay.findViewById(R.id.click_pay).performClick();
        answerDialog("支付成功", DialogInterface.BUTTON_POSITIVE);
        waitFor("the records", pay::isFinishing);
        assertEquals("10200", money());
    }

    @Test
    public void aPaidOrderThatCannotBeMarkedSaysSo() {
        PayDetailActivity pay = payFor("9001", "¥198.0");
        pay.findViewById(R.id.rl_1).performClick();
        pay.findViewById(R.id.click_pay).performClick();
        waitFor("the payment", () -> ShadowDialog.getLatestDialog() != null);
        // The money has been taken by now; with the server unreachable, the order update that
        // follows 确定 fails.
        SpaServer.reachable(false);
        try {
            answerDialog("支付成功", DialogInterface.BUTTON_POSITIVE);
            waitFor("the failed update", () -> "网络连接错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SpaServer.reachable(true);
        }
        // The screen stays open so the user can try again.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void afterAFailedBalancePaymentAnotherWayPays() {
        PayDetailActivity pay = payFor("9003", "¥688.0");
        pay.findViewById(R.id.rl_1).performClick();
        pay.findViewById(R.id.click_pay).performClick();
        // ¥688.0 is more than the 300.0 balance, so the balance cannot pay.
        answerDialog("余额不足，请充值", DialogInterface.BUTTON_NEGATIVE);
        SpaServer.reachable(false);
        try {
            pay.findViewById(R.id.click_pay).performClick();
            // When the call fails, 确认支付 becomes tappable again.
            waitFor("the failed payment", () -> pay.findViewById(R.id.click_pay).isEnabled());
        } finally {
            SpaServer.reachable(true);
        }
        // Alipay then pays the same order.
        PayTask.answerStatus = "9000";
        pay.findViewById(R.id.rl_2).performClick();
        assertEquals("支付成功", tapForToast(pay.findViewById(R.id.click_pay)));
        waitFor("the records", pay::isFinishing);
        assertTrue(order(12).contains("\"status\":1"));

        // No order has number "0", so paying it from the balance fails and the button becomes
        // tappable again.
        PayDetailActivity unknown = Robolectric.buildActivity(PayDetailActivity.class, new Intent().putExtra("orderno", "0")).setup().get();
        unknown.findViewById(R.id.rl_1).performClick();
        unknown.findViewById(R.id.click_pay).performClick();
        answerDialog("支付失败，请稍后重试", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(unknown.findViewById(R.id.click_pay).isEnabled());
    }

    @Test
    public void theBalanceIsCheckedBeforePaying() {
        PayDetailActivity pay = payFor("9003", "¥688.0");
        // Without a selected payment method nothing is sent.
        assertEquals("请选择一种支付方式", tapForToast(pay.findViewById(R.id.click_pay)));
        pay.findViewById(R.id.rl_1).performClick();
        pay.findViewById(R.id.click_pay).performClick();
        answerDialog("余额不足，请充值", DialogInterface.BUTTON_POSITIVE);
        // The positive button on the low-balance dialog opens the top-up screen.
        follow(pay, RechargeActivity.class);
        assertTrue(order(12).contains("\"status\":0"));
        // A refused balance payment takes no money and leaves the order unpaid.
        assertEquals("30000", money());
    }

    @Test
    public void alipayAndWechatAnswerUnpaidAndTheOrderWaits() {
        PayDetailActivity pay = payFor("9001", "¥198.0");
        pay.findViewById(R.id.rl_2).performClick();
        // The default Alipay answer, 6001, is a cancel.
        assertEquals("支付取消", tapForToast(pay.findViewById(R.id.click_pay)));
        assertTrue(pay.findViewById(R.id.click_pay).isEnabled());

        pay.findViewById(R.id.rl_3).performClick();
        pay.findViewById(R.id.click_pay).performClick();
        // The default WeChat answer, -2, is a cancel too.
        assertEquals("支付已取消", wechatAnswer(pay));
        assertTrue(pay.findViewById(R.id.click_pay).isEnabled());
        assertTrue(order(12).contains("\"status\":0"));
        assertEquals("30000", money());
    }

    @Test
    public void eachAlipayAnswerShowsItsMessage() {
        PayDetailActivity pay = payFor("9001", "¥198.0");
        pay.findViewById(R.id.rl_2).performClick();
        // Each Alipay status code is paired with the toast it must show.
        String[][] answers = {{"6002", "网络连接出错"}, {"4000", "支付失败"}, {"5000", "支付失败"}, {"8000", "支付结果确认中"}};
        for (String[] answer : answers) {
            PayTask.answerStatus = answer[0];
            assertEquals(answer[0], answer[1], tapForToast(pay.findViewById(R.id.click_pay)));
        }
        // Only an answer still being confirmed keeps 确认支付 from being tapped again.
        assertFalse(pay.findViewById(R.id.click_pay).isEnabled());
        assertTrue(order(12).contains("\"status\":0"));

        PayTask.answerStatus = "9000";
        assertEquals("支付成功", tapForToast(pay.findViewById(R.id.click_pay)));
        waitFor("the records", pay::isFinishing);
        follow(pay, ServiceRecordActivity.class);
        assertTrue(order(12).contains("\"status\":1"));
        // Paying by Alipay leaves the balance untouched at 30000.
        assertEquals("30000", money());
    }

    @Test
    public void eachWechatAnswerShowsItsMessage() {
        PayDetailActivity pay = payFor("9001", "¥198.0");
        pay.findViewById(R.id.rl_3).performClick();
        // -1 is a failure and leaves the order payable; 0 then pays it.
        int[] codes = {-1, 0};
        String[] messages = {"支付失败，未知错误", "支付成功"};
        for (int i = 0; i < codes.length; i++) {
            WXAPIFactory.answerErrCode = codes[i];
            pay.findViewById(R.id.click_pay).performClick();
            assertEquals(messages[i], wechatAnswer(pay));
        }
        waitFor("the records", pay::isFinishing);
        follow(pay, ServiceRecordActivity.class);
        assertTrue(order(12).contains("\"status\":1"));
    }

    @Test
    public void toppingUpFromMyEndsUnpaidAndTheBalanceStays() {
        MainActivity main = my();
        // The 我的 page's recharge link opens the top-up screen.
        main.findViewById(R.id.text_recharge_rightnow).performClick();
        RechargeActivity recharge = follow(main, RechargeActivity.class);
        waitFor("the balance", () -> text(recharge, R.id.amount).equals("余额300.0元"));
        ((EditText) recharge.findViewById(R.id.edit_recharge_money)).setText("100");
        recharge.findViewById(R.id.rl_2).performClick();
        assertEquals("支付取消", tapForToast(recharge.findViewById(R.id.click_pay)));

        recharge.findViewById(R.id.rl_3).performClick();
        recharge.findViewById(R.id.click_pay).performClick();
        assertEquals("支付已取消", wechatAnswer(recharge));
        assertTrue(recharge.findViewById(R.id.click_pay).isEnabled());
        // Cancelled answers change neither the balance shown nor the money on the server.
        assertEquals("余额300.0元", text(recharge, R.id.amount));
        assertEquals("30000", money());
    }

    @Test
    public void aPaidTopUpRaisesTheBalance() {
        signIn(BUYER);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        waitFor("the balance", () -> text(recharge, R.id.amount).equals("余额300.0元"));
        // The amount is checked before the payment method.
        assertEquals("请输入充值金额", tapForToast(recharge.findViewById(R.id.click_pay)));
        ((EditText) recharge.findViewById(R.id.edit_recharge_money)).setText("100");
        assertEquals("请选择一种支付方式", tapForToast(recharge.findViewById(R.id.click_pay)));

        PayTask.answerStatus = "9000";
        recharge.findViewById(R.id.zfb_pay).performClick();
        assertEquals("充值成功", tapForToast(recharge.findViewById(R.id.click_pay)));
        // 300.0 + 100 = 400.0.
        waitFor("the new balance", () -> text(recharge, R.id.amount).equals("余额400.0元"));

        WXAPIFactory.answerErrCode = 0;
        recharge.findViewById(R.id.wx_pay).performClick();
        recharge.findViewById(R.id.click_pay).performClick();
        assertEquals("充值成功", wechatAnswer(recharge));
        // 400.0 + 100 = 500.0, which the server holds as 50000 fen.
        waitFor("the new balance", () -> text(recharge, R.id.amount).equals("余额500.0元"));
        assertEquals("50000", money());
    }
}
