/*
 * One page of a user's published videos: a total count and a mutable list of VideoItem rows.
 */
package com.cyroto.mvideo.mode

class UserPublishVideoListRes(var total: Int = 0, var rows: MutableList<VideoItem> = mutableListOf()) : HttpResponse()
