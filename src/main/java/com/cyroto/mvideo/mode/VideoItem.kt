/*
 * Video model that travels through a Parcel as one Serializable. Every nested type it holds
 * (VideoStatistic, VideoTag and VideoUserInfo) must therefore also be Serializable, or
 * writeSerializable throws.
 */
package com.cyroto.mvideo.mode

/**
 * 视频; duration 为秒, updateDate 为毫秒
 */
class VideoItem(
    var id: Long = 0,
    var title: String? = null,
    var description: String? = null,
    var cover: String? = null,
    var uri: String? = null,
    var duration: Int = 0,
    var updateDate: Long = 0,
    var likeFlag: Int = 0,
    var favoriteFlag: Int = 0,
    var guideFlag: Int = 0,
    var videoStatistic: VideoStatistic = VideoStatistic(),
    var userInfo: VideoUserInfo? = null,
    var videoTagList: List<VideoTag>? = null
) : SerialParcelable {
    /**
     * Returns title unchanged, typed as a CharSequence; it is null when title is null.
     */
    val spannedTitle: CharSequence? get() = title

    companion object {
        @JvmField val CREATOR = serialCreator<VideoItem>()
    }
}

class VideoStatistic(var likeCount: Int = 0, var commentCount: Int = 0, var playCount: Int = 0) : java.io.Serializable

class VideoTag(var tagId: Long = 0, var tagName: String? = null) : java.io.Serializable
