/*
 * Drives the buyer's shop and goods screens under Robolectric against the test server, and checks
 * both what they show and what they store. openShop walks from the home into a shop, openGoods
 * goes on into one goods' detail, and the page, texts and picture helpers read lists and images
 * off the screens they reach. Several tests first change server data through rateOrder4 or call,
 * then check that the screens pick it up; others tap and then ask the server. The class asks for a
 * tall screen, and one test swaps in a short one so that scrolling hands rows on.
 */
package com.example.mrluo.spa;

import static com.example.mrluo.spa.BuyerHomeTest.list;
import static com.example.mrluo.spa.BuyerHomeTest.openHome;
import static com.example.mrluo.spa.BuyerHomeTest.rows;
import static com.example.mrluo.spa.BuyerHomeTest.showsPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mrluo.spa.views.BigImageActivity;
import com.example.mrluo.spa.views.GoodsDetailActivity;
import com.example.mrluo.spa.views.IndentDetailActivity;
import com.example.mrluo.spa.views.LoginActivity;
import com.example.mrluo.spa.views.SellGoodsListActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Buyer jobs on a shop's page and its goods: goods, ratings, booking, collecting and sharing.
 */
@Config(qualifiers = "h1600dp")
public class BuyerShopTest extends AppTest {

    /** From the home, opens the shop on row `row` of the 距离 list, once its goods show. */
    static SellGoodsListActivity openShop(int row) {
        // The home's first list is used, so `row` counts from the top of that list; an index past
        // its rows makes get throw.
        Activity main = openHome().get();
        rows(list(main, 0)).get(row).performClick();
        SellGoodsListActivity shop = follow(main, SellGoodsListActivity.class);
        // Returning only after at least one goods row shows lets callers read or tap rows at once;
        // a shop with no goods makes this wait fail.
        waitFor("the shop's goods", () -> rows(shop.findViewById(R.id.recycler_sell_goods)).size() > 0);
        return shop;
    }

    /** From a shop's page, opens the goods on row `row`, once their detail shows. */
    static GoodsDetailActivity openGoods(SellGoodsListActivity shop, int row) {
        View goods = rows(shop.findViewById(R.id.recycler_sell_goods)).get(row);
        // The name is read before the tap so the wait below can tell this goods' detail from one
        // shown earlier.
        String name = text(goods, R.id.product_name);
        goods.performClick();
        GoodsDetailActivity detail = follow(shop, GoodsDetailActivity.class);
        // The detail counts as loaded once its product name equals the tapped row's; two goods
        // with the same name would both satisfy it.
        waitFor("the goods' detail", () -> text(detail.getWindow().getDecorView(), R.id.product_name).equals(name));
        return detail;
    }

    /** The list on page `page` of a screen's pager whose pages share one layout. */
    static RecyclerView page(Activity activity, int pagerId, int page) {
        ViewPager pager = activity.findViewById(pagerId);
        // Finds the fragment through the adapter and reads its recycler_goods; a page whose view
        // is not created yet gives a null view and a NullPointerException here.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recycler_goods);
    }

