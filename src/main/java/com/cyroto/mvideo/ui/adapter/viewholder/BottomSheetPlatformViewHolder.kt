/*
 * Binds a GuideInfo to a bottom-sheet row, showing its platform's name and its logo URL in a
 * Fresco SimpleDraweeView.
 */
package com.cyroto.mvideo.ui.adapter.viewholder

import android.view.ViewGroup
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.cyroto.mvideo.R
import com.cyroto.mvideo.mode.GuideInfo

class BottomSheetPlatformViewHolder(parent: ViewGroup, resId: Int): KViewHolder<GuideInfo>(parent,resId) {

    override fun setData(data: GuideInfo?) {
        super.setData(data)
        // A null item returns before either view is set, so the row keeps whatever an earlier
        // binding of this reused holder showed.
        if(null == data) return
        itemView.findViewById<TextView>(R.id.bs_item_guide_platform_text).text = data.guidePlatform?.platformName
        itemView.findViewById<SimpleDraweeView>(R.id.bs_item_guide_platform_icon).setImageURI(data.guidePlatform?.logoUrl)
    }
}
