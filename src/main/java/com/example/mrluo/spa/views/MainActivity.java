/*
 * Keeps both tab fragments, and uses the selected state of the two labels as the only record of
 * the active tab. A click on either label flips both labels and swaps which fragment is shown, all
 * in one transaction.
 */
package com.example.mrluo.spa.views;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.fragment.FragmentMain;
import com.example.mrluo.spa.fragment.FragmentMy;

/*
* 买家主界面：首页和我的两个标签
* 两个fragment只添加一次，切换时显示或隐藏，不重建它们的视图
* */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tab_first, tab_second;
    private Fragment firstFragment, secondFragment;

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        tab_first = findViewById(R.id.tab_first);
        tab_second = findViewById(R.id.tab_second);
    }

    @Override
    protected void initDatas() {
        addTabs(new FragmentMain(), new FragmentMy());
    }

    /**
     * Adds the two tab pages once and shows the first.
     */
    protected void addTabs(Fragment first, Fragment second) {
        // These references must be set before any tab click, because onClick shows and hides them
        // directly.
        firstFragment = first;
        secondFragment = second;
        // Both fragments share main_container, so the second is hidden in the same commit and
        // never appears over the first.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, firstFragment)
                .add(R.id.main_container, secondFragment)
                .hide(secondFragment)
                .commit();
        tab_first.setSelected(true);
    }

    @Override
    protected void initListener() {
        tab_first.setOnClickListener(this);
        tab_second.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view other than tab_first counts as the second tab; only the two labels are given
        // this listener.
        boolean first = view.getId() == R.id.tab_first;
        tab_first.setSelected(first);
        tab_second.setSelected(!first);
        getSupportFragmentManager().beginTransaction()
                .show(first ? firstFragment : secondFragment)
                .hide(first ? secondFragment : firstFragment)
                .commit();
    }
}
