/*
 * Binds a caller-owned list of ShopListUtils.ShopListBean shops into RecyclerView rows inflated
 * from item_fragment_main_list. Each row gets a name, the first image, an address, counters, time
 * text, a distance, a five-icon grade, a score, a phone number and a further count.
 * onBindViewHolder reads every value from the list at the given position and writes it into views
 * that the ViewHolder looks up once. Three callbacks carry taps out with the bound position:
 * OnClick for the row, DistanceClick for the distance area and PhoneClick for the phone number.
 * Each is read from its field at tap time, so it must be set before its view is tapped.
 */
package com.example.mrluo.spa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.ShopListUtils;
import com.example.mrluo.spa.utils.URL_Addr;

import java.text.DecimalFormat;
import java.util.List;

public class RecyclerViewMainAdapter extends RecyclerView.Adapter<RecyclerViewMainAdapter.ViewHolder> {

    /**
     * Held by reference as passed to the constructor, and its size drives getItemCount.
     */
    private List<ShopListUtils.ShopListBean> listBeen;
    private Context context;
    private OnClick onClick;
    private DistanceClick distanceClick;
    private PhoneClick phoneClick;

    public RecyclerViewMainAdapter(List<ShopListUtils.ShopListBean> listBeen, Context context) {
        this.listBeen = listBeen;
        this.context = context;

    }

