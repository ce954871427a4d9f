/*
 * Binds a list of order records into service-record rows for a RecyclerView, with the row's labels
 * and buttons chosen by an order-type code fixed in the constructor. onCreateViewHolder inflates
 * one row layout, and the ViewHolder caches ten text views by index plus two image views.
 * onBindViewHolder fills them for one of four type codes ("fwz", "dfw", "dpj", "ywc"), turning
 * amounts in hundredths into yuan and loading both images with Glide. Taps are not handled here;
 * they are passed, with the row's bind-time position, to four callback interfaces that the owner
 * installs through setters before the list is shown.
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
import com.example.mrluo.spa.entity.OrderStatus;
import com.example.mrluo.spa.utils.URL_Addr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 服务记录的适配器
 */

public class RecyclerViewServiceAdapter extends RecyclerView.Adapter<RecyclerViewServiceAdapter.ViewHolder> {
    //上下文
    private Context context;

    //订单列表
    private List<OrderStatus.DfwListBean> dfwList;
    //订单类型
    private String type = "";

    /**
     * Looks up every child view once per inflated row so that binding only sets values. Other code
     * reaches each text view through its index in textViews.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        //待服务适配器的各个布局
        TextView[] textViews = new TextView[10];
        /**
         * The array order is the index contract: textViews[i] is the view with textViewIds[i]. The
         * inline numbers 1 to 10 therefore match indexes 0 to 9, so "取消服务" is textViews[0] and
         * "开始服务" is textViews[8]. The constructor loops over textViews.length and reads this array
         * with the same index, so both arrays must keep the same length.
         */
        int[] textViewIds = {
                R.id.tv_cancel_service,//1：取消服务
                R.id.notify_class,//2:通知
                R.id.text_shop_name,//3:店名
                R.id.text_product_name,//4:产品名
                R.id.price_service_record,//5:产品价格
                R.id.personal_num,//6:人数
                R.id.text_price_all,//7:合计
                R.id.tv_delete_service,//8:删除
                R.id.tv_start_service,//9：开始服务
                R.id.text_product_time//10：产品时间

        };
        /**
         * Receives the product image from getPhoto().
         */
        ImageView shop_img;
        /**
         * Receives the merchant photo from getShopphoto().
         */
        ImageView shop_photo;

