/*
 * Kinds of load request passed to NewsTabFragment.loadData; only LOAD exists.
 */
package com.pribevan.view.xrecyclerview;

public enum LoadType {
    LOAD
}