    /**
     * Collects the text of view `id` from each row, in the order rows returns them; a list with no
     * rows gives an empty list.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /**
     * Reads, through Robolectric's shadow, which drawable resource the image's current drawable
     * was made from, so tests can compare it with R.drawable ids such as the grey and selected
     * hearts.
     */
    static int picture(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The buyer rates order 4 (shop 1, 玫瑰精油面部护理) elsewhere, with two photos. */
    static void rateOrder4(String token) throws Exception {
        // Posts the rating straight to the server with every star at 5, URL-encoding the message
        // so the Chinese text survives the query string; its two photo paths are the two photos
        // later tests count for this rating.
        call("POST", "app/user/postEvaluate?token=" + token + "&orderno=202404201600000004&stars=5&stats1=5&stats2=5"
                + "&stats3=5&stats4=5&status=0&message=" + URLEncoder.encode("精油很香", "UTF-8") + "&photolists=img/comment5.png,img/comment6.png");
    }

    /**
     * Checks the shop page from end to end: its title, its three goods with price and original
     * price, its three ratings on the second tab, then the book button on the first goods and a
     * tap into the second goods.
     */
    @Test
    public void aShopListsItsGoodsAndRatingsAndOpensGoodsAndBooking() {
        signIn(BUYER);
        SellGoodsListActivity shop = openShop(0);
        assertEquals("静心SPA养生馆", ((TextView) shop.findViewById(R.id.title_all)).getText().toString());
        RecyclerView goods = shop.findViewById(R.id.recycler_sell_goods);
        assertEquals(Arrays.asList("肩颈舒缓推拿60分钟", "玫瑰精油面部护理", "至尊全身SPA套餐"), texts(goods, R.id.product_name));
        assertEquals("¥198.0", text(rows(goods).get(0), R.id.cost));
        assertEquals("¥268.0", text(rows(goods).get(0), R.id.pcost));
        ((TabLayout) shop.findViewById(R.id.tab_sell_goods)).getTabAt(1).select();
        // The ratings tab was just selected, so page 1's fragment is asked for its list.
        RecyclerView ratings = page(shop, R.id.viewPager_sell_goods, 1);
        waitFor("the shop's ratings", () -> rows(ratings).size() == 3);
        assertEquals(Arrays.asList("手法很专业，肩颈轻松多了。", "环境不错，精油味道很舒服。", "技师很耐心，力度刚好。"), texts(ratings, R.id.comment_message));

        // The first goods row's own book button opens order confirmation directly, without going
        // through the goods detail.
        rows(goods).get(0).findViewById(R.id.text_appointment).performClick();
        IndentDetailActivity booking = follow(shop, IndentDetailActivity.class);
        assertEquals("确认订单", ((TextView) booking.findViewById(R.id.title_all)).getText().toString());
        assertEquals("肩颈舒缓推拿60分钟", ((TextView) booking.findViewById(R.id.product_name)).getText().toString());

        // The shop stays the launching activity, so the second goods can still be opened from it;
        // its title matches the second name listed above.
        GoodsDetailActivity detail = openGoods(shop, 1);
        assertEquals("玫瑰精油面部护理", ((TextView) detail.findViewById(R.id.title_all)).getText().toString());
    }

    /**
     * Runs without signing in: booking on the shop page, and booking and collecting on the detail,
     * each ask for sign-in first. Accepting the prompt opens LoginActivity, and declining it
     * starts nothing.
     */
    @Test
    public void signedOutBookingAndCollectingPromptToSignIn() {
        SellGoodsListActivity shop = openShop(0);
        rows(shop.findViewById(R.id.recycler_sell_goods)).get(0).findViewById(R.id.text_appointment).performClick();
        answerDialog("你还未登录，是否去登录", DialogInterface.BUTTON_POSITIVE);
        assertStarted(shop, LoginActivity.class);

        GoodsDetailActivity detail = openGoods(shop, 0);
        detail.findViewById(R.id.appointment_now).performClick();
        answerDialog("你还未登录，是否去登录", DialogInterface.BUTTON_NEGATIVE);
        // Declining must start no activity at all, not just skip the login screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.collect_shop).performClick();
        answerDialog("你还未登录，是否去登录", DialogInterface.BUTTON_POSITIVE);
        assertStarted(detail, LoginActivity.class);
    }

    @Test
    public void goodsDetailShowsTheProductItsPicturesAndRatingsAndRefreshes() throws Exception {
        // The token is kept for rateOrder4 later, which rates this same goods.
        String token = signIn(BUYER);
        GoodsDetailActivity detail = openGoods(openShop(0), 1);
        View screen = detail.getWindow().getDecorView();
        assertEquals("玫瑰精油面部护理", ((TextView) detail.findViewById(R.id.title_all)).getText().toString());
        assertEquals("¥299.0", text(screen, R.id.cost));
        assertEquals("¥399.0", text(screen, R.id.pcost));
        assertEquals("980", text(screen, R.id.product_see));
        assertEquals("102", text(screen, R.id.collect_num_text));
        assertEquals("深层清洁与补水，肌肤透亮", text(screen, R.id.product_intro));
        // Pictures load in the background, so each image is polled until showsPicture holds rather
        // than asserted at once.
        waitFor("the product's picture", () -> showsPicture((ImageView) detail.findViewById(R.id.product_img)));
        // Page 0 of the detail's pager holds the detail pictures and page 1 the ratings; both use
        // the recycler_goods list that page looks up.
        RecyclerView pictures = page(detail, R.id.viewPager_goods_detail, 0);
        waitFor("the detail pictures", () -> rows(pictures).size() == 2
                && showsPicture((ImageView) rows(pictures).get(0).findViewById(R.id.goods_detail_img))
                && showsPicture((ImageView) rows(pictures).get(1).findViewById(R.id.goods_detail_img)));
        RecyclerView ratings = page(detail, R.id.viewPager_goods_detail, 1);
        waitFor("the ratings", () -> rows(ratings).size() == 1);
        assertEquals("环境不错，精油味道很舒服。", text(rows(ratings).get(0), R.id.comment_message));
        assertEquals("感谢您的认可，期待再次光临！", text(rows(ratings).get(0), R.id.huifu_content));

        // The new rating is posted to the server behind the screen, so only a refresh can bring it
        // in.
        rateOrder4(token);
        BuyerHomeTest.pullToRefresh((PtrFrameLayout) detail.findViewById(R.id.classicFrameLayout));
        // The toast is checked right after the pull; the new rating itself arrives later and is
        // polled for.
        assertEquals("已刷新", ShadowToast.getTextOfLatestToast());
        // The ratings list is looked up again on every poll; the expected order keeps the seed
        // rating first and puts the new one after it.
        waitFor("the new rating", () -> texts(page(detail, R.id.viewPager_goods_detail, 1), R.id.comment_message)
                .equals(Arrays.asList("环境不错，精油味道很舒服。", "精油很香")));
    }

    /**
     * Shop 1's goods start uncollected: one tap collects the shop, a second uncollects it, and
     * each time the toast, the heart icon and the server's collection list must agree.
     */
    @Test
    public void theHeartCollectsAndUncollectsTheShop() {
        String token = signIn(BUYER);
        GoodsDetailActivity detail = openGoods(openShop(1), 0);
        ImageView heart = detail.findViewById(R.id.collect_shop);
        // The heart's first state is polled for rather than read at once.
        waitFor("the heart to show not collected", () -> picture(heart) == R.drawable.collect_gray);

        heart.performClick();
        // Polls until both the toast and the icon show the collected state.
        waitFor("collected", () -> "店铺收藏成功".equals(ShadowToast.getTextOfLatestToast()) && picture(heart) == R.drawable.collect_select);
        // Finding the shop's name in the collection list shows the server stored it, not only the
        // screen.
        assertTrue(call("GET", "app/user/getshopcollect?token=" + token).contains("悦容美颜中心"));

        heart.performClick();
        waitFor("not collected", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()) && picture(heart) == R.drawable.collect_gray);
        assertFalse(call("GET", "app/user/getshopcollect?token=" + token).contains("悦容美颜中心"));
    }

