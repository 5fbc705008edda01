/*
 * Shows the bulk orders in five tabbed pages, one fragment per page, with a TopTabsView bound to a
 * ViewPager. Each fragment field holds either the instance the fragment manager restored after
 * recreation or a new one. The pager adapter hands these same instances out by position. The title
 * bar's edit button calls editMethods on the fragment of the selected tab. The order of positions
 * 0 to 4 must agree across the restored calls, getItem, the click handler and the title array.
 */
package com.quanevik.qqdistrict.activity.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.activity.BaseActivity;
import com.quanevik.qqdistrict.fragment.bulkorder.AllBulkOrderFragment;
import com.quanevik.qqdistrict.fragment.bulkorder.ConsumptionFragment;
import com.quanevik.qqdistrict.fragment.bulkorder.EvaluateFragment;
import com.quanevik.qqdistrict.fragment.bulkorder.ObligationFragment;
import com.quanevik.qqdistrict.fragment.bulkorder.RefundFragment;
import com.quanevik.qqdistrict.widget.TopTabsView;

/**
 * 购物订单
 */
public class BulkOrderActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;
    private TopTabsView tabs;
    private BulkOrderAdapter bulkOrderAdapter;

    private AllBulkOrderFragment allBulkOrderFragment;
    private ObligationFragment obligationFragment;
    private ConsumptionFragment consumptionFragment;
    private EvaluateFragment evaluateFragment;
    private RefundFragment refundFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_bulk_order);
        initView();
    }

    private void initView() {
        getTitleActionBar().setBack(this);
        getTitleActionBar().setTitle(R.string.bulk_order);
        // The right-hand text button reports to this listener, and its clicks arrive as
        // R.id.tvRight.
        getTitleActionBar().setTvRight(R.string.edit, this);

        tabs = (TopTabsView) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        tabs.setShouldExpand(true);
        tabs.setIndicatorColor(getResources().getColor(R.color.title_bar_bg));
        tabs.setTextColor(getResources().getColor(R.color.text_nomal));

        // The adapter exists before the fields are set, but getItem reads them only when the pager
        // asks, after setAdapter.
        bulkOrderAdapter = new BulkOrderAdapter(getSupportFragmentManager());

        // The position passed must match this fragment's slot in getItem and in the title array.
        allBulkOrderFragment = restored(0, AllBulkOrderFragment.newInstance());
        obligationFragment = restored(1, ObligationFragment.newInstance());
        consumptionFragment = restored(2, ConsumptionFragment.newInstance());
        evaluateFragment = restored(3, EvaluateFragment.newInstance());
        refundFragment = restored(4, RefundFragment.newInstance());

        pager.setAdapter(bulkOrderAdapter);
        tabs.setViewPager(pager);
    }

    /**
     * After the activity is recreated the pager reuses the fragments the manager restored (tagged
     * by FragmentPagerAdapter with the pager id and position) and never calls getItem.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restored(int position, T created) {
        // For example, position 2 looks up "android:switcher:" + R.id.pager + ":2", the tag
        // FragmentPagerAdapter gave that page.
        Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        // When a restored fragment is found, the newly created instance is discarded unused.
        return f != null ? (T) f : created;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.tvRight:
                // Positions 0 to 4 map to the five fragments in adapter order; any other position
                // does nothing.
                if (tabs.getCurrentPosition() == 0) {
                    allBulkOrderFragment.editMethods();
                } else if (tabs.getCurrentPosition() == 1) {
                    obligationFragment.editMethods();
                } else if (tabs.getCurrentPosition() == 2) {
                    consumptionFragment.editMethods();
                } else if (tabs.getCurrentPosition() == 3) {
                    evaluateFragment.editMethods();
                } else if (tabs.getCurrentPosition() == 4) {
                    refundFragment.editMethods();
                }
                break;
        }
    }

    public class BulkOrderAdapter extends FragmentPagerAdapter {
        /**
         * The titles are read once when the adapter is built, and their count sets the page count;
         * positions past 4 get null from getItem.
         */
        private final String[] TITLES = getResources().getStringArray(
                R.array.bulk_order_tabr);

        public BulkOrderAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? allBulkOrderFragment
                    : position == 1 ? obligationFragment
                    : position == 2 ? consumptionFragment
                    : position == 3 ? evaluateFragment
                    : position == 4 ? refundFragment : null;
        }

    }
}
