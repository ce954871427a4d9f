/*
 * Binds seller order rows into a RecyclerView, filling each card from a
 * SellerIndentdjd.SellerListBean and choosing the status label, visible buttons and click handlers
 * by the type string fixed at construction. onCreateViewHolder inflates
 * item_service_record_seller, and the ViewHolder caches its eleven TextViews and the image once.
 * onBindViewHolder then switches on type and writes the name, prices, head count, phone, user
 * name, time and photo into those views. Button and row taps are not handled here; each is passed,
 * with the bound position, to one of four callback interfaces that the owner installs through the
 * setters.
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
import com.example.mrluo.spa.entity.SellerIndentdjd;
import com.example.mrluo.spa.utils.URL_Addr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecyclerViewServiceSellerAdapter extends RecyclerView.Adapter<RecyclerViewServiceSellerAdapter.ViewHolder> {
    private List<SellerIndentdjd.SellerListBean> sellerListBeanList;
    /**
     * Selects the branch in onBindViewHolder, where only "djd", "dfw", "dhf" and "ywc" bind
     * anything and any other value leaves the inflated layout as it is; it must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    private String type = "";
    private SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("MMM d, yyyy K:m:s a", Locale.ENGLISH);
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date = null;
    /**
     * All four callbacks start as null and are called directly inside click listeners, so the
     * matching setter must run before the user can tap a view that fires one.
     */
    private OnClick onClick;
    private OnClickRefuse onClickRefuse;
    private OnClickEnd onClickEnd;
    private ItemOnClick itemOnClick;
    /**
     * Used only as the Glide request owner for each photo load.
     */
    private Context context;

    /**
     * Keeps the caller's list object itself rather than a copy, so adding or removing items there
     * and then notifying the adapter changes what is shown.
     */
    public RecyclerViewServiceSellerAdapter(String type, Context context, List<SellerIndentdjd.SellerListBean> sellerListBeanList) {
        this.type = type;
        this.sellerListBeanList = sellerListBeanList;
        this.context = context;

    }

    @Override
    public RecyclerViewServiceSellerAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout params of the XML root apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_record_seller, parent, false);
        return new RecyclerViewServiceSellerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewServiceSellerAdapter.ViewHolder holder, final int position) {
        // Every branch fills indexes 0, 1, 3, 4, 6, 7 and 10 and the photo in the same way; the
        // branches differ in the status label at index 2, which of buttons 5, 8 and 9 are shown
        // and which callbacks they fire.
        switch (type) {
            case "djd":
                holder.textViews[0].setText(sellerListBeanList.get(position).getName());
                // Cose is stored in hundredths and shown divided by 100.0, and below 100 it goes
                // through String.valueOf and Double.parseDouble first, so 50 becomes 50.0 and
                // shows as "￥0.5".
                if (sellerListBeanList.get(position).getCose() < 100) {
                    //小于一块钱
                    holder.textViews[1].setText("￥" + Double.parseDouble(String.valueOf(sellerListBeanList.get(position).getCose())) / 100.0 + "");
                } else if (sellerListBeanList.get(position).getCose() >= 100) {
                    // At 100 or more, the value is divided by 100.0 as well, so 150 shows as
                    // "￥1.5".
                    holder.textViews[1].setText("￥" + sellerListBeanList.get(position).getCose() / 100.0 + "");
                }
                // Zcose gets the same hundredths conversion into index 4: 2500 shows as "￥25.0",
                // because Java prints the double with a trailing .0, and 0 shows as "￥0.0".
                if (sellerListBeanList.get(position).getZcose() < 100) {
                    holder.textViews[4].setText("￥" + Double.parseDouble(String.valueOf(sellerListBeanList.get(position).getZcose())) / 100.0 + "");
                } else if (sellerListBeanList.get(position).getZcose() >= 100) {
                    holder.textViews[4].setText("￥" + sellerListBeanList.get(position).getZcose() / 100.0 + "");
                }
                // Wraps the count as 共N人, so a number of 3 reads 共3人.
                holder.textViews[3].setText("共" + sellerListBeanList.get(position).getNumber() + "人");
                holder.textViews[6].setText(sellerListBeanList.get(position).getPhone());
                holder.textViews[7].setText(sellerListBeanList.get(position).getUsername());
                // The image address is URL_Addr.IMG_URL with the photo path appended; the spa
                // drawable shows until the download finishes, and dontAnimate swaps the image in
                // without a fade.
                Glide.with(context)
                        .load(URL_Addr.IMG_URL + sellerListBeanList.get(position).getPhoto())
                        .placeholder(R.drawable.spa)
                        .dontAnimate().into(holder.product_img);
                // The listener closes over the position given at bind time, so the callback
                // receives that index into sellerListBeanList rather than the holder's current
                // adapter position.
                holder.textViews[5].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClick.onClick(position);
                    }
                });
                // The "djd" row shows both the index 5 action, reported to OnClick, and the index
                // 8 action, reported to OnClickRefuse.
                holder.textViews[8].setVisibility(View.VISIBLE);
                holder.textViews[8].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickRefuse.onClickRefuse(position);
                    }
                });
                // A tap anywhere else on the card goes to ItemOnClick.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemOnClick.itemOnClick(position);
                    }
                });
                holder.textViews[10].setText(sellerListBeanList.get(position).getTime());
                break;
            case "dfw":
                // Status 2 hides buttons 5 and 9, and status 3 keeps 5 hidden but shows 9; any
                // other status leaves the index 2 text and both visibilities untouched.
                if (sellerListBeanList.get(position).getStatus() == 2) {
                    holder.textViews[2].setText("已接单");
                    holder.textViews[5].setVisibility(View.INVISIBLE);
                    holder.textViews[9].setVisibility(View.INVISIBLE);
                } else if (sellerListBeanList.get(position).getStatus() == 3) {
                    holder.textViews[2].setText("服务中");
                    holder.textViews[5].setVisibility(View.INVISIBLE);
                    holder.textViews[9].setVisibility(View.VISIBLE);
                }
                if (sellerListBeanList.get(position).getCose() < 100) {
                    //小于一块钱
                    holder.textViews[1].setText("￥" + Double.parseDouble(String.valueOf(sellerListBeanList.get(position).getCose())) / 100.0 + "");
                } else if (sellerListBeanList.get(position).getCose() >= 100) {
                    holder.textViews[1].setText("￥" + sellerListBeanList.get(position).getCose() / 100.0 + "");
                }
                if (sellerListBeanList.get(position).getZcose() < 100) {
                    holder.textViews[4].setText("￥" + Double.parseDouble(String.valueOf(sellerListBeanList.get(position).getZcose())) / 100.0 + "");
                } else if (sellerListBeanList.get(position).getZcose() >= 100) {
                    holder.textViews[4].setText("￥" + sellerListBeanList.get(position).getZcose() / 100.0 + "");
                }
                holder.textViews[0].setText(sellerListBeanList.get(position).getName());
                holder.textViews[3].setText("共" + sellerListBeanList.get(position).getNumber() + "人");
                holder.textViews[6].setText(sellerListBeanList.get(position).getPhone());
                holder.textViews[7].setText(sellerListBeanList.get(position).getUsername());
                Glide.with(context)
                        .load(URL_Addr.IMG_URL + sellerListBeanList.get(position).getPhoto())
                        .placeholder(R.drawable.spa)
                        .dontAnimate().into(holder.product_img);
                // The listener is attached even when index 9 is INVISIBLE, but an invisible view
                // gets no touches, so OnClickEnd can fire only while the button is shown, as it is
                // after a status 3 bind.
                holder.textViews[9].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickEnd.onClickEnd(position);
                    }
                });
                holder.textViews[10].setText(sellerListBeanList.get(position).getTime());
                break;
            // A fixed label 待回复 is used with button texts 立即回复 and 删除订单; the delete button at
            // index 8 reports to OnClickRefuse, the same callback that index 8 uses in the "djd"
            // branch.
            case "dhf":
                holder.textViews[2].setText("待回复");
                holder.textViews[5].setText("立即回复");
                holder.textViews[8].setVisibility(View.VISIBLE);
                holder.textViews[8].setText("删除订单");
                if (sellerListBeanList.get(position).getCose() < 100) {
                    //小于一块钱
                    holder.textViews[1].setText("￥" + Double.parseDouble(String.valueOf(sellerListBeanList.get(position).getCose())) / 100.0 + "");
                } else if (sellerListBeanList.get(position).getCose() >= 100) {
                    holder.textViews[1].setText("￥" + sellerListBeanList.get(position).getCose() / 100.0 + "");
                }
                if (sellerListBeanList.get(position).getZcose() < 100) {
                    holder.textViews[4].setText("￥" + Double.parseDouble(String.valueOf(sellerListBeanList.get(position).getZcose())) / 100.0 + "");
                } else if (sellerListBeanList.get(position).getZcose() >= 100) {
                    holder.textViews[4].setText("￥" + sellerListBeanList.get(position).getZcose() / 100.0 + "");
                }
                holder.textViews[0].setText(sellerListBeanList.get(position).getName());
                holder.textViews[3].setText("共" + sellerListBeanList.get(position).getNumber() + "人");
                holder.textViews[6].setText(sellerListBeanList.get(position).getPhone());
                holder.textViews[7].setText(sellerListBeanList.get(position).getUsername());
                Glide.with(context)
                        .load(URL_Addr.IMG_URL + sellerListBeanList.get(position).getPhoto())
                        .placeholder(R.drawable.spa)
                        .dontAnimate().into(holder.product_img);
                holder.textViews[8].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickRefuse.onClickRefuse(position);
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemOnClick.itemOnClick(position);
                    }
                });
                holder.textViews[10].setText(sellerListBeanList.get(position).getTime());
                break;
            // Status 6, 8, 9 and 4 each set their own label at index 2 and remove button 5 with
            // GONE, which, unlike INVISIBLE, also frees its space in the layout; other status
            // values leave both unchanged.
            case "ywc":
                if (sellerListBeanList.get(position).getStatus() == 6) {
                    holder.textViews[2].setText("已回复");
                    holder.textViews[5].setVisibility(View.GONE);
                } else if (sellerListBeanList.get(position).getStatus() == 8) {
                    holder.textViews[2].setText("用户已取消");
                    holder.textViews[5].setVisibility(View.GONE);
                } else if (sellerListBeanList.get(position).getStatus() == 9) {
                    holder.textViews[2].setText("已拒绝");
                    holder.textViews[5].setVisibility(View.GONE);
                } else if (sellerListBeanList.get(position).getStatus() == 4) {
                    holder.textViews[2].setText("已完成");
                    holder.textViews[5].setVisibility(View.GONE);
                }
                // Index 8 is always shown in this branch as 删除订单, and its tap, like the row tap,
                // goes back through OnClickRefuse and ItemOnClick with the bound position.
                holder.textViews[8].setVisibility(View.VISIBLE);
                holder.textViews[8].setText("删除订单");
                if (sellerListBeanList.get(position).getCose() < 100) {
                    //小于一块钱
                    holder.textViews[1].setText("￥" + Double.parseDouble(String.valueOf(sellerListBeanList.get(position).getCose())) / 100.0 + "");
                } else if (sellerListBeanList.get(position).getCose() >= 100) {
                    holder.textViews[1].setText("￥" + sellerListBeanList.get(position).getCose() / 100.0 + "");
                }
                if (sellerListBeanList.get(position).getZcose() < 100) {
                    holder.textViews[4].setText("￥" + Double.parseDouble(String.valueOf(sellerListBeanList.get(position).getZcose())) / 100.0 + "");
                } else if (sellerListBeanList.get(position).getZcose() >= 100) {
                    holder.textViews[4].setText("￥" + sellerListBeanList.get(position).getZcose() / 100.0 + "");
                }
                holder.textViews[0].setText(sellerListBeanList.get(position).getName());
                holder.textViews[3].setText("共" + sellerListBeanList.get(position).getNumber() + "人");
                holder.textViews[6].setText(sellerListBeanList.get(position).getPhone());
                holder.textViews[7].setText(sellerListBeanList.get(position).getUsername());
                Glide.with(context)
                        .load(URL_Addr.IMG_URL + sellerListBeanList.get(position).getPhoto())
                        .placeholder(R.drawable.spa)
                        .dontAnimate().into(holder.product_img);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemOnClick.itemOnClick(position);
                    }
                });
                holder.textViews[8].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickRefuse.onClickRefuse(position);
                    }
                });
                holder.textViews[10].setText(sellerListBeanList.get(position).getTime());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The size is read on every call, so the list must not be null, or RecyclerView's first
        // layout throws.
        return sellerListBeanList.size();
    }

    /**
     * Every child view is looked up once when the holder is created, so binding only indexes the
     * cached array.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView[] textViews = new TextView[11];
        /**
         * Order matters, because textViewIds[i] fills textViews[i]: 0 product_name, 1
         * price_service_record, 2 notify_class, 3 num_text, 4 zcose_text, 5 tv_now_service, 6
         * phone_text, 7 name_text, 8 tv_refuse_service, 9 tv_end_service, 10 product_time.
         */
        private int[] textViewIds = new int[]{R.id.product_name, R.id.price_service_record, R.id.notify_class, R.id.num_text,
                R.id.zcose_text, R.id.tv_now_service, R.id.phone_text, R.id.name_text, R.id.tv_refuse_service, R.id.tv_end_service, R.id.product_time};

        private ImageView product_img;

        public ViewHolder(View itemView) {
            super(itemView);
            // The loop runs to textViews.length, so textViewIds must hold at least eleven entries,
            // or the lookup throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < textViews.length; i++) {
                textViews[i] = (TextView) itemView.findViewById(textViewIds[i]);
            }
            product_img = (ImageView) itemView.findViewById(R.id.product_img);
        }
    }

    /**
     * Fired only by the index 5 button in the "djd" branch.
     */
    public interface OnClick {
        public void onClick(int position);
    }

    /**
     * Fired by the index 8 button in the "djd", "dhf" and "ywc" branches.
     */
    public interface OnClickRefuse {
        public void onClickRefuse(int position);
    }

    /**
     * Fired by the index 9 button in the "dfw" branch.
     */
    public interface OnClickEnd {
        public void onClickEnd(int position);
    }

    /**
     * Fired by a tap on the whole row in the "djd", "dhf" and "ywc" branches.
     */
    public interface ItemOnClick {
        public void itemOnClick(int position);
    }

    /**
     * Replaces any earlier callback, and listeners that are already attached use the new one too,
     * because they read the field at click time.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public void setOnClickRefuse(OnClickRefuse onClickRefuse) {
        this.onClickRefuse = onClickRefuse;
    }

    public void setOnClickEnd(OnClickEnd onClickEnd) {
        this.onClickEnd = onClickEnd;
    }

    public void setItemOnClick(ItemOnClick itemOnClick) {
        this.itemOnClick = itemOnClick;
    }
}
