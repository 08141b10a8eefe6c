/*
 * Queries a tab strip makes for each tab's image address, width and image status, plus image
 * loading.
 */
package com.pribevan.view.tablayout;

import android.widget.ImageView;

public interface ViewPagerTabLayoutItemInterface {

    String getTabImageUrl(int position, int theme, boolean isScrolling);

    void loadTabImage(String path, ImageView image, int theme, boolean isScrolling);

    int getTabWidth(int position, int theme);

    boolean isImageTab(int position);
}
