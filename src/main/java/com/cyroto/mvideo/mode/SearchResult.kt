/*
 * Search reply with two optional paged lists, users and videos, each a BaseListRes of total and
 * rows.
 */
package com.cyroto.mvideo.mode

class SearchResult(var users: BaseListRes<VideoUserInfo>? = null, var videos: BaseListRes<VideoItem>? = null) : HttpResponse()
