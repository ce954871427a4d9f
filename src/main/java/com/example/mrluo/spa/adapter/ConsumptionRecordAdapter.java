/*
 * Shows consumption records as rows of phone, amount and time. Each record's creation time arrives
 * as English-style text. Each bind parses it with one formatter and then reformats it with a
 * second formatter into a numeric year-month-day hour:minute:second form. Both formatters and the
 * parsed date are fields shared across all binds.
 */
package com.example.mrluo.spa.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.ConsumptionUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConsumptionRecordAdapter extends RecyclerView.Adapter<ConsumptionRecordAdapter.ViewHolder> {

    private List<ConsumptionUtil.ConsumptionBean> consumptionList;
    /**
     * Holds the date parsed during the current bind; it is overwritten by every bind and read only
     * within that same call.
     */
    Date date = null;
    /**
     * 用来解析传过来的英文格式日期字符串
     */
    private SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("MMM d, yyyy h:m:s a",Locale.ENGLISH);
    /**
     * 用来格式化显示的日期
     */
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ConsumptionRecordAdapter(List<ConsumptionUtil.ConsumptionBean> consumptionList) {
        this.consumptionList = consumptionList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consumption_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViews[0].setText(consumptionList.get(position).getPhone());
        holder.textViews[1].setText(consumptionList.get(position).getSum());
        try {
            // The parser is fixed to an English locale so that month names and the AM/PM marker
            // match whatever the device language is. A string not in that shape throws
            // ParseException; the trace is then printed and the time view is left unchanged.
            date = simpleDateFormat3.parse(consumptionList.get(position).getCreated());
            holder.textViews[2].setText(simpleDateFormat2.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return consumptionList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView[]textViews = new TextView[3];
        /**
         * This order fixes which slot holds the phone, the amount and the time, as indexed in
         * onBindViewHolder.
         */
        private int[] textViewIds = new int[]{R.id.consumption_name, R.id.consumption_amount, R.id.consumption_time};

        public ViewHolder(View itemView) {
            super(itemView);
            for (int i = 0; i < textViews.length; i++) {
                textViews[i] = (TextView)itemView.findViewById(textViewIds[i]);
            }
        }
    }
}
