/*
 * Title and int icon for one navigation drawer entry, both set only in the constructor.
 */
package com.alnerix.mdealer.slidingmenu.model;

public class NavDrawerItem {
    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
