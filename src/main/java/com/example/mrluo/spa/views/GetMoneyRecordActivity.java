/*
 * Shows the collection-record screen: it inflates its layout, sets the title text, and attaches a
 * RecyclerView with a vertical LinearLayoutManager and a RecyclerViewGetRecordAdapter built with
 * no arguments. The back view is the only click target wired up, and it calls Util.back().
 */
package com.example.mrluo.spa.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.RecyclerViewGetRecordAdapter;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.Util;

public class GetMoneyRecordActivity extends BaseActivity implements View.OnClickListener{
    private ImageView back;
    private TextView title;
    private RecyclerView recycler_record;
    private RecyclerViewGetRecordAdapter recyclerViewGetRecordAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void bindLayout() {
     setContentView(R.layout.activity_get_money_record);
    }

    @Override
    protected void initViews() {
        // initDatas and initListener dereference title and back, so these lookups must have run
        // first or those calls throw a NullPointerException.
        title=findViewById(R.id.title_all);
        back=findViewById(R.id.back);
        recycler_record=findViewById(R.id.recycler_record);
    }

    @Override
    protected void initDatas() {
        title.setText("收款记录");
        setRecycler();
    }

    @Override
    protected void initListener() {
     back.setOnClickListener(this);
    }

    /**
     * A fresh adapter is created on each call, and this activity gives it no list, so whatever
     * rows appear come from the adapter itself.
     */
    private void setRecycler() {
        recycler_record.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewGetRecordAdapter=new RecyclerViewGetRecordAdapter();
        recycler_record.setAdapter(recyclerViewGetRecordAdapter);
    }

    @Override
    public void onClick(View view) {
            switch (view.getId()){
                case R.id.back:
                    Util.back();
                    break;
                    default:
                        break;
            }
    }
}
