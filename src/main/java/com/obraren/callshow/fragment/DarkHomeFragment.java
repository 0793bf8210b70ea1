/*
 * Builds the home screen: it requests the tab list from the server and fills a four-column
 * category panel with the tabs. It also sets up a two-page pager, holding a theme list and a
 * recommendation page, under a sliding tab strip. Picking a category marks it selected, renames
 * the first tab and hands the category to the showing theme list. Page changes move the pager's
 * top margin, notify MainActivity and restyle the tabs. ScenePageEvent posts on the main thread
 * can show or hide the strip or switch pages, and visibility, key presses and reselects go to the
 * adapter's current page.
 */
package com.obraren.callshow.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.adapter.DarkHomeClassAdapter;
import com.obraren.callshow.adapter.FragmentAdapter;
import com.obraren.callshow.base.base.BaseFragment;
import com.obraren.callshow.base.util.DensityUtil;
import com.obraren.callshow.base.util.ToastUtil;
import com.obraren.callshow.base.view.NonSwipeableViewPager;
import com.obraren.callshow.bean.MainTab;
import com.obraren.callshow.bean.TabData;
import com.obraren.callshow.util.RequestUtil;
import com.obraren.callshow.util.StatisticsUtil;
import com.obraren.callshow.view.DarkHomeClassItemDecoration;
import com.obraren.sceneadsdk.event.RecommendTabUtil;
import com.obraren.sceneadsdk.event.ScenePageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class DarkHomeFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Server path that loadTabs requests the tab list from.
     */
    private static final String SERVER_PATH_THEME_CATEGORY = "/callshow-account/api/app/tab/list";
    @BindView(R.id.theme_list_viewpager)
    NonSwipeableViewPager mViewPager;
    @BindView(R.id.theme_list_tablayout)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.iv_dark_home_more)
    ImageView ivHomeMore;

    private FragmentAdapter pagerAdapter;
    private String[] tabTitles;
    @BindView(R.id.rv_home_class)
    RecyclerView rvHomeClass;
    @BindView(R.id.cl_home_class)
    ConstraintLayout clHomeClass;
    private DarkHomeClassAdapter classAdapter;
    /**
     * Tabs from the last successful response, null before then. The category panel and the first
     * pager page both read from this list.
     */
    private List<MainTab> mainTabs;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dark_home;
    }

    /**
     * Index of the category item currently marked selected. It starts at 0 to match the item that
     * onTabsLoaded selects.
     */
    private int selectedIndex = 0;
    /**
     * Written by the page listener and read by styleTab; while it is true, every tab title is
     * white.
     */
    private boolean isSecondPageSelected;

    @Override
    protected void initView(Bundle args) {
        // Registration happens before the tab request returns, so events can arrive while
        // pagerAdapter is still null. Unregistration is in onDestroy.
        RecommendTabUtil.register(this);
        loadTabs();
    }


    private void setupViewPager() {
        if (mainTabs.isEmpty()) {
            return;
        }
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();

        // The loop runs once, so the pager gets two pages: a DarkThemeListFragment for the first
        // tab, passed under the key data1, at index 0, and the recommendation page at index 1.
        for (int i = 0; i < 1; i++) {
            Bundle args = new Bundle();
            args.putParcelable("data1", mainTabs.get(i));

            DarkThemeListFragment fragment = new DarkThemeListFragment();
            fragment.setArguments(args);
            fragmentArrayList.add(fragment);
        }
        fragmentArrayList.add(new DarkRecommendShowFragment());
        // The child fragment manager makes both pages children of this fragment.
        pagerAdapter = new FragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setSwipeable(true);
        pagerAdapter.setFragments(fragmentArrayList);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the tabs load there is no adapter, so the hint is not forwarded anywhere.
        if (pagerAdapter != null && pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    private void loadTabs() {
        // RequestUtil calls handleTabResponse with the result, and addTabTypeParam fills the
        // request parameters.
        RequestUtil.request(SERVER_PATH_THEME_CATEGORY, TabData.class, DarkHomeFragment::addTabTypeParam, this::handleTabResponse);
    }

    private static void addTabTypeParam(Map param) {
        // Sends tabType as the string 2.
        param.put("tabType", "2");
    }

    private void handleTabResponse(Optional<TabData> tabDataStream) {
        // Pulls the tab list out of the response. An empty Optional shows the load-error toast
        // instead.
        tabDataStream.map(TabData::getData)
                .map(data -> data.getMainTab())
                .executeIfPresent(this::onTabsLoaded)
                .executeIfAbsent(DarkHomeFragment::showLoadError);
    }

    private static void showLoadError() {
        ToastUtil.show("无法加载数据，请检查网络是否正常连接");
    }

    private void onTabsLoaded(List<MainTab> tabsData) {
        // An empty list returns before hideLoading, so the loading state stays and no views are
        // built.
        if (tabsData.isEmpty()) {
            return;
        }

        hideLoading();

        int maxCount = Math.min(tabsData.size(), 10);
        tabTitles = new String[maxCount];
        for (int i = 0; i < maxCount; i++) {
            tabTitles[i] = tabsData.get(i).getTabName();
        }

        mainTabs = tabsData;
        // Marks the first tab as the first page and as selected, matching selectedIndex 0 so that
        // the first pick can clear it.
        mainTabs.get(0).setFirstPage(true);
        mainTabs.get(0).setSelect(true);
        // Four spans per row: positions 0 and 1 take two spans each and later items take one. With
        // six tabs, the first row holds two items and the second row holds four.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position >= 2 ? 1 : 2;
            }
        });
        classAdapter = new DarkHomeClassAdapter(mainTabs);
        classAdapter.setOnItemClickListener(this);
        // The decoration is added only when none exists, so loading again does not stack the
        // spacing.
        if (rvHomeClass.getItemDecorationCount() == 0) {
            rvHomeClass.addItemDecoration(new DarkHomeClassItemDecoration());
        }
        rvHomeClass.setAdapter(classAdapter);
        rvHomeClass.setLayoutManager(layoutManager);
        setupTabLayout();
    }

    private void setupTabLayout() {
        // 先初始化ViewPager，再初始化TabLayout
        tabTitles = new String[]{"热门", "\u3000推荐\u3000"};
        setupViewPager();
        // The two titles line up with the two pages that setupViewPager has just built.
        mTabLayout.setViewPager(mViewPager, tabTitles);
        mTabLayout.setTextSelectColor(Color.WHITE);
        mTabLayout.setTextUnselectColor(0xE3FFFFFF);

        // 强制设置初始状态
        updateTabSelection(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (getActivity() != null) {
                    // Page 1 drops the top margin to 0, tells MainActivity the home page is
                    // selected and hides the more button. Any other page restores the 77dp margin
                    // and shows the button again.
                    if (position == 1) {
                        ((FrameLayout.LayoutParams) mViewPager.getLayoutParams()).topMargin = 0;
                        mViewPager.requestLayout();
                        isSecondPageSelected = true;
                        ((MainActivity) getActivity()).setHomeSelected(true);
                        ivHomeMore.setVisibility(View.INVISIBLE);
                    } else {
                        ((FrameLayout.LayoutParams) mViewPager.getLayoutParams()).topMargin = DensityUtil.dp2px(getActivity(), 77);
                        mViewPager.requestLayout();
                        isSecondPageSelected = false;
                        ((MainActivity) getActivity()).setHomeSelected(false);
                        ivHomeMore.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after isSecondPageSelected has been updated, so styleTab sees the new page.
                updateTabSelection(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mViewPager.setCurrentItem(0);
    }

    private void updateTabSelection(int position) {
        // 更新所有Tab的UI状态
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TextView tabView = mTabLayout.getTitleView(i);
            boolean isSelected = (position == i);
            styleTab(tabView, isSelected);
        }

        // 上报统计
        if (position >= 0 && position < tabTitles.length) {
            // The bounds check keeps a position outside tabTitles from throwing. For position 0,
            // the page is logged as 首页-热门.
            StatisticsUtil.trackPageView("首页-" + tabTitles[position], "");
            StatisticsUtil.trackClick("首页", tabTitles[position],"");
        }
    }

    private void styleTab(TextView tab, boolean isSelected) {
        if (tab == null) return;

        // Selected tabs use size 20 in bold and the others size 17 in normal weight. The color is
        // white when this tab is selected or page 1 is showing, and 0xE3FFFFFF otherwise.
        float textSize = isSelected ? 20 : 17;
        Typeface typeface = isSelected ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL);
        int color = isSecondPageSelected || isSelected ? Color.WHITE : 0xE3FFFFFF;
        mTabLayout.setIndicatorColor(color);
        tab.setTypeface(typeface);
        tab.setTextSize(textSize);
        tab.setTextColor(color);
    }

    private void showClassPanel() {
        // Both panel methods check for a null view and the current visibility first, so repeated
        // calls do nothing.
        if (clHomeClass != null && clHomeClass.getVisibility() != View.VISIBLE) {
            clHomeClass.setVisibility(View.VISIBLE);
        }
    }

    private void hideClassPanel() {
        if (clHomeClass != null && clHomeClass.getVisibility() == View.VISIBLE) {
            clHomeClass.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pagerAdapter != null && pagerAdapter.currentFragment != null) {
            // Key events go to the current page. Without a page, false reports the event as
            // unhandled.
            return pagerAdapter.currentFragment.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onTabReselected() {
        // No page yet while the tab list is pending or failed.
        if (pagerAdapter != null && pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.onTabReselected();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        RecommendTabUtil.unregister(this);
    }


    @OnClick({R.id.iv_dark_home_more})
    public void onHomeMoreClick(View view) {
        // Toggles the category panel between shown and gone.
        if (clHomeClass != null) {
            if (clHomeClass.getVisibility() == View.VISIBLE) {
                hideClassPanel();
            } else {
                showClassPanel();
            }
        }
    }

    @OnClick({R.id.iv_mask_home, R.id.cl_home_class})
    public void onHomeClassMaskClick(View view) {
        // Taps on the mask or on the panel background close the panel.
        hideClassPanel();
    }

    /**
     * MAIN thread mode lets each case change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSubscribe(ScenePageEvent event) {
        switch (event.getType()) {
            case 10:
                mTabLayout.setVisibility(View.VISIBLE);
                break;
            case 11:
                mTabLayout.setVisibility(View.INVISIBLE);
                break;
            case 22:
                // Events can arrive before the tabs load, so a missing adapter is skipped.
                if (pagerAdapter == null) break;
                // Page 2 is chosen only when the adapter holds three pages, while page 1 needs at
                // least two.
                if (pagerAdapter.getFragments().size() == 3) {
                    mViewPager.setCurrentItem(2);
                }
                break;
            case 23:
                if (pagerAdapter == null) break;
                if (pagerAdapter.getFragments().size() >= 2) {
                    mViewPager.setCurrentItem(1);
                }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (baseQuickAdapter instanceof DarkHomeClassAdapter) {
            // Positions outside the adapter's items are ignored.
            if (position >= 0 && position < baseQuickAdapter.getItemCount()) {
                // Clears the previous item before marking the new one, then redraws the whole
                // list. For example, a click on position 3 with selectedIndex 0 clears item 0,
                // sets item 3 and makes selectedIndex 3.
                classAdapter.getData().get(selectedIndex).setSelect(false);
                classAdapter.getData().get(position).setSelect(true);
                classAdapter.notifyDataSetChanged();
                selectedIndex = position;
                if (mTabLayout != null && mTabLayout.getTitleView(0) != null) {
                    // The first tab takes the picked category's name.
                    mTabLayout.getTitleView(0).setText(classAdapter.getData().get(position).getTabName());
                }
                //刷新当前列表的界面
                if (pagerAdapter.getShowingFragment() != null && pagerAdapter.getShowingFragment() instanceof DarkThemeListFragment) {
                    ((DarkThemeListFragment) pagerAdapter.getShowingFragment()).setTab(classAdapter.getData().get(position));
                }

                // The panel closes after every valid pick.
                hideClassPanel();
            }
        }
    }
}
