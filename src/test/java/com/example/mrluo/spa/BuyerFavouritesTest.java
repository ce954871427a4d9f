/*
 * Covers what a signed-in buyer reaches from 我的收藏 and from a goods page: collected shops and
 * articles, an article's menu that saves, unsaves and shares it, and a chat with a shop. Most
 * tests sign the buyer in first. They then reach the favourites through MainActivity's 我的 tab with
 * openCollect, and switch to the article tab with showArticles. Taps that start another screen are
 * checked through the Intent the activity started, or are followed into the new activity. An
 * article's popup menu is read through Robolectric's latest PopupWindow. The same popup's views
 * are reused across the unsave, save and share steps.
 */
package com.example.mrluo.spa;

import static com.example.mrluo.spa.BuyerAccountTest.openMy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.mrluo.spa.utils.TWebChromeClient;
import com.example.mrluo.spa.views.ActicleDetailActivity;
import com.example.mrluo.spa.views.CollectActivity;
import com.example.mrluo.spa.views.ConversationActivity;
import com.example.mrluo.spa.views.GoodsDetailActivity;
import com.example.mrluo.spa.views.MainActivity;
import com.example.mrluo.spa.views.NavigationActivity;
import com.example.mrluo.spa.views.SellGoodsListActivity;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 我的收藏, an article's menu, and the chat with a shop.
 */
public class BuyerFavouritesTest extends AppTest {

