/*
 * Starts background sync of the user session and the video category list, and serves categories
 * from a JSON cache file or a built-in fallback. start() launches both syncs, and clear() calls
 * unSubscribe on this object's presenter and on the UserHelper one. Downloaded categories are
 * written through classVideoRW, and getVideoClassFromFile reads the same path back.
 */
package com.cyroto.mvideo.mode.network.async

import android.util.Log
import com.google.gson.Gson
import com.cyroto.mvideo.app.App
import com.cyroto.mvideo.app.Constants
import com.cyroto.mvideo.base.RxPresenter
import com.cyroto.mvideo.mode.VideoClassItem
import com.cyroto.mvideo.mode.VideoClassRes
import com.cyroto.mvideo.mode.network.API
import com.cyroto.mvideo.mode.network.rxjava2.HttpSubscriber
import com.cyroto.mvideo.utils.SafeFileRW
import io.reactivex.functions.Consumer
import java.io.File

object AsyncJob {

    var presenter: RxPresenter = RxPresenter()
    val classVideoRW = SafeFileRW()

    fun start() {
        UserHelper.asyncUserInfo()
        asyncVideoClassData()
    }

    fun clear() {
        presenter.unSubscribe()
        UserHelper.clear()
    }

    fun asyncVideoClassData() {
        // Emits the cache file name once on an io thread so the API call starts off the caller's
        // thread; inside the consumer, it is that file name, used to build the save path.
        io.reactivex.Flowable.just(Constants.DATA_CACHE_VIDEO_CLASS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Consumer<String> {
                    API.videoClass()
                            .subscribe(object : HttpSubscriber<VideoClassRes>(presenter) {
                                override fun onNext(t: VideoClassRes?) {
                                    if (t != null) {
                                        // Non-empty rows only are saved, so an empty response
                                        // leaves any earlier cache file in place.
                                        if (t.rows.isNotEmpty()) {
                                            classVideoRW.save(Gson().toJson(t), App.instance.cacheDir.absolutePath + File.separator + it)
                                        }
                                    }
                                }

                                override fun onComplete() {
                                }

                                override fun onFail(msg: String) {
                                }

                            })
                })
    }

    fun getVideoClassFromFile(): List<VideoClassItem> {
        try {
            // Same path as the save: cache directory, separator, then
            // Constants.DATA_CACHE_VIDEO_CLASS.
            val readStr = classVideoRW.read(App.instance.cacheDir.absolutePath + File.separator + Constants.DATA_CACHE_VIDEO_CLASS)
            if (readStr != null) {
                val r = Gson().fromJson(readStr, VideoClassRes::class.java)
                Log.e("TAG", "~~readFromFile~~~~")
                // A null read falls through to the default list, and any exception from reading or
                // from Gson parsing is caught and also ends in the default list.
                return r.rows
            }
        } catch (e: Exception) {
            Log.e("TAG", "~~~从本地读取失败~~~")
        }
        return genDefaultVideoClass()
    }

    /**
     * Fallback of five fixed items, returned when no usable cache exists.
     */
    private fun genDefaultVideoClass(): List<VideoClassItem> {
        val list = ArrayList<VideoClassItem>()
        list.add(VideoClassItem(1, "0", "电影", 0))
        list.add(VideoClassItem(2, "0", "电视剧", 1))
        list.add(VideoClassItem(3, "0", "广告", 2))
        list.add(VideoClassItem(4, "0", "娱乐", 3))
        list.add(VideoClassItem(5, "0", "哈哈", 4))
        return list
    }

}
