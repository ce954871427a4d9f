/*
 * Order detail screen for an order that is waiting for service, reusing the activity_indent_detail
 * layout and choosing which sections show. initDatas shows the cancel-service row and the waiting
 * section and hides ll. The only click handled is back, which leaves through Util.back.
 */
package com.example.mrluo.spa.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.Util;

public class WaitServiceIndentDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private RelativeLayout rl_cancel_service;
    // 确认与提交订单的布局
    private LinearLayout ll, ll_wait_service;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_indent_detail);
    }

    @Override
    protected void initViews() {
        ll = (LinearLayout) findViewById(R.id.ll);
        ll_wait_service = (LinearLayout) findViewById(R.id.ll_wait_service);
        rl_cancel_service = (RelativeLayout) findViewById(R.id.rl_cancel_service);
        title = (TextView) findViewById(R.id.title_all);
        back = (ImageView) findViewById(R.id.back);
    }

    @Override
    protected void initDatas() {
        title.setText("订单详情");
        rl_cancel_service.setVisibility(View.VISIBLE);
        // INVISIBLE hides ll but keeps its space in the layout, unlike GONE.
        ll.setVisibility(View.INVISIBLE);
        ll_wait_service.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://退出页面
                // With no break, this case falls into default, which only breaks, so the outcome
                // is the same.
                Util.back();
            default:
                break;

        }
    }
}
