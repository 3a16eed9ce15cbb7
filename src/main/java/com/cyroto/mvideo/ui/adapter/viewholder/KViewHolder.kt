package com.cyroto.mvideo.ui.adapter.viewholder

import android.content.Intent
import android.os.Parcelable
import android.view.ViewGroup

import com.cyroto.mvideo.base.BaseActivity
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.BaseViewHolder
import com.cyroto.mvideo.widget.easyrecyclerview.adapter.RecyclerArrayAdapter

/**
 * Subclasses call super.setData first, then bind only when the item is non-null.
 */
abstract class KViewHolder<T> (parent: ViewGroup, layoutId: Int): BaseViewHolder<T>(parent,layoutId) {

    // Item bound to this holder, looked up in the owning adapter's data
    fun <R : RecyclerArrayAdapter<T>> getData() = (adapter as R?)?.allData?.run { this[dataPosition] }

    // Opens cls, passing the bound item as "itemData" when it is Parcelable
    fun to(cls: Class<*>) {
        val intent = Intent(context,cls)
        val data = getData<RecyclerArrayAdapter<T>>()
        if(data is Parcelable) intent.putExtra("itemData",data)
        // Nothing opens when the context is not a BaseActivity.
        if(context is BaseActivity<*>) (context as BaseActivity<*>).jumpTo(intent)
    }
}
