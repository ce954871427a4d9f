/*
 * Supplies a RecyclerView with an empty list: getItemCount returns 0, so RecyclerView never asks
 * for a holder, and the null from onCreateViewHolder and the empty bind are never reached.
 */
package com.example.mrluo.spa.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 收款记录适配器，没有数据，不显示任何行
 */
public class RecyclerViewGetRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerViewGetRecordAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
