/*
 * Binds a caller-owned list of SellingDetail.GoodsBean items into RecyclerView rows inflated from
 * item_selling_list. Each row shows an image, a name, two counters, an intro and two prices. Taps
 * go out through two callbacks, each given the bound position: OnClick for the whole row and
 * AppointmentOnClick for the appointment text. Both callbacks are read from their fields at tap
 * time, with no null check, so each must be registered before its view can be tapped.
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
import com.example.mrluo.spa.entity.SellingDetail;
import com.example.mrluo.spa.utils.URL_Addr;

import java.util.List;

public class RecyclerViewGoodsListAdapter extends RecyclerView.Adapter<RecyclerViewGoodsListAdapter.ViewHolder> {
    private Context context;
    private List<SellingDetail.GoodsBean> sellingList;
    /**
     * Row-tap callback; it stays null until setOnClick is called.
     */
    private OnClick onClick;
    /**
     * Callback for taps on the appointment text; it stays null until setAppointmentOnClick is
     * called.
     */
    private AppointmentOnClick appointmentOnClick;

    public RecyclerViewGoodsListAdapter(List<SellingDetail.GoodsBean> sellingList, Context context) {
        this.sellingList = sellingList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selling_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The placeholder shows until the load finishes; loading into the view cancels a load
        // still running for the row the holder showed before.
        Glide.with(context).load(URL_Addr.IMG_URL + sellingList.get(position).getPphoto()).placeholder(R.drawable.spa).dontAnimate().into(holder.product_img);
        holder.product_name.setText(sellingList.get(position).getPname());
        // Appending "" turns the count into a String, so the CharSequence overload of setText is
        // used.
        holder.product_see.setText(sellingList.get(position).getNumber() + "");
        holder.product_collect.setText(sellingList.get(position).getBuynum() + "");
        holder.intro_shop.setText(sellingList.get(position).getIntro());

        // The value is turned into a String, parsed back as a double and divided by 100. For
        // example, 1999 shows "¥19.99" and 2000 shows "¥20.0". A value that does not parse throws
        // NumberFormatException.
        holder.cost.setText("¥" + Double.parseDouble(String.valueOf(sellingList.get(position).getCost())) / 100);
        holder.pcost.setText("¥" + Double.parseDouble(String.valueOf(sellingList.get(position).getPcost())) / 100);
        // The listener reports the position captured when this row was bound, not one looked up at
        // tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(position);
            }
        });
        holder.text_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appointmentOnClick.appointmentOnClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The size is read from the caller's list on each call, so changes to that list appear
        // once the adapter is notified.
        return sellingList.size();
    }

    /**
     * Replaces any earlier callback. Rows that are already bound also use the new one, because
     * their listeners read this field when tapped.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView product_img;
        private TextView product_name;
        private TextView product_see;
        private TextView product_collect;
        private TextView intro_shop;
        private TextView cost;
        private TextView pcost;
        private TextView text_appointment;

        public ViewHolder(View itemView) {
            super(itemView);
            product_img = (ImageView) itemView.findViewById(R.id.product_img);
            product_name = (TextView) itemView.findViewById(R.id.product_name);
            product_see = (TextView) itemView.findViewById(R.id.product_see);
            product_collect = (TextView) itemView.findViewById(R.id.product_collect);
            intro_shop = (TextView) itemView.findViewById(R.id.intro_shop);
            cost = (TextView) itemView.findViewById(R.id.cost);
            pcost = (TextView) itemView.findViewById(R.id.pcost);
            text_appointment = (TextView) itemView.findViewById(R.id.text_appointment);
        }
    }

    public interface OnClick {
        void onClick(int position);
    }


    public void setAppointmentOnClick(AppointmentOnClick appointmentOnClick) {
        this.appointmentOnClick = appointmentOnClick;
    }

    public interface AppointmentOnClick {
        void appointmentOnClick(int position);
    }
}
