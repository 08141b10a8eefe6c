/*
 * Feeds a ViewPager with one NewsTabFragment per NewsTab and supplies the tab strip with titles,
 * image URLs and widths. Fragments are stored in an insertion-ordered map keyed by tab.
 * instantiateItem adds a fragment to the FragmentManager the first time its page is shown, and
 * destroyItem never removes it. A fragment is only detached when updateTabs drops its tab. Until
 * updateTabs is first called, the tab list is null and the pager reports no pages.
 */
package com.pribevan.xsb_news.adapter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pribevan.utils.NewsJumpUtils;
import com.pribevan.utils.Utils;
import com.pribevan.view.tablayout.ViewPagerTabLayoutItemInterface;
import com.pribevan.view.xrecyclerview.LoadType;
import com.pribevan.xsb_core_net.application.XSBCoreApplication;
import com.pribevan.xsb_news.NewsTabFragmentFactory;
import com.pribevan.xsb_news.R;
import com.pribevan.xsb_news.bean.NewsTab;
import com.pribevan.xsb_news.fragment.NewsTabFragment;

import java.util.LinkedHashMap;
import java.util.List;

public class NewsTabPagerAdapter extends PagerAdapter implements ViewPagerTabLayoutItemInterface {

    /**
     * Lookups use NewsTab equality, so a tab in a new list that compares equal to an old one gets
     * the old fragment back.
     */
    private final LinkedHashMap<NewsTab, NewsTabFragment> fragmentMap = new LinkedHashMap<>();
    private final FragmentManager fragmentManager;
    private List<NewsTab> tabs = null;
    NewsTabFragment primaryFragment = null;

    public NewsTabPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public NewsTabFragment getPrimaryFragment() {
        return primaryFragment;
    }

    /**
     * Returns null for a negative position or one past the end of the map, instead of throwing.
     */
    public NewsTabFragment getFragmentAt(int position) {
        return (0 <= position && position < fragmentMap.size())
                ? fragmentMap.get(this.tabs.get(position)) : null;
    }

    public List<NewsTab> getTabs() {
        return tabs;
    }

    @Override
    public int getCount() {
        return this.tabs == null ? 0 : this.tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabs.get(position).name;
    }

    @Override
    public String getTabImageUrl(int position, int theme, boolean isScrolling) {
        NewsTab tab = this.tabs.get(position);
        // Theme 0 selects the dark image and any other theme value selects the light one.
        return theme == 0 ? tab.dark_img : tab.light_img;
    }

    // 从图片地址的查询参数 "w" 中解析宽度，解析失败返回0
    public int parseImageWidth(String imageUrl) {
        int targetWidth = 0;
        if (!TextUtils.isEmpty(imageUrl)) {
            // For example, an address ending in "?w=120" yields 120, while a missing or
            // non-numeric "w" leaves the result at 0.
            String widthStr = Uri.parse(imageUrl).getQueryParameter("w");
            if (!TextUtils.isEmpty(widthStr)) {
                try {
                    targetWidth = Integer.parseInt(widthStr);
                } catch (Exception e) {
                }
            }
        }
        return targetWidth;
    }

    @Override
    public void loadTabImage(String path, ImageView image, int theme, boolean isScrolling) {
        Glide.with(image).load(path).into(image);
    }

