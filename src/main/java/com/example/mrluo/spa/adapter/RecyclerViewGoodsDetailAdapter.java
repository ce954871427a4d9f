/*
 * Shows one image per entry of a path array, one row each. onCreateViewHolder inflates the item
 * layout, and the holder looks up its ImageView once. onBindViewHolder puts URL_Addr.IMG_URL in
 * front of the row's path and hands the full address to Glide.
 */
package com.example.mrluo.spa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.utils.URL_Addr;

/**
 * 商品详情图片列表，每个路径一张图
 */
public class RecyclerViewGoodsDetailAdapter extends RecyclerView.Adapter<RecyclerViewGoodsDetailAdapter.ViewHolder> {
    private Context context;
    private String[] imgUrl;

    public RecyclerViewGoodsDetailAdapter(Context context, String[] imgUrl) {
        this.context = context;
        this.imgUrl = imgUrl;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_detail_img, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Glide is tied to the adapter's context, and the spa drawable shows until the image
        // arrives. For example, path "a.jpg" loads IMG_URL + "a.jpg". dontAnimate turns off
        // Glide's transition when the image is set.
        Glide.with(context).load(URL_Addr.IMG_URL + imgUrl[position]).placeholder(R.drawable.spa).dontAnimate().into(holder.goods_detail_img);
    }

    @Override
    public int getItemCount() {
        // The row count follows the array the constructor was given, which is held rather than
        // copied, so changed elements show on the next bind.
        return imgUrl.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView goods_detail_img;

        public ViewHolder(View itemView) {
            super(itemView);
            goods_detail_img = (ImageView) itemView.findViewById(R.id.goods_detail_img);
        }
    }
}
