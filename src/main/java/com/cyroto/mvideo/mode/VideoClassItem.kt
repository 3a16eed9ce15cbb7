/*
 * Serializable video category that crosses a Parcel through SerialParcelable; parentId defaults to
 * the string "0".
 */
package com.cyroto.mvideo.mode

class VideoClassItem(var id: Int = 0, var parentId: String = "0", var name: String = "", var sort: Int = 0) : SerialParcelable {
    companion object {
        @JvmField val CREATOR = serialCreator<VideoClassItem>()
    }
}
