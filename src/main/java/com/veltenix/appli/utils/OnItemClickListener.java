/*
 * Callback receiving the clicked view and an int position.
 */
package com.veltenix.appli.utils;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
