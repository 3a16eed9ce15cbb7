/*
 * User summary that crosses a Parcel through SerialParcelable; toString yields the nickname, or an
 * empty string when the nickname is null.
 */
package com.cyroto.mvideo.mode

class VideoUserInfo(
    var id: Long = 0,
    var nickname: String? = null,
    var avatar: String? = null,
    var description: String? = null
) : SerialParcelable {
    override fun toString() = nickname ?: ""

    companion object {
        @JvmField val CREATOR = serialCreator<VideoUserInfo>()
    }
}