    /**
     * Runs signed out: the share button opens a dialog listing platforms by name, and tapping the
     * Wechat entry shares the first goods.
     */
    @Test
    public void sharingGoodsThroughAPlatformSucceeds() {
        GoodsDetailActivity detail = openGoods(openShop(0), 0);
        detail.findViewById(R.id.shared_main_img).performClick();
        // The platform list is read from the latest dialog's window, the one the share button just
        // opened.
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor("the platforms", () -> find(page, "Wechat") != null && find(page, "QQ") != null && find(page, "SinaWeibo") != null);

        find(page, "Wechat").performClick();
        waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Takes the last share recorded by the first platform in ShareSDK's list, which the test
        // treats as the Wechat one.
        Platform wechat = ShareSDK.getPlatformList()[0];
        Platform.ShareParams shared = wechat.getShared().get(wechat.getShared().size() - 1);
        assertEquals("肩颈舒缓推拿60分钟", shared.getTitle());
        // The shared link starts with the spa.server property; cutting that prefix leaves a path
        // call can fetch, and the page there must name the goods.
        assertTrue(call("GET", shared.getUrl().substring(System.getProperty("spa.server").length())).contains("肩颈舒缓推拿60分钟"));
    }

    /**
     * The rating added here makes four; tapping the second photo of the top rating opens it full
     * screen, with its path passed as the imgUrl extra.
     */
    @Test
    public void aRatingsPhotoOpensLarge() throws Exception {
        rateOrder4(signIn(BUYER));
        SellGoodsListActivity shop = openShop(0);
        ((TabLayout) shop.findViewById(R.id.tab_sell_goods)).getTabAt(1).select();
        RecyclerView ratings = page(shop, R.id.viewPager_sell_goods, 1);
        // Three seed ratings plus the one rateOrder4 adds make four.
        waitFor("four ratings, two with two photos", () -> rows(ratings).size() == 4);

        rows(ratings).get(0).findViewById(R.id.upload_img_2).performClick();
        BigImageActivity photo = follow(shop, BigImageActivity.class);
        assertEquals("img/comment2.png", photo.getIntent().getStringExtra("imgUrl"));
        assertEquals("图片详情", ((TextView) photo.findViewById(R.id.title_all)).getText().toString());
        waitFor("the photo", () -> showsPicture((ImageView) photo.findViewById(R.id.big_image)));
    }