    public void setOnClick(OnClick listener) {
        this.onClick = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_main_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Scratch fields used only inside onBindViewHolder. Each bind overwrites them, so they carry
     * no state from one row to the next.
     */
    private String[] img;
    private DecimalFormat decimalFormat;
    private double distance;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.store_name.setText(listBeen.get(position).getShopTitle());
        // several comma-separated image paths: show the first one
        if (listBeen.get(position).getShopImg().contains(",")) {
            // For example, "a.jpg,b.jpg" splits into two paths, and only "a.jpg" is appended to
            // IMG_URL.
            img = listBeen.get(position).getShopImg().split(",");
            // skipMemoryCache(false) keeps Glide's memory cache in use, and R.drawable.spa shows
            // until the image arrives.
            Glide.with(context).load(URL_Addr.IMG_URL + img[0]).skipMemoryCache(false).placeholder(R.drawable.spa).dontAnimate().into(holder.img_shop);
        } else {
            Glide.with(context).load(URL_Addr.IMG_URL + listBeen.get(position).getShopImg()).skipMemoryCache(false).placeholder(R.drawable.spa).dontAnimate().into(holder.img_shop);
        }
        holder.addr_shop.setText(listBeen.get(position).getShopAddress());
        // The container is set visible on every bind, whatever the data.
        holder.ll_store.setVisibility(View.VISIBLE);
        holder.text_see.setText(listBeen.get(position).getBrowsenum() + "");

        holder.seller_time.setText(listBeen.get(position).getTime());
        // Pattern "0.0" rounds to one decimal place.
        decimalFormat = new DecimalFormat("0.0");
        // Under 1000, the value is shown as returned, followed by "m". From 1000 up, it is divided
        // by 1000 and formatted. For example, 1560 gives 1.56 and shows "1.6km".
        if (listBeen.get(position).getDistance() < 1000.0) {
            holder.text_distance.setText(listBeen.get(position).getDistance() + "m");
        } else {
            distance = listBeen.get(position).getDistance() / 1000.0;
            holder.text_distance.setText(decimalFormat.format(distance) + "km");
        }


        // Each listener set here reports the position captured at bind time, not one looked up at
        // tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(position);
            }
        });
        holder.rl_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                distanceClick.distanceClick(position);
            }
        });
        holder.text_collect.setText(listBeen.get(position).getBuynum() + "");

        // Grade n turns the first n of the five icons pink and leaves the rest gray. For example,
        // grade 3 gives pink, pink, pink, gray, gray. A grade outside 0 to 5 matches none of these
        // branches, so no icon is set here.
        if (listBeen.get(position).getGrade() == 0) {
            holder.imageViews[0].setImageResource(R.drawable.comment_gray);
            holder.imageViews[1].setImageResource(R.drawable.comment_gray);
            holder.imageViews[2].setImageResource(R.drawable.comment_gray);
            holder.imageViews[3].setImageResource(R.drawable.comment_gray);
            holder.imageViews[4].setImageResource(R.drawable.comment_gray);
        }
        if (listBeen.get(position).getGrade() == 1) {
            holder.imageViews[0].setImageResource(R.drawable.comment_pink);
            holder.imageViews[1].setImageResource(R.drawable.comment_gray);
            holder.imageViews[2].setImageResource(R.drawable.comment_gray);
            holder.imageViews[3].setImageResource(R.drawable.comment_gray);
            holder.imageViews[4].setImageResource(R.drawable.comment_gray);
        }
        if (listBeen.get(position).getGrade() == 2) {
            holder.imageViews[0].setImageResource(R.drawable.comment_pink);
            holder.imageViews[1].setImageResource(R.drawable.comment_pink);
            holder.imageViews[2].setImageResource(R.drawable.comment_gray);
            holder.imageViews[3].setImageResource(R.drawable.comment_gray);
            holder.imageViews[4].setImageResource(R.drawable.comment_gray);
        }
        if (listBeen.get(position).getGrade() == 3) {
            holder.imageViews[0].setImageResource(R.drawable.comment_pink);
            holder.imageViews[1].setImageResource(R.drawable.comment_pink);
            holder.imageViews[2].setImageResource(R.drawable.comment_pink);
            holder.imageViews[3].setImageResource(R.drawable.comment_gray);
            holder.imageViews[4].setImageResource(R.drawable.comment_gray);
        }
        if (listBeen.get(position).getGrade() == 4) {
            holder.imageViews[0].setImageResource(R.drawable.comment_pink);
            holder.imageViews[1].setImageResource(R.drawable.comment_pink);
            holder.imageViews[2].setImageResource(R.drawable.comment_pink);
            holder.imageViews[3].setImageResource(R.drawable.comment_pink);
            holder.imageViews[4].setImageResource(R.drawable.comment_gray);
        }
        if (listBeen.get(position).getGrade() == 5) {
            holder.imageViews[0].setImageResource(R.drawable.comment_pink);
            holder.imageViews[1].setImageResource(R.drawable.comment_pink);
            holder.imageViews[2].setImageResource(R.drawable.comment_pink);
            holder.imageViews[3].setImageResource(R.drawable.comment_pink);
            holder.imageViews[4].setImageResource(R.drawable.comment_pink);
        }
        // Appending "" makes the score a String, so the CharSequence overload of setText is used.
        holder.num_comment.setText(listBeen.get(position).getFen() + "");
        holder.shop_phone.setText(listBeen.get(position).getShopPhone());
        holder.shop_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PhoneClick must be registered before the phone number is tapped, because the
                // field is called directly.
                phoneClick.phoneClick(position);
            }
        });
        holder.pnum_text.setText(listBeen.get(position).getPnum() + "");


    }

    @Override
    public int getItemCount() {
        return listBeen.size();
    }

    /**
     * Returns the registered distance callback, or null if none was set.
     */
    public DistanceClick getDistanceClick() {
        return distanceClick;
    }

    /**
     * Replaces the distance callback. Bound rows pick it up on their next tap, because their
     * listeners read this field then.
     */
    public void setDistanceClick(DistanceClick distanceClick) {
        this.distanceClick = distanceClick;
    }

    /**
     * Replaces the phone callback, with the same read-at-tap-time behaviour as the other setters.
     */
    public void setPhoneClick(PhoneClick phoneClick) {
        this.phoneClick = phoneClick;
    }

    public interface OnClick {
        void onClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_store;
        private TextView store_name;
        private ImageView img_shop;
        private ImageView[] imageViews = new ImageView[5];
        /**
         * Ids of the five grade icons in display order. The constructor loop fills imageViews[i]
         * from imgIds[i], so index 0 is the first icon the grade turns pink.
         */
        private int[] imgIds = {R.id.comment_gray_1, R.id.comment_gray_2, R.id.comment_gray_3, R.id.comment_gray_4, R.id.comment_gray_5};
        private TextView addr_shop;
        private TextView text_see;
        private TextView text_collect;
        private TextView text_distance;
        private TextView seller_time;
        private RelativeLayout rl_distance;
        private TextView num_comment;
        private TextView shop_phone;
        private TextView pnum_text;

        public ViewHolder(View itemView) {
            super(itemView);
            // The field ll_store maps to R.id.ll_list.
            ll_store = (LinearLayout) itemView.findViewById(R.id.ll_list);
            store_name = (TextView) itemView.findViewById(R.id.store_name);
            img_shop = (ImageView) itemView.findViewById(R.id.shop_img);
            addr_shop = (TextView) itemView.findViewById(R.id.addr_shop);
            text_see = (TextView) itemView.findViewById(R.id.text_see_item);
            text_collect = (TextView) itemView.findViewById(R.id.text_sollect);
            text_distance = (TextView) itemView.findViewById(R.id.text_distance);
            seller_time = (TextView) itemView.findViewById(R.id.seller_time);
            rl_distance = (RelativeLayout) itemView.findViewById(R.id.rl_distance);
            num_comment = (TextView) itemView.findViewById(R.id.num_comment);
            shop_phone = (TextView) itemView.findViewById(R.id.shop_phone);
            pnum_text = (TextView) itemView.findViewById(R.id.pnum_text);
            // Both arrays have five entries, so the loop bound imageViews.length also fits imgIds.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[i] = (ImageView) itemView.findViewById(imgIds[i]);
            }
        }
    }


    public interface DistanceClick {
        void distanceClick(int position);
    }

    public interface PhoneClick {
        void phoneClick(int position);
    }
}
