package com.cyroto.mvideo.mode

/**
 * 列表返回: total 为总数, rows 为本页数据
 */
class BaseListRes<T>(var total: Int = 0, var rows: MutableList<T> = mutableListOf()) : HttpResponse()
