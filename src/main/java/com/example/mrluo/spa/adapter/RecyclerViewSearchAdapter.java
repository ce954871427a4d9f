/*
 * Fills a RecyclerView with two sections: shop rows first, then article rows. The total row count
 * and the split point come from the subclass's two abstract count methods. Row positions below the
 * top count are shop indices; later positions, minus the top count, are article indices. Binding
 * first calls the subclass's bind hook, then fills the holder's views itself: it loads the first
 * image of a comma-separated list with Glide, shows grade icons, and formats the distance. The
 * fields img, imgUrl, decimalFormat and distance are scratch values that each bind overwrites.
 */
package com.example.mrluo.spa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.ArticleUtil;
import com.example.mrluo.spa.entity.ShopListUtils;
import com.example.mrluo.spa.utils.URL_Addr;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Subclasses must keep getTopViewCount no larger than shopList's size and getBottomViewCount no
 * larger than articleList's size, because binding indexes both lists directly by row position.
 */
public abstract class RecyclerViewSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type returned for shop rows; BOTTOM is the type for article rows.
     */
    private static final int TOP = 1;//头部
    private static final int BOTTOM = 2;//底部
    private Context context;
    private List<ArticleUtil.RowsBean> articleList;
    private List<ShopListUtils.ShopListBean> shopList;
    private String kerWord;
    /**
     * Holds the split parts of a shop's image string during one bind; only element 0 is used.
     */
    private String[] img;
    private String[] imgUrl;
    private DecimalFormat decimalFormat;
    private double distance;

    /**
     * The lists are kept as passed, so binding reads whatever they hold at that moment.
     */
    public RecyclerViewSearchAdapter(List<ArticleUtil.RowsBean> articleList, Context context, String kerword, List<ShopListUtils.ShopListBean> shopList) {
        this.articleList = articleList;
        this.context = context;
        this.kerWord = kerword;
        this.shopList = shopList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType is whatever getItemViewType returned for the row, so it is only ever TOP or
        // BOTTOM.
        if (viewType == TOP) {//自定义的
            return onCreateToprViewHolder(parent, viewType);
        } else {//内容的holder
            return onCreateBottomViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The top count turns an adapter position into an article index in the BOTTOM case.
        final int top = getTopViewCount();
        int bottom = getBottomViewCount();
        switch (getItemViewType(position)) {
            case TOP:
                // The subclass hook runs before the adapter's own filling, so any values the hook
                // puts in these views are overwritten below; ll_list is hidden on every shop row.
                onBindTopViewHolder((TopViewHolder) holder, position);
                ((TopViewHolder) holder).ll_list.setVisibility(View.GONE);

                // A shop image string may hold several names separated by commas; only the first
                // is loaded, so "a.jpg,b.jpg" loads IMG_URL + "a.jpg", while a string without a
                // comma is loaded whole.
                if (shopList.get(position).getShopImg().contains(",")) {
                    img = shopList.get(position).getShopImg().split(",");
                    // Loading into the view ties the request to it, so binding the holder again
                    // cancels a load still running for the row it showed before.
                    Glide.with(context).load(URL_Addr.IMG_URL + img[0]).placeholder(R.drawable.spa).dontAnimate().into(((TopViewHolder) holder).shop_img);
                } else {
                    Glide.with(context).load(URL_Addr.IMG_URL + shopList.get(position).getShopImg()).placeholder(R.drawable.spa).dontAnimate().into(((TopViewHolder) holder).shop_img);
                }

                // Grade n paints the first n of the five icons pink and the rest gray; grade 3
                // gives three pink and two gray. A grade outside 0 to 5 matches no branch, so a
                // recycled holder keeps the icons of the row it showed before.
                if (shopList.get(position).getGrade() == 0) {
                    ((TopViewHolder) holder).imageViews[0].setImageResource(R.drawable.comment_gray);
                    ((TopViewHolder) holder).imageViews[1].setImageResource(R.drawable.comment_gray);
                    ((TopViewHolder) holder).imageViews[2].setImageResource(R.drawable.comment_gray);
                    ((TopViewHolder) holder).imageViews[3].setImageResource(R.drawable.comment_gray);
                    ((TopViewHolder) holder).imageViews[4].setImageResource(R.drawable.comment_gray);
                }

                if (shopList.get(position).getGrade() == 1) {
                    ((TopViewHolder) holder).imageViews[0].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[1].setImageResource(R.drawable.comment_gray);
                    ((TopViewHolder) holder).imageViews[2].setImageResource(R.drawable.comment_gray);
                    ((TopViewHolder) holder).imageViews[3].setImageResource(R.drawable.comment_gray);
                    ((TopViewHolder) holder).imageViews[4].setImageResource(R.drawable.comment_gray);
                }

                if (shopList.get(position).getGrade() == 2) {
                    ((TopViewHolder) holder).imageViews[0].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[1].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[2].setImageResource(R.drawable.comment_gray);
                    ((TopViewHolder) holder).imageViews[3].setImageResource(R.drawable.comment_gray);
                    ((TopViewHolder) holder).imageViews[4].setImageResource(R.drawable.comment_gray);
                }

                if (shopList.get(position).getGrade() == 3) {
                    ((TopViewHolder) holder).imageViews[0].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[1].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[2].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[3].setImageResource(R.drawable.comment_gray);
                    ((TopViewHolder) holder).imageViews[4].setImageResource(R.drawable.comment_gray);
                }

                if (shopList.get(position).getGrade() == 4) {
                    ((TopViewHolder) holder).imageViews[0].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[1].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[2].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[3].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[4].setImageResource(R.drawable.comment_gray);
                }

                if (shopList.get(position).getGrade() == 5) {
                    ((TopViewHolder) holder).imageViews[0].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[1].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[2].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[3].setImageResource(R.drawable.comment_pink);
                    ((TopViewHolder) holder).imageViews[4].setImageResource(R.drawable.comment_pink);
                }

                ((TopViewHolder) holder).textViews[0].setText(shopList.get(position).getShopTitle());

                // The "0.0" pattern keeps exactly one decimal place for the kilometre text.
                decimalFormat = new DecimalFormat("0.0");
                // Distances under 1000 are shown as the raw value with "m" appended. Larger ones
                // are divided by 1000 and formatted, so 1234 becomes 1.234 and shows as "1.2km".
                if (shopList.get(position).getDistance() < 1000.0) {
                    ((TopViewHolder) holder).textViews[1].setText(shopList.get(position).getDistance() + "m");
                } else {
                    distance = shopList.get(position).getDistance() / 1000.0;
                    ((TopViewHolder) holder).textViews[1].setText(decimalFormat.format(distance) + "km");
                }

                ((TopViewHolder) holder).textViews[2].setText(shopList.get(position).getShopAddress());

                break;
            case BOTTOM:
                // Articles follow the shops, so the article index is the position minus the shop
                // count; with 3 shop rows, position 5 binds article 2.
                onBindBottomViewHolder((BottomViewHolder) holder, position - top);
                ((BottomViewHolder) holder).title_article.setText(articleList.get(position - top).getTitle());
                // Uses the same first-entry rule as the shop image: only the part before the first
                // comma is loaded.
                if (articleList.get(position - top).getPhoto().contains(",")) {
                    imgUrl = articleList.get(position - top).getPhoto().split(",");
                    Glide.with(context).load(URL_Addr.IMG_URL + imgUrl[0]).placeholder(R.drawable.spa).dontAnimate().into(((BottomViewHolder) holder).title_img);
                } else {
                    Glide.with(context).load(URL_Addr.IMG_URL + articleList.get(position - top).getPhoto()).placeholder(R.drawable.spa).dontAnimate().into(((BottomViewHolder) holder).title_img);
                }
                ((BottomViewHolder) holder).article_message.setText(articleList.get(position - top).getMessage());
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Every row is either a shop or an article, so the total is the sum of the two counts.
        return getTopViewCount() + getBottomViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With a topCount of 2, positions 0 and 1 are shop rows and position 2 onward are article
        // rows.
        int topCount = getTopViewCount();
        int bottomCount = getBottomViewCount();
        //头部->底部
        return position < topCount ? TOP : BOTTOM;
    }

    //获取抽象方法的返回值topCount
    public abstract int getTopViewCount();

    //获取底部的bottomCount
    public abstract int getBottomViewCount();

    //自定义头部holder
    public abstract TopViewHolder onCreateToprViewHolder(ViewGroup parent, int viewType);

    //实现头部内容
    public abstract void onBindTopViewHolder(TopViewHolder holder, int position);

    //自定义尾部holder
    public abstract BottomViewHolder onCreateBottomViewHolder(ViewGroup parent, int viewType);

    //实现尾部内容
    public abstract void onBindBottomViewHolder(BottomViewHolder holder, int position);

    /**
     * Holds one shop row's views. textViews is in the order name, distance, address, which matches
     * textViewIds, and binding writes index 0, 1 and 2 in that same order.
     */
    public class TopViewHolder extends RecyclerView.ViewHolder {

        TextView[] textViews = new TextView[3];//商铺名，距离，地址
        int[] textViewIds = new int[]{R.id.store_name, R.id.text_distance, R.id.addr_shop};

        private ImageView[] imageViews = new ImageView[5];
        /**
         * Icon ids in grade order: the icon at index i turns pink when the grade is greater than
         * i.
         */
        private int[] imgIds = new int[]{R.id.comment_gray_1, R.id.comment_gray_2, R.id.comment_gray_3, R.id.comment_gray_4, R.id.comment_gray_5};


        ImageView shop_img;
        LinearLayout ll_list;

        public TopViewHolder(View itemView) {
            super(itemView);
            ll_list = (LinearLayout) itemView.findViewById(R.id.ll_list);
            shop_img = (ImageView) itemView.findViewById(R.id.shop_img);


            // Each loop reads the id array at the same index, so each id array must be at least as
            // long as its view array.
            for (int i = 0; i < textViews.length; i++) {
                textViews[i] = (TextView) itemView.findViewById(textViewIds[i]);
            }

            for (int i = 0; i < imageViews.length; i++) {
                imageViews[i] = (ImageView) itemView.findViewById(imgIds[i]);
            }
        }
    }

    /**
     * Holds one article row's views: the title, the first photo and the message text.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        private TextView title_article;
        private ImageView title_img;
        private TextView article_message;

        public BottomViewHolder(View itemView) {
            super(itemView);
            title_article = (TextView) itemView.findViewById(R.id.title_article);
            title_img = (ImageView) itemView.findViewById(R.id.title_img);
            article_message = (TextView) itemView.findViewById(R.id.article_message);
        }
    }

}
