/*
 * Runs fetchData only once the view exists and the page is visible, so a pager page reloads each
 * time it is shown. Either order of the two callbacks works: a visible hint that arrives before
 * onActivityCreated is acted on when onActivityCreated runs. A hint of false never fetches.
 */
package com.example.mrluo.spa.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * A ViewPager page that loads its data each time it is shown, once its view exists.
 */
public abstract class BasePageFragment extends Fragment {
    private boolean isViewInitiated;
    private boolean isVisibleToUser;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        prepareFetchData();
    }

    /**
     * 加载页面数据
     */
    public abstract void fetchData();

    private void prepareFetchData() {
        if (isViewInitiated && isVisibleToUser) {
            fetchData();
        }
    }
}
