/*
 * Returns the tab's url as its content address; a null tab throws.
 */
package com.pribevan.utils;

import com.pribevan.xsb_news.bean.NewsTab;

public class NewsJumpUtils {

    public static String getJumpTarget(NewsTab tab) {
        return tab.url;
    }
}