    /**
     * On a short screen, scrolling a shop's ratings hands rows on to later ratings: each row shows
     * as many photos as its own rating has.
     */
    @Test
    @Config(qualifiers = "h280dp")
    public void scrolledRatingsShowOnlyTheirOwnPhotos() throws Exception {
        // Seven ratings are set up: three seeded, rateOrder4's with two photos, and three made by
        // the loop with one photo each.
        String token = signIn(BUYER);
        rateOrder4(token);
        // Each pass books goods 9001 at shop 1, pays it, steps order `id` through statuses 2, 3
        // and 4 in turn, and rates it with message 很好 plus id and photo img/comment plus id; the
        // loop uses 12 to 14 as the ids of the orders it makes, so the first is rated 很好12.
        for (int id = 12; id <= 14; id++) {
            String orderno = call("POST", "app/user/postorder?token=" + token + "&pid=9001&shopid=1&number=1&time=2024-07-01%2010:00");
            call("POST", "app/user/updateorder1?orderno=" + orderno + "&status=1");
            for (int status = 2; status <= 4; status++) {
                call("POST", "app/user/updateorder?orderid=" + id + "&status=" + status);
            }
            call("POST", "app/user/postEvaluate?token=" + token + "&orderno=" + orderno + "&stars=5&stats1=5&stats2=5&stats3=5&stats4=5"
                    + "&status=0&message=" + URLEncoder.encode("很好" + id, "UTF-8") + "&photolists=img/comment" + id + ".png");
        }
        // The shop page is opened straight from its extras, id 1 and its title, without going
        // through the home.
        Bundle shop = new Bundle();
        shop.putString("id", "1");
        shop.putString("shopTitle", "静心SPA养生馆");
        SellGoodsListActivity shopPage = Robolectric.buildActivity(SellGoodsListActivity.class, new Intent().putExtras(shop)).setup().get();
        ((TabLayout) shopPage.findViewById(R.id.tab_sell_goods)).getTabAt(1).select();
        RecyclerView ratings = page(shopPage, R.id.viewPager_sell_goods, 1);
        // getItemCount counts all seven ratings, while the short screen lays out only some of them
        // as children.
        waitFor("seven ratings", () -> ratings.getAdapter() != null && ratings.getAdapter().getItemCount() == 7);
        // Each entry is a seed or rateOrder4 message followed by its photo count; the loop's own
        // ratings are matched by the pattern below instead.
        List<String> photos = Arrays.asList("环境不错，精油味道很舒服。 0", "手法很专业，肩颈轻松多了。 2", "技师很耐心，力度刚好。 1", "精油很香 2");
        // The do-while checks the rows on screen at least once, then scrolls 40 pixels at a time
        // until the list cannot scroll further, so ratings keep passing through reused rows.
        do {
            ratings.scrollBy(0, 40);
            // Idling the main looper lets rows that the scroll brought in be bound before they are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < ratings.getChildCount(); i++) {
                View row = ratings.getChildAt(i);
                int shown = 0;
                for (int id : new int[]{R.id.upload_img_1, R.id.upload_img_2, R.id.upload_img_3, R.id.upload_img_4}) {
                    // isShown is false when the photo view or any parent is hidden, so a photo
                    // left visible from a row's earlier rating would be counted here.
                    shown += row.findViewById(id).isShown() ? 1 : 0;
                }
                String rating = text(row, R.id.comment_message) + " " + shown;
                // A row bound to a 很好 rating must show exactly one photo, e.g. 很好13 1; any other
                // count fails with the row's text as the message.
                assertTrue(rating, photos.contains(rating) || rating.matches("很好\\d+ 1"));
            }
        } while (ratings.canScrollVertically(1));
    }
}
