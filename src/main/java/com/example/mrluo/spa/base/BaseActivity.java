/*
 * Fixes the startup order for subclass activities: after the framework's onCreate, each subclass
 * sets its layout, then finds its views, then loads its data, then wires its listeners, so each
 * step can rely on the ones before it.
 */
package com.example.mrluo.spa.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindLayout();
        initViews();
        initDatas();
        initListener();
    }

    /**
     * 绑定layout
     */
    protected abstract void bindLayout();

    /**
     * 初始化视图id
     */
    protected abstract void initViews();

    /**
     * 初始化数据源
     */
    protected abstract void initDatas();

    /**
     * 集成同意绑定回调结果
     */
    protected abstract void initListener();
}
