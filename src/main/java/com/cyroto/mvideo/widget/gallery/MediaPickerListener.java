/*
 * Callbacks a gallery grid's host implements to receive camera taps and cell selections.
 */
package com.cyroto.mvideo.widget.gallery;

import android.view.View;

public interface MediaPickerListener {
    void onItemSelect(int position);
    void onItemClick(View view,int position);
    void onCameraPress(View view);
}