        /**
         * 构造
         *
         * @param itemView 条目布局
         */
        public ViewHolder(View itemView) {
            super(itemView);

            for (int i = 0; i < textViews.length; i++) {
                // findViewById returns null when the id is absent from the inflated layout; a
                // later setText on that slot would then throw.
                textViews[i] = (TextView) itemView.findViewById(textViewIds[i]);
            }
            shop_img = itemView.findViewById(R.id.shop_img);
            shop_photo = itemView.findViewById(R.id.shop_photo);

        }
    }

    //简单日期格式
    private SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("MMM d, yyyy K:m:s a", Locale.ENGLISH);
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Date date = null;

    /**
     * 构造
     *
     * @param type 订单类型
     */
    public RecyclerViewServiceAdapter(String type, List<OrderStatus.DfwListBean> dfwList, Context context) {
        // Selects the branch in onBindViewHolder for every row. It must not be null, because
        // switching on a null String throws a NullPointerException.
        this.type = type;
        // The caller's list is kept by reference, not copied. Changes the caller makes to it show
        // up only after the adapter is notified.
        this.dfwList = dfwList;

        // Used only as the Glide.with target for the image loads in onBindViewHolder.
        this.context = context;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take the parent's layout
        // params, while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //根据类型加载数据;
        switch (type) {
            // In-service rows get no click listeners, so tapping a row or its views in this mode
            // does nothing.
            case "fwz":
                //服务中
                holder.textViews[1].setText("服务中");
                holder.textViews[0].setVisibility(View.GONE);
                //产品名
                holder.textViews[3].setText(dfwList.get(position).getName());
                //产品价格
                if (dfwList.get(position).getCose() < 100) {
                    //不足一元 的价格
                    double money = 1.00;
                    // Amounts under 100 come out below one yuan, for example 50 gives "￥0.5" and 5
                    // gives "￥0.05". A negative amount also takes this branch.
                    money = Double.parseDouble(String.valueOf(dfwList.get(position).getCose())) / 100.00;
                    holder.textViews[4].setText("￥"+money);
                } else if (dfwList.get(position).getCose() >= 100) {
                    // For amounts of 100 or more the value is divided as a double too. For
                    // example, 250 is shown as "￥2.5" and 1999 as "￥19.99".
                    holder.textViews[4].setText("￥" + (dfwList.get(position).getCose() / 100.0));
                }
                //合计价格
                if (dfwList.get(position).getZcose() < 100) {
                    //不足一元 的价格
                    double money = 1.00;
                    // The total uses the same hundredths conversion, so 80 is shown as "￥0.8".
                    money = Double.parseDouble(String.valueOf(dfwList.get(position).getZcose())) / 100.00;
                    holder.textViews[6].setText("￥"+money);
                } else if (dfwList.get(position).getZcose() >= 100) {
                    // The total keeps its fraction too: 1050 is shown as "￥10.5".
                    holder.textViews[6].setText("￥" + (dfwList.get(position).getZcose() / 100.0));
                }
                //商家照片
                Glide.with(context).load(URL_Addr.IMG_URL + dfwList.get(position).getShopphoto()).placeholder(R.drawable.spa).dontAnimate().into(holder.shop_photo);
                //商家名
                holder.textViews[2].setText(dfwList.get(position).getShopname());
                //产品图片
                Glide.with(context).load(URL_Addr.IMG_URL + dfwList.get(position).getPhoto()).placeholder(R.drawable.spa).dontAnimate().into(holder.shop_img);
                //人数
                holder.textViews[5].setText("共" + dfwList.get(position).getNumber() + "人");

                //订单时间
                holder.textViews[9].setText(dfwList.get(position).getTime());

                break;
            // Pending-service rows are the only mode that wires the cancel and start-service
            // callbacks.
            case "dfw":
                //待服务
                if (dfwList.get(position).getStatus() == 2) {
                    //已接单
                    holder.textViews[8].setVisibility(View.VISIBLE);
                    // Status 2 is the only status that shows the start-service button, so only
                    // accepted orders can trigger startService.
                    holder.textViews[1].setText("已接单");
                } else {
                    // Other statuses get the layout's hidden button and label back, as a recycled
                    // row may still show those of an accepted order.
                    holder.textViews[8].setVisibility(View.GONE);
                    holder.textViews[1].setText("待接单");
                }
                //产品名
                holder.textViews[3].setText(dfwList.get(position).getName());
                //产品价格
                if (dfwList.get(position).getCose() < 100) {
                    //不足一元 的价格
                    double money = 1.00;
                    money = Double.parseDouble(String.valueOf(dfwList.get(position).getCose())) / 100.00;
                    holder.textViews[4].setText("￥"+money);
                } else if (dfwList.get(position).getCose() >= 100) {
                    // The price conversion in this case and the two cases below is the same as in
                    // the "fwz" case.
                    holder.textViews[4].setText("￥" + (dfwList.get(position).getCose() / 100.0));
                }
                //合计价格
                if (dfwList.get(position).getZcose() < 100) {
                    //不足一元 的价格
                    double money = 1.00;
                    money = Double.parseDouble(String.valueOf(dfwList.get(position).getZcose())) / 100.00;
                    holder.textViews[6].setText("￥"+ money);
                } else if (dfwList.get(position).getZcose() >= 100) {
                    holder.textViews[6].setText("￥" + (dfwList.get(position).getZcose() / 100.0));
                }
                //人数
                holder.textViews[5].setText("共" + dfwList.get(position).getNumber() + "人");
                //产品图片
                Glide.with(context).load(URL_Addr.IMG_URL + dfwList.get(position).getPhoto()).placeholder(R.drawable.spa).dontAnimate().into(holder.shop_img);
                //商家图片
                Glide.with(context).load(URL_Addr.IMG_URL + dfwList.get(position).getShopphoto()).placeholder(R.drawable.spa).dontAnimate().into(holder.shop_photo);
                //商家名
                holder.textViews[2].setText(dfwList.get(position).getShopname());
                // The listener captures position as it was at bind time. If the list changes
                // without a rebind, a tap reports the old index.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setOnClick must have been called before any tap, because the field is
                        // used without a null check.
                        onClick.onClick(position);
                    }
                });
                // Cancel taps go to the CancelService callback. This view stays visible here
                // because only the "fwz" and "ywc" cases set it to GONE.
                holder.textViews[0].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelService.cancelService(position);
                    }
                });
                //开始服务
                holder.textViews[8].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A view set to GONE receives no taps, so this callback is reached only
                        // for rows with status 2.
                        startService.startService(position);
                    }
                });
                //订单时间
                holder.textViews[9].setText(dfwList.get(position).getTime());
                break;
            // Awaiting-review rows reuse the cancel view as a "立即评价" button and show the delete
            // button.
            case "dpj":
                //待评价
                holder.textViews[1].setText("待评价");
                holder.textViews[0].setText("立即评价");

                // The delete view is made visible here and in "ywc" and then wired to
                // DeleteIndent.
                holder.textViews[7].setVisibility(View.VISIBLE);
                //产品名
                holder.textViews[3].setText(dfwList.get(position).getName());
                //产品价格
                if (dfwList.get(position).getCose() < 100) {
                    //不足一元 的价格
                    double money = 1.00;
                    money = Double.parseDouble(String.valueOf(dfwList.get(position).getCose())) / 100.00;
                    holder.textViews[4].setText("￥"+money);
                } else if (dfwList.get(position).getCose() >= 100) {
                    holder.textViews[4].setText("￥" + (dfwList.get(position).getCose() / 100.0));
                }
                //合计价格
                if (dfwList.get(position).getZcose() < 100) {
                    //不足一元 的价格
                    double money = 1.00;
                    money = Double.parseDouble(String.valueOf(dfwList.get(position).getZcose())) / 100.00;
                    holder.textViews[6].setText("￥"+ money);
                } else if (dfwList.get(position).getZcose() >= 100) {
                    holder.textViews[6].setText("￥" + (dfwList.get(position).getZcose() / 100.0));
                }
                //人数
                holder.textViews[5].setText("共" + dfwList.get(position).getNumber() + "人");
                Glide.with(context).load(URL_Addr.IMG_URL + dfwList.get(position).getPhoto()).placeholder(R.drawable.spa).dontAnimate().into(holder.shop_img);
                Glide.with(context).load(URL_Addr.IMG_URL + dfwList.get(position).getShopphoto()).placeholder(R.drawable.spa).dontAnimate().into(holder.shop_photo);
                //商家名
                holder.textViews[2].setText(dfwList.get(position).getShopname());
                //删除订单
                holder.textViews[7].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setDeleteIndent must have been called before a tap, because the field is
                        // used without a null check.
                        deleteIndent.deleteIndent(position);
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClick.onClick(position);
                    }
                });
                //订单时间
                holder.textViews[9].setText(dfwList.get(position).getTime());
                break;

            // Completed rows derive both the label and the review button from the status code.
            case "ywc":
                //已完成
                holder.textViews[0].setVisibility(View.GONE);
                // Statuses other than 8, 9, 4, 5 and 6 leave the label text as it was.
                if (dfwList.get(position).getStatus() == 8) {
                    //状态是8
                    holder.textViews[1].setText("订单已取消");
                    holder.textViews[0].setVisibility(View.GONE);
                } else if (dfwList.get(position).getStatus() == 9) {
                    //状态是9
                    holder.textViews[1].setText("商家已拒绝");
                    holder.textViews[0].setVisibility(View.GONE);
                }else if (dfwList.get(position).getStatus() == 4) {
                    //状态是4
                    holder.textViews[1].setText("未评价");
                    // Status 4 is the only completed status that shows the reused cancel view,
                    // relabelled "立即评价".
                    holder.textViews[0].setVisibility(View.VISIBLE);
                    holder.textViews[0].setText("立即评价");
                }else if (dfwList.get(position).getStatus() == 5) {
                    //状态是5
                    holder.textViews[1].setText("已评价");
                    holder.textViews[0].setVisibility(View.GONE);
                }
                else if (dfwList.get(position).getStatus() == 6) {
                    //状态是6
                    holder.textViews[1].setText("已回复");
                    holder.textViews[0].setVisibility(View.GONE);
                }

                // Every completed row gets a delete button, whatever its status.
                holder.textViews[7].setVisibility(View.VISIBLE);
                //产品名
                holder.textViews[3].setText(dfwList.get(position).getName());
                //产品价格
                if (dfwList.get(position).getCose() < 100) {
                    //不足一元 的价格
                    double money = 1.00;
                    money = Double.parseDouble(String.valueOf(dfwList.get(position).getCose())) / 100.00;
                    holder.textViews[4].setText("￥"+money);
                } else if (dfwList.get(position).getCose() >= 100) {
                    holder.textViews[4].setText("￥" + (dfwList.get(position).getCose() / 100.0));
                }
                //合计价格
                if (dfwList.get(position).getZcose() < 100) {
                    //不足一元 的价格
                    double money = 1.00;
                    money = Double.parseDouble(String.valueOf(dfwList.get(position).getZcose())) / 100.00;
                    holder.textViews[6].setText("￥"+ money);
                } else if (dfwList.get(position).getZcose() >= 100) {
                    holder.textViews[6].setText("￥" + (dfwList.get(position).getZcose() / 100.0));
                }
                //人数
                holder.textViews[5].setText("共" + dfwList.get(position).getNumber() + "人");
                //产品图片
                Glide.with(context).load(URL_Addr.IMG_URL + dfwList.get(position).getPhoto()).placeholder(R.drawable.spa).dontAnimate().into(holder.shop_img);
                Glide.with(context).load(URL_Addr.IMG_URL + dfwList.get(position).getShopphoto()).placeholder(R.drawable.spa).dontAnimate().into(holder.shop_photo);
                //商家名
                holder.textViews[2].setText(dfwList.get(position).getShopname());
                // Like the other modes, the row tap reports the bind-time position to OnClick.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClick.onClick(position);
                    }
                });
                //删除订单
                holder.textViews[7].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteIndent.deleteIndent(position);
                    }
                });
                //订单时间
                holder.textViews[9].setText(dfwList.get(position).getTime());
                break;
        }

    }

    /**
     * The row count is taken straight from the list the constructor received.
     */
    @Override
    public int getItemCount() {
        // An empty list gives 0 rows. The list itself must not be null, since size() is called on
        // it.
        if (dfwList.size() != 0) {
            return dfwList.size();
        } else {
            return 0;
        }
    }

    //接口回调，条目点击
    public interface OnClick {
        /**
         * Receives the adapter position at which the tapped row was bound.
         */
        void onClick(int position);
    }

    //点击事件
    private OnClick onClick;

    /**
     * Must be called before rows in the "dfw", "dpj" or "ywc" modes are tapped.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    //接口回调，取消服务
    public interface CancelService {
        /**
         * Receives the position of the row whose cancel view was tapped in "dfw" mode.
         */
        void cancelService(int position);
    }

    //取消点击
    private CancelService cancelService;

    /**
     * Needed only for the "dfw" mode, which is the only one that wires cancel taps.
     */
    public void setCancelService(CancelService cancelService) {
        this.cancelService = cancelService;
    }

    //接口回调,删除订单
    public interface DeleteIndent {
        /**
         * Receives the position of the row whose delete view was tapped in "dpj" or "ywc" mode.
         */
        void deleteIndent(int position);
    }

    /**
     * Set through setDeleteIndent and used by the delete listeners in "dpj" and "ywc".
     */
    private DeleteIndent deleteIndent;

    /**
     * Must be set before delete taps can occur in the "dpj" and "ywc" modes.
     */
    public void setDeleteIndent(DeleteIndent deleteIndent) {
        this.deleteIndent = deleteIndent;
    }
    //接口回调，开始服务
    public interface StartService {
        /**
         * Receives the position of an accepted (status 2) pending row whose start button was
         * tapped.
         */
        void startService(int position);
    }

    /**
     * Used only by the start-service listener in "dfw" mode.
     */
    private StartService startService;

    /**
     * Needed only when the adapter runs in "dfw" mode.
     */
    public void setStartService(StartService startService) {
        this.startService = startService;
    }
}
