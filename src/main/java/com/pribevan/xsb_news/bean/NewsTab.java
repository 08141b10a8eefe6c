/*
 * Holds one news tab's settings: id, title, layout type, image addresses, content url and enabled
 * flag.
 */
package com.pribevan.xsb_news.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class NewsTab implements Parcelable {

    public String id;
    public String name;
    public String nav_type;
    public String dark_img;
    public String light_img;
    public String url;
    public boolean enabled;

    /**
     * Needs both image addresses non-empty; a tab with only a dark image is a text tab.
     */
    public boolean isImg() {
        return !TextUtils.isEmpty(dark_img) && !TextUtils.isEmpty(light_img);
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, so a tab re-sent with a new url but the same id is equal; null
        // ids match each other.
        return o instanceof NewsTab && TextUtils.equals(id, ((NewsTab) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Fragment arguments hold the tab in memory only.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
