/*
 * Adds nothing to RecyclerView except the context-and-attributes constructor that layout inflation
 * calls.
 */
package com.example.mrluo.spa.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the shop lists.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
