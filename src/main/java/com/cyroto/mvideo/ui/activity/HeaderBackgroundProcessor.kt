/*
 * A Fresco image-pipeline postprocessor that reports the fixed name "colorPicker" to the pipeline.
 */
package com.cyroto.mvideo.ui.activity

import android.graphics.Bitmap

import com.facebook.imagepipeline.request.BasePostprocessor

class HeaderBackgroundProcessor : BasePostprocessor() {
    override fun process(bitmap: Bitmap?) {

    }

    override fun getName(): String {
        return "colorPicker"
    }
}
