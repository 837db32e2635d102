/*
 * Holds a category title string.
 */
package com.prilarex.customer.ui;

public class Category {

    String mTitle;

    public Category(String title) {
        mTitle = title;
    }
}
