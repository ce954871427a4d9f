/*
 * Reuses MainActivity's two-tab screen for sellers, putting the orders fragment in the first tab
 * and the seller's 我的 page in the second, then relabels the tabs 订单 and 我的.
 */
package com.example.mrluo.spa.views;

import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.fragment.FragmentSellerMyRecord;
import com.example.mrluo.spa.fragment.ServiceRecordSellerFragment;

/*
* 卖家主界面：订单和我的两个标签
* */
public class SellerMainActivity extends MainActivity {

    @Override
    protected void initDatas() {
        addTabs(new ServiceRecordSellerFragment(), new FragmentSellerMyRecord());
        ((TextView) findViewById(R.id.tab_first)).setText("订单");
        ((TextView) findViewById(R.id.tab_second)).setText("我的");
    }
}