    @Test
    public void collectedShopsAndArticlesOpen() {
        signIn(BUYER);
        CollectActivity collect = openCollect();
        RecyclerView shops = collect.findViewById(R.id.recycler_goods);
        waitFor("the collected shops", () -> shows(shops, "静心SPA养生馆") && shows(shops, "明眸护眼坊"));
        // The first row's own views are tapped in turn: the row itself, its distance area and its
        // phone.
        View row = shops.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        Intent shop = started(collect);
        assertEquals(SellGoodsListActivity.class.getName(), shop.getComponent().getClassName());
        // Extras are passed as strings, so the shop id arrives as "1" and the latitude as
        // "31.233".
        assertEquals("1", shop.getStringExtra("id"));
        row.findViewById(R.id.rl_distance).performClick();
        Intent map = started(collect);
        assertEquals(NavigationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("31.233", map.getStringExtra("latitude"));
        row.findViewById(R.id.shop_phone).performClick();
        assertEquals("tel:021-63210001", started(collect).getDataString());

        RecyclerView articles = showArticles(collect);
        waitFor("the saved article", () -> shows(articles, "久坐族的肩颈放松法"));
        // The first article row should open the article screen with that article's id.
        articles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent article = started(collect);
        assertEquals(ActicleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("id"));
    }

    @Test
    public void leavingFavouritesAtOnce() {
        signIn(BUYER);
        // The screen is torn down right after setup, before its requests can answer. Idling for a
        // second then lets those answers arrive at a destroyed activity, and the test passes only
        // if nothing throws.
        Robolectric.buildActivity(CollectActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void articleIsUnsavedSavedAndSharedFromItsMenu() {
        signIn(BUYER);
        CollectActivity collect = openCollect();
        RecyclerView saved = showArticles(collect);
        waitFor("the saved article", () -> shows(saved, "久坐族的肩颈放松法"));
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActicleDetailActivity article = follow(collect, ActicleDetailActivity.class);
        // The page address is the server address from the spa.server property followed by the
        // article path with the article's id.
        assertEquals(System.getProperty("spa.server") + "h5/article.html?id=1",
                shadowOf((WebView) article.findViewById(R.id.advertise_webView)).getLastLoadedUrl());
        // An upload field on the page asks for a file; the screen has no chooser and answers none.
        Uri[] chosen = {Uri.EMPTY};
        WebView web = article.findViewById(R.id.advertise_webView);
        ((TWebChromeClient) shadowOf(web).getWebChromeClient()).openFileChooser(file -> chosen[0] = file, "image/*", "");
        // chosen starts as Uri.EMPTY, so null here proves the callback ran and was handed no file,
        // rather than never being called.
        assertNull(chosen[0]);
        // The wait calls menu repeatedly. Each call opens the menu and closes it again while it
        // still reads 收藏, so the loop ends with the menu open once it shows 已收藏.
        waitFor("the menu to say 已收藏", () -> menu(article).equals("已收藏"));
        // The popup left open by the last menu call; its views are tapped for the rest of the
        // test.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A device shows the menu only in the article's window.
        assertEquals(article.getWindow().getDecorView().getWindowToken(), ((WindowManager.LayoutParams) popup.getRootView().getLayoutParams()).token);
        popup.findViewById(R.id.rl_collect).performClick();
        waitFor("未收藏", () -> ((TextView) popup.findViewById(R.id.text_collect)).getText().toString().equals("未收藏"));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // A fresh favourites screen confirms on the server side that the article was unsaved.
        RecyclerView articles = showArticles(openCollect());
        // The adapter is checked for null first, because it may still be unset before the list
        // loads.
        waitFor("an empty 文章", () -> articles.getAdapter() != null && articles.getAdapter().getItemCount() == 0);

        // Tapping the same entry again saves the article once more.
        popup.findViewById(R.id.rl_collect).performClick();
        waitFor("已收藏", () -> ((TextView) popup.findViewById(R.id.text_collect)).getText().toString().equals("已收藏"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        RecyclerView again = showArticles(openCollect());
        waitFor("the article in 文章", () -> shows(again, "久坐族的肩颈放松法"));

        // The share entry opens a dialog that lists the platforms.
        popup.findViewById(R.id.rl_vx).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        waitFor("the platform page", () -> page.isShowing() && shows(page.getWindow().getDecorView(), "Wechat"));
        // The dialog must show all four platforms and the cancel entry.
        for (String platform : new String[]{"Wechat", "WechatMoments", "QQ", "SinaWeibo", "取消"}) {
            assertTrue(platform, shows(page.getWindow().getDecorView(), platform));
        }
    }

    @Test
    public void chatWithTheShopFromGoodsDetail() {
        signIn(BUYER);
        // Logging the chat client out makes the customer button sign in to chat again; the current
        // user is checked after the tap.
        EMClient.getInstance().logout(false);
        // The extras the goods screen reads: shop id, title and picture, product id, and pid.
        Intent shop = new Intent().putExtra("id", "1").putExtra("shopTitle", "静心SPA养生馆").putExtra("shopImg", "img/shop1.png")
                .putExtra("productId", "101").putExtra("pid", "9001");
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, shop).setup().get();
        waitFor("the goods", () -> text(goods, R.id.title_all).equals("肩颈舒缓推拿60分钟"));
        goods.findViewById(R.id.rl_customer).performClick();
        // The chat screen starts only after the customer tap's work finishes, so the test waits
        // for it.
        waitFor("the chat", () -> shadowOf(goods).peekNextStartedActivity() != null);
        assertEquals(BUYER, EMClient.getInstance().getCurrentUser());
        ConversationActivity chat = follow(goods, ConversationActivity.class);
        View screen = chat.findViewById(R.id.conversation_container);
        assertEquals("静心SPA养生馆", text(chat, R.id.title_all));
        // The conversation is with the SELLER account, not with the shop's title.
        assertTrue(shows(screen, "与" + SELLER + "聊天"));
        ((EditText) find(screen, view -> view instanceof EditText)).setText("周六下午有空位吗");
        find(screen, view -> view instanceof Button && ((Button) view).getText().toString().equals("发送")).performClick();
        // The sent message is shown with the buyer's phone, a full-width colon and the text.
        assertTrue(shows(screen, BUYER + "：周六下午有空位吗"));
    }

    static CollectActivity openCollect() {
        MainActivity main = openMy();
        main.findViewById(R.id.rl_my_collect).performClick();
        return follow(main, CollectActivity.class);
    }

    static RecyclerView showArticles(CollectActivity collect) {
        ((TabLayout) collect.findViewById(R.id.tabLayout_collect)).getTabAt(1).select();
        // Waits for the article list to load before handing the list back.
        waitForLoading(collect);
        return collect.findViewById(R.id.recycler_collected_article);
    }

    /** Opens the article's menu and reads its saved state; closes it when the state isn't known yet. */
    static String menu(ActicleDetailActivity article) {
        // The share image in the title bar opens the menu.
        article.findViewById(R.id.shared_main_img).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String state = ((TextView) window.getContentView().findViewById(R.id.text_collect)).getText().toString();
        // While the state still reads 收藏, the menu is dismissed, so the next call opens a fresh
        // popup and reads it again.
        if (state.equals("收藏")) {
            window.dismiss();
        }
        return state;
    }
}
