/*
 * Builds a NewsTabFragment whose arguments hold the tab under the "NewsTab" key that getTab reads
 * back; no margin flag is set, so the default top margin applies.
 */
package com.pribevan.xsb_news;

import android.os.Bundle;

import com.pribevan.xsb_news.bean.NewsTab;
import com.pribevan.xsb_news.fragment.NewsTabFragment;

public class NewsTabFragmentFactory {

    public static NewsTabFragment createFragment(NewsTab tab) {
        NewsTabFragment fragment = new NewsTabFragment();
        Bundle args = new Bundle();
        args.putParcelable("NewsTab", tab);
        fragment.setArguments(args);
        return fragment;
    }
}
