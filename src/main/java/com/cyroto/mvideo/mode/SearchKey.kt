/*
 * Realm-stored search keyword with the timestamp of its insertion. The no-argument constructor
 * Realm requires yields an empty key and a zero time.
 */
package com.cyroto.mvideo.mode

import io.realm.RealmObject

/**
 * 搜索关键词
 */

open class SearchKey : RealmObject {

    /**
     * 关键词
     */
    var searchKey = ""
    /**
     * 插入的时间戳
     */
    var insertTime: Long = 0

    constructor() : super() {
        searchKey = ""
    }

    constructor(searchKey: String, insertTime: Long) : this() {
        this.searchKey = searchKey
        this.insertTime = insertTime
    }


}
