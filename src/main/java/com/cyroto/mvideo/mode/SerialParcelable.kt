package com.cyroto.mvideo.mode

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Parcelable written through java.io.Serializable, for the models put into an Intent or Bundle.
 */
interface SerialParcelable : Parcelable, Serializable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)
}

inline fun <reified T : Serializable> serialCreator() = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = source.readSerializable() as T
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
