/*
 * Stores search history in Realm. add replaces any entry with the same keyword inside one
 * transaction, and findAll sorts every entry by insertTime in memory, newest first, and returns at
 * most five.
 */
package com.cyroto.mvideo.utils

import com.cyroto.mvideo.mode.SearchKey
import io.realm.Realm

/**
 * 搜索历史 (Realm): 同一关键词只留最新的一条, 读取时按时间从新到旧, 最多 5 条
 */
object DatabaseHelper {

    fun getInstance() = this

    fun add(key: SearchKey) {
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.where(SearchKey::class.java).equalTo("searchKey", key.searchKey).findAll().deleteAllFromRealm()
            realm.copyToRealm(key)
        }
    }

    fun findAll(): List<SearchKey> =
        Realm.getDefaultInstance().where(SearchKey::class.java).findAll()
            .sortedByDescending { it.insertTime }.take(5)

    fun delete(searchKey: String) {
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.where(SearchKey::class.java).equalTo("searchKey", searchKey).findAll().deleteAllFromRealm()
        }
    }

    fun clearAll() {
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.where(SearchKey::class.java).findAll().deleteAllFromRealm()
        }
    }
}
