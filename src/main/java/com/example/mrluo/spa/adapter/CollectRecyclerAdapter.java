/*
 * Binds a list of collected shops to rows showing name, intro, distance and a network image. The
 * collected entries carry no distance, so each bind scans the separate shop list for an entry with
 * the same id and copies its distance. Glide loads each image from the image base URL plus the
 * entry's photo path, and shows a local drawable until loading finishes.
 */
package com.example.mrluo.spa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.CollectListUtils;
import com.example.mrluo.spa.entity.ShopListUtils;
import com.example.mrluo.spa.utils.URL_Addr;

import java.util.List;

public class CollectRecyclerAdapter extends RecyclerView.Adapter<CollectRecyclerAdapter.ViewHolder> {

    /**
     * Entries to display; its size is the item count and each adapter position indexes it
     * directly.
     */
    private List<CollectListUtils.CollectListBean> collectListBeanList;
    private Context context;
    /**
     * Used only as a lookup for distances, matched to collected entries by id.
     */
    private List<ShopListUtils.ShopListBean>shopList;

    public CollectRecyclerAdapter(List<CollectListUtils.CollectListBean> collectListBeanList, Context context, List<ShopListUtils.ShopListBean> shopList) {
        this.collectListBeanList = collectListBeanList;
        this.context = context;
        this.shopList = shopList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_collect_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
          holder.textViews[0].setText(collectListBeanList.get(position).getPname());
          holder.textViews[3].setText(collectListBeanList.get(position).getIntro());
          // Linear scan on every bind; if several shops share the id the last match's distance is
          // shown, and if none match the distance view keeps whatever text the recycled row
          // already had.
          for (int i = 0; i < shopList.size(); i++) {
          if (collectListBeanList.get(position).getId()==shopList.get(i).getId()) {
              // Appending an empty string turns the distance into a String, so the String overload
              // of setText is used.
              holder.textViews[1].setText(shopList.get(i).getDistance()+"");
          }
          }

        /*
        此处加载线上Url图片,若无图片则显示默认图,并且图片加载进缓存,减少加载时间
         */
          Glide.with(context)
               .load(URL_Addr.IMG_URL+collectListBeanList.get(position).getPphoto())
               .skipMemoryCache(false)
               .placeholder(R.drawable.spa)
               .dontAnimate().into(holder.shop_img);
    }

    @Override
    public int getItemCount() {
        return collectListBeanList.size();
    }

    /*
    定义ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView[]textViews = new TextView[4];
        /**
         * Order matters: slot 0 is the name, 1 the distance, 2 the seller time and 3 the address,
         * and onBindViewHolder writes to these slots by index.
         */
        private int[] textViewIds = new int[]{R.id.store_name, R.id.text_distance, R.id.seller_time, R.id.addr_shop};
        private ImageView shop_img;

        public ViewHolder(View itemView) {
            super(itemView);
            shop_img = (ImageView)itemView.findViewById(R.id.shop_img);
            for (int i = 0; i < textViews.length; i++) {
                textViews[i] = (TextView)itemView.findViewById(textViewIds[i]);
            }
        }
    }
}
