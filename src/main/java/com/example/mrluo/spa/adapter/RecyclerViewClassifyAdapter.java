/*
 * Binds a list of shop records to rows of the item_fragment_main_list layout for a RecyclerView.
 * The constructor takes the list and a Context, onCreateViewHolder inflates a row, ViewHolder
 * looks up its views once, and onBindViewHolder fills them from the record at that position. Each
 * bind loads the shop image with Glide, formats the distance, colours five star icons from the
 * grade and attaches tap listeners. Taps are not handled here but forwarded by position to the
 * OnClick and PhoneClick listeners, which have to be set through setOnClick and setPhoneClick
 * before rows can be tapped.
 */
package com.example.mrluo.spa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.ShopListUtils;
import com.example.mrluo.spa.utils.URL_Addr;

import java.text.DecimalFormat;
import java.util.List;

public class RecyclerViewClassifyAdapter extends RecyclerView.Adapter<RecyclerViewClassifyAdapter.ViewHolder> {

    private List<ShopListUtils.ShopListBean> listBeen;
    private List<ShopListUtils.ShopListBean> gandanList;
    private List<ShopListUtils.ShopListBean> mianhuList;
    private List<ShopListUtils.ShopListBean> yanhuList;
    private RecyclerViewMainAdapter.PhoneClick phoneClick;
    private OnClick onClick;
    /**
     * Holds the kilometre value of the last bound row; it is shared across binds and read only
     * right after it is written.
     */
    private double distance;
    private DecimalFormat decimalFormat;
    private Context context;
    /**
     * Split pieces of the last bound row's image string; only its first entry is ever loaded.
     */
    private String []img;
    /**
     * The list is kept by reference, so its current size drives getItemCount and each bind reads
     * the record at that moment.
     */
    public RecyclerViewClassifyAdapter(List<ShopListUtils.ShopListBean> listBeen, Context context) {
        this.listBeen = listBeen;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_main_list,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.store_name.setText(listBeen.get(position).getShopTitle());
        //讲图片地址分割为单个存储
        if(listBeen.get(position).getShopImg().contains(",")){
            img = listBeen.get(position).getShopImg().split(",");
            //加载图片
            Glide.with(context).load(URL_Addr.IMG_URL + img[0]).placeholder(R.drawable.spa)
                    .dontAnimate().into(holder.img_shop);
        }else{
            //加载图片
            Glide.with(context).load(URL_Addr.IMG_URL + listBeen.get(position).getShopImg()).placeholder(R.drawable.spa)
                    .dontAnimate().into(holder.img_shop);
        }
        holder.addr_shop.setText(listBeen.get(position).getShopAddress());
        holder.ll_store.setVisibility(View.VISIBLE);
        holder.text_see.setText(listBeen.get(position).getBrowsenum()+"");
        holder.text_collect.setText(listBeen.get(position).getCollectnum()+"");
        holder.seller_time.setText(listBeen.get(position).getTime());
        //距离处理
        decimalFormat = new DecimalFormat("0.0");
        // Below 1000 the raw value is shown with an m suffix; from 1000 up it is divided by 1000
        // and rounded to a whole number before the 0.0 pattern, so 1500 becomes 2 and shows as
        // 2.0km, and 1449 becomes 1 and shows as 1.0km.
        if (listBeen.get(position).getDistance()<1000.0){
            holder.text_distance.setText(listBeen.get(position).getDistance()+"m");
        }else {
            distance =Math.round(listBeen.get(position).getDistance()/1000.0);
            holder.text_distance.setText(decimalFormat.format(distance)+"km");
        }
        // Each grade from 0 to 5 lights that many leading star icons pink and leaves the rest
        // gray, e.g. grade 3 gives pink, pink, pink, gray, gray; a grade outside that range
        // matches no branch and leaves the icons as they were.
        if (listBeen.get(position).getGrade()==0) {
            holder.imageViews[0].setImageResource(R.drawable.comment_gray);
            holder.imageViews[1].setImageResource(R.drawable.comment_gray);
            holder.imageViews[2].setImageResource(R.drawable.comment_gray);
            holder.imageViews[3].setImageResource(R.drawable.comment_gray);
            holder.imageViews[4].setImageResource(R.drawable.comment_gray);
        }
        if (listBeen.get(position).getGrade()==1) {
            holder.imageViews[0].setImageResource(R.drawable.comment_pink);
            holder.imageViews[1].setImageResource(R.drawable.comment_gray);
            holder.imageViews[2].setImageResource(R.drawable.comment_gray);
            holder.imageViews[3].setImageResource(R.drawable.comment_gray);
            holder.imageViews[4].setImageResource(R.drawable.comment_gray);
        }
        if (listBeen.get(position).getGrade()==2) {
            holder.imageViews[0].setImageResource(R.drawable.comment_pink);
            holder.imageViews[1].setImageResource(R.drawable.comment_pink);
            holder.imageViews[2].setImageResource(R.drawable.comment_gray);
            holder.imageViews[3].setImageResource(R.drawable.comment_gray);
            holder.imageViews[4].setImageResource(R.drawable.comment_gray);
        }
        if (listBeen.get(position).getGrade()==3) {
            holder.imageViews[0].setImageResource(R.drawable.comment_pink);
            holder.imageViews[1].setImageResource(R.drawable.comment_pink);
            holder.imageViews[2].setImageResource(R.drawable.comment_pink);
            holder.imageViews[3].setImageResource(R.drawable.comment_gray);
            holder.imageViews[4].setImageResource(R.drawable.comment_gray);
        }
        if (listBeen.get(position).getGrade()==4) {
            holder.imageViews[0].setImageResource(R.drawable.comment_pink);
            holder.imageViews[1].setImageResource(R.drawable.comment_pink);
            holder.imageViews[2].setImageResource(R.drawable.comment_pink);
            holder.imageViews[3].setImageResource(R.drawable.comment_pink);
            holder.imageViews[4].setImageResource(R.drawable.comment_gray);
        }
        if (listBeen.get(position).getGrade()==5) {
            holder.imageViews[0].setImageResource(R.drawable.comment_pink);
            holder.imageViews[1].setImageResource(R.drawable.comment_pink);
            holder.imageViews[2].setImageResource(R.drawable.comment_pink);
            holder.imageViews[3].setImageResource(R.drawable.comment_pink);
            holder.imageViews[4].setImageResource(R.drawable.comment_pink);
        }
        //item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time; onClick stays null until setOnClick is
                // called, so a tap before then throws NullPointerException.
                onClick.onClick(position);
            }
        });
        //		有几颗粉颜色的代表星级为多少
        holder.num_comment.setText(listBeen.get(position).getGrade()+"");
        holder.shop_phone.setText(listBeen.get(position).getShopPhone());
        //拨打电话
        holder.shop_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the row position to the listener stored by setPhoneClick, which must be
                // set before the number is tapped.
                phoneClick.phoneClick(position);
            }
        });
    }
    @Override
    public int getItemCount() {
        return listBeen.size();
    }

    /**
     * Finds every child view once when the row is created, so each bind only sets values on held
     * references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_store;
        private TextView store_name,addr_shop,text_see,text_collect,text_distance,num_comment
                ,seller_time,shop_phone;
        private ImageView img_shop;
        private ImageView[] imageViews = new ImageView[5];
        /**
         * Star icon ids in left-to-right order; imageViews[i] is found from imgIds[i], which is
         * the order the grade branches in onBindViewHolder rely on.
         */
        private int[] imgIds={
                R.id.comment_gray_1,R.id.comment_gray_2,R.id.comment_gray_3,
                R.id.comment_gray_4,R.id.comment_gray_5
        };

        public ViewHolder(View itemView) {
            super(itemView);
            ll_store=(LinearLayout) itemView.findViewById(R.id.ll_list);
            store_name = (TextView) itemView.findViewById(R.id.store_name);
            img_shop=(ImageView) itemView.findViewById(R.id.shop_img);
            addr_shop=(TextView) itemView.findViewById(R.id.addr_shop);
            text_see=(TextView) itemView.findViewById(R.id.text_see_item);
            text_collect=(TextView) itemView.findViewById(R.id.text_sollect);
            text_distance=(TextView) itemView.findViewById(R.id.text_distance);
            seller_time=(TextView) itemView.findViewById(R.id.seller_time);
            num_comment=(TextView) itemView.findViewById(R.id.num_comment);
            shop_phone=(TextView) itemView.findViewById(R.id.shop_phone);
            for (int i=0;i<imageViews.length;i++){
                imageViews[i] = (ImageView)itemView.findViewById(imgIds[i]);
            }
        }
    }

    //    item点击事件接口
    public interface OnClick{
        /**
         * Receives the adapter position of the tapped row.
         */
        void onClick(int position);
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    //电话图标点击事件
    public interface PhoneClick{
        /**
         * The field and setter below use RecyclerViewMainAdapter.PhoneClick rather than this
         * interface, so an implementation of this one cannot be passed to setPhoneClick.
         */
        void phoneClick(int position);
    }

    public void setPhoneClick(RecyclerViewMainAdapter.PhoneClick phoneClick) {
        this.phoneClick = phoneClick;
    }
}
