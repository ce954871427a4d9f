/*
 * Titles the screen with the "toUserName" extra and adds an EaseChatFragment to the conversation
 * container. The fragment receives the launching intent's whole extras Bundle as its arguments,
 * and the back arrow calls Util.back.
 */
package com.example.mrluo.spa.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.Util;
import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 与商家聊天，界面由EaseUI的聊天fragment提供，参数即启动时的extras
 */
public class ConversationActivity extends BaseActivity {
    private ImageView back;
    private TextView title;

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_conversation);
    }

    @Override
    protected void initViews() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title_all);
    }

    @Override
    protected void initDatas() {
        title.setText(getIntent().getStringExtra("toUserName"));
        EaseChatFragment chatFragment = new EaseChatFragment();
        // The same Bundle feeds both the title and the chat, so callers put the chat fragment's
        // own argument keys in the intent next to toUserName.
        chatFragment.setArguments(getIntent().getExtras());
        // commit is asynchronous, so the fragment is attached after initDatas returns, not during
        // it.
        getSupportFragmentManager().beginTransaction().add(R.id.conversation_container, chatFragment).commit();
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.back();
            }
        });
    }
}
