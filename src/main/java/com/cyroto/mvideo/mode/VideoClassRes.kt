/*
 * Category list reply: a total count and a read-only list of VideoClassItem, empty by default.
 */
package com.cyroto.mvideo.mode

class VideoClassRes(var total: Int = 0, var rows: List<VideoClassItem> = listOf()) : HttpResponse()
