/*
 * Lists a seller's withdrawal records passed in by the caller as a serializable List under
 * "sellerRecordList", with a back button that leaves the screen. Nothing is fetched here, so the
 * list shows exactly what the intent carried.
 */
package com.example.mrluo.spa.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.SellerConsumptionRecordAdapter;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.entity.RecordList;
import com.example.mrluo.spa.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖家提现记录，显示卖家"我的"页面传来的记录
 */
public class SellerConsumptionRecordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private RecyclerView recycler_seller_consumption;
    private List<RecordList.RowsBean> sellerRecordList;

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_seller_consumption_record);
    }

    @Override
    protected void initViews() {
        title = findViewById(R.id.title_all);
        back = findViewById(R.id.back);
        recycler_seller_consumption = findViewById(R.id.recycler_seller_consumption);
    }

    @Override
    protected void initDatas() {
        title.setText("提现记录");
        // The list is null when the records had not loaded yet.
        sellerRecordList = (List<RecordList.RowsBean>) getIntent().getSerializableExtra("sellerRecordList");
        if (sellerRecordList == null) {
            // An empty list gives the adapter a non-null list, and the screen then shows no rows.
            sellerRecordList = new ArrayList<>();
        }
        // A RecyclerView lays out no rows until it has a layout manager.
        recycler_seller_consumption.setLayoutManager(new LinearLayoutManager(this));
        recycler_seller_consumption.setAdapter(new SellerConsumptionRecordAdapter(sellerRecordList));
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so every other id falls through
        // to default.
        switch (view.getId()) {
            case R.id.back:
                Util.back();
                break;
            default:
                break;
        }
    }
}
