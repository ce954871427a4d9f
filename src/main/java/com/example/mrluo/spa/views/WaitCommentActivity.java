/*
 * Order detail screen for an order that awaits a comment, built on the shared
 * activity_indent_detail layout. initDatas makes visible the two sections this order state needs.
 * In onClick, both the comment row and the comment button open CommentRightNowActivity through
 * IntentUtil, while back leaves through Util.back.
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
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.Util;

public class WaitCommentActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private RelativeLayout rl_delete_indent, rl_comment;
    private TextView tv_delete_indent;
    private TextView comment_detail;
    /**
     * Both keep the visibility the layout gives them until initDatas switches them to VISIBLE.
     */
    private LinearLayout ll_comment_not, ll_wait_service;// 订单详情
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
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title_all);
        ll_comment_not = (LinearLayout) findViewById(R.id.ll_comment_not);
        ll_wait_service = (LinearLayout) findViewById(R.id.ll_wait_service);
        rl_delete_indent = (RelativeLayout) findViewById(R.id.rl_delete_indent);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        tv_delete_indent = (TextView) findViewById(R.id.tv_delete_indent);
        comment_detail = (TextView) findViewById(R.id.comment_detail);
    }

    @Override
    protected void initDatas() {
        title.setText("订单详情");
        ll_comment_not.setVisibility(View.VISIBLE);
        ll_wait_service.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        comment_detail.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete_indent:
                Util.back();
                break;
            // Both the row and the comment button open the same CommentRightNowActivity, passing
            // getBaseContext() rather than the activity itself to IntentUtil.startA.
            case R.id.rl_comment://点击评论状态
                IntentUtil.startA(getBaseContext(), CommentRightNowActivity.class);
                break;
            case R.id.comment_detail://去评论
                IntentUtil.startA(getBaseContext(), CommentRightNowActivity.class);
                break;
            case R.id.back://退出页面
                Util.back();
                break;
        }
    }
}
