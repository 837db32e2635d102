/*
 * Pairs an item title with an integer icon resource value.
 */
package com.prilarex.customer.ui;

public class Item {
    String  mTitle;
    int     mIconRes;

    public Item(String title, int iconRes) {
        mTitle = title;
        mIconRes = iconRes;
    }
}
