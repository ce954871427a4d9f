/*
 * Shows consumption records in a RecyclerView as one item_consumption_record row per
 * RecordList.RowsBean, copying phone, cost and time straight into three TextViews. The ViewHolder
 * finds those views once and onBindViewHolder only sets their text; the list passed to the
 * constructor is kept, and its size is the row count.
 */
package com.example.mrluo.spa.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.RecordList;

import java.util.List;

public class SellerConsumptionRecordAdapter extends RecyclerView.Adapter<SellerConsumptionRecordAdapter.ViewHolder> {
    private List<RecordList.RowsBean> consumptionList;

    public SellerConsumptionRecordAdapter(List<RecordList.RowsBean> consumptionList) {
        this.consumptionList = consumptionList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consumption_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textViews[0].setText(consumptionList.get(position).getPhone());
        // The cost goes to setText with no hundredths conversion or currency sign, unlike the
        // seller order adapter.
        holder.textViews[1].setText(consumptionList.get(position).getCost());
        holder.textViews[2].setText(consumptionList.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return consumptionList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView[] textViews = new TextView[3];
        /**
         * textViewIds[i] fills textViews[i], so index 0 is the phone in consumption_name, index 1
         * the cost in consumption_amount and index 2 the time in consumption_time.
         */
        private int[] textViewIds = new int[]{R.id.consumption_name, R.id.consumption_amount, R.id.consumption_time};

        public ViewHolder(View itemView) {
            super(itemView);
            for (int i = 0; i < textViews.length; i++) {
                textViews[i] = (TextView) itemView.findViewById(textViewIds[i]);
            }
        }
    }
}
