package com.dorrerex.carleton.home.tabs;

/**
 * Resource ids for one tab menu row: a drawable icon and a string title.
 */
public interface MenuItem {
    int getIconId();
    int getTitleId();
}