    @Override
    public int getTabWidth(int position, int theme) {
        NewsTab tab = this.tabs.get(position);
        // The width is the wider of the two theme images plus the spacing dimension, e.g. widths
        // 90 and 120 give 120 plus the spacing. If neither URL carries "w", only the spacing is
        // returned.
        int width = Math.max(parseImageWidth(tab.dark_img), parseImageWidth(tab.light_img));
        return width + XSBCoreApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.xsb_view_viewpager_tab_space);
    }

    @Override
    public boolean isImageTab(int position) {
        return this.tabs.get(position).isImg();
    }

    public void updateTabs(List<NewsTab> newTabs, boolean isRecycleViewMarginTop0) {
        // 第一步：删除被移除的频道
        if (this.tabs != null) {
            if (newTabs != null) {
                // This mutates the previously supplied list in place, keeping only tabs absent
                // from newTabs. With a null newTabs, every old tab counts as removed.
                this.tabs.removeAll(newTabs);
            }
            for (NewsTab tab : this.tabs) {
                Fragment fragment = fragmentMap.get(tab);
                if (fragment != null && fragment.isAdded()) {
                    // Committing synchronously detaches the removed fragments before the map is
                    // rebuilt and the pager is refreshed.
                    fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                }
            }
        }
        this.tabs = newTabs;
        // 第二步：复用旧的Fragment，并配置Fragment的参数；新增的频道则创建新的Fragment
        LinkedHashMap<NewsTab, NewsTabFragment> newFragmentMap = new LinkedHashMap<>();
        if (newTabs != null) {
            for (NewsTab tab : newTabs) {
                NewsTabFragment fragment = this.fragmentMap.get(tab);
                if (fragment == null) {
                    // 新的Fragment
                    fragment = NewsTabFragmentFactory.createFragment(tab);
                    // The top-margin flag only reaches new fragments whose factory already set an
                    // arguments bundle.
                    if (fragment.getArguments() != null) {
                        fragment.getArguments().putBoolean("isRecycleViewMarginTop_0", isRecycleViewMarginTop0);
                    }
                } else {
                    // 旧的Fragment
                    NewsTab oldTab = fragment.getTab();
                    // oldTab is read before this overwrite, so the comparisons below still see the
                    // previous channel settings.
                    fragment.requireArguments().putParcelable("NewsTab", tab);
                    // 判断频道类型是否有变化，如有则重新配置内部的RecyclerView
                    if (!TextUtils.equals(oldTab.nav_type, tab.nav_type)) {
                        fragment.initRecyclerView();
                    }
                    // 判断启用状态或跳转信息是否有变化，如有则重新加载数据
                    if (oldTab.enabled != tab.enabled || !Utils.isEqual(
                            NewsJumpUtils.getJumpTarget(oldTab), NewsJumpUtils.getJumpTarget(tab))) {
                        // (重新)配置fragment的参数
                        Bundle args = fragment.getArguments();
                        if (args != null) {
                            args.remove("NewsTab");
                            args.putParcelable("NewsTab", tab);
                        } else {
                            args = new Bundle();
                            args.putParcelable("NewsTab", tab);
                            fragment.setArguments(args);
                        }
                        // The loaded flag is cleared just before loadData is called, so the
                        // fragment reloads for the changed channel.
                        fragment.hasLoad = false;
                        // 如果跳转信息发生变化，则重新配置内部的RecyclerView
                        if (!Utils.isEqual(
                                NewsJumpUtils.getJumpTarget(oldTab), NewsJumpUtils.getJumpTarget(tab))) {
                            fragment.initRecyclerView();
                        }
                        // 重新加载数据
                        fragment.loadData(LoadType.LOAD);
                    }
                }
                newFragmentMap.put(tab, fragment);
            }
        }
        // Fragments of removed tabs disappear from the map here. Clearing and refilling keeps the
        // same map instance.
        this.fragmentMap.clear();
        this.fragmentMap.putAll(newFragmentMap);

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        NewsTab tab = this.tabs.get(position);
        NewsTabFragment fragment = fragmentMap.get(tab);
        // Fragments reused from an earlier updateTabs stay added, so they are not added to the
        // container a second time.
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page is matched to its fragment through the fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as changed makes notifyDataSetChanged re-run instantiateItem for
        // each position, which picks up the reordered or replaced fragments.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Recorded so that getPrimaryFragment can return the page currently in front.
        primaryFragment = (NewsTabFragment) object;
    }

    /**
     * Off-screen fragments stay added and keep their state, and only updateTabs removes them.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // nothing to do here
    }

}
