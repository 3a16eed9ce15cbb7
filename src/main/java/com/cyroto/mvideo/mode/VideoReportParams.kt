/*
 * Holds a type string, optional content text and a video id.
 */
package com.cyroto.mvideo.mode

data class VideoReportParams(var type: String, var content: String?, var videoId: Long)
