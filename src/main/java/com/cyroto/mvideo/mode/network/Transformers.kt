/*
 * Shared RxJava plumbing for network calls: transformers that switch threads, and two result
 * transformers that turn a reply code into an error and unwrap the data. checkCode decides the
 * outcome. Codes in API.customErrorCodes become a CustomHttpException that carries the code as
 * text. Other codes outside 200..299 become a ServiceException with the server's message.
 */
package com.cyroto.mvideo.mode.network

import com.cyroto.mvideo.mode.BaseHttpResponse
import com.cyroto.mvideo.mode.BaseListRes
import com.cyroto.mvideo.mode.HttpResponse
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun createService(): ApiService = KRetrofit.services

fun <T> ioToMainTransformer(): FlowableTransformer<T, T> =
    FlowableTransformer { it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }

fun <T> mainToIoTransformer(): FlowableTransformer<T, T> =
    FlowableTransformer { it.subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()) }

fun <T> ioToIoTransformer(): FlowableTransformer<T, T> =
    FlowableTransformer { it.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()) }

/**
 * 返回码不是 2xx 时转为异常: 601 (会话失效) 为 CustomHttpException("601"), 其余为 ServiceException
 */
private fun checkCode(code: Int, message: String?): Throwable? = when {
    // Checked before the range, so a custom code raises an error even when it lies inside
    // 200..299.
    API.customErrorCodes.contains(code) -> CustomHttpException(code.toString())
    code !in 200..299 -> ServiceException(message)
    else -> null
}

fun <T> handleResultTransformer(): FlowableTransformer<BaseHttpResponse<T>, T> =
    FlowableTransformer { upstream ->
        upstream.flatMap { res ->
            val error = checkCode(res.code, res.message)
            val data = res.data
            when {
                error != null -> Flowable.error<T>(error)
                // A success with null data completes without an item, so subscribers get
                // onComplete but no onNext.
                data == null -> Flowable.empty<T>()
                else -> Flowable.just(data)
            }
        }
    }

/**
 * 检查返回码; 列表返回 (BaseListRes) 解包为 rows, 其余原样传下
 */
@Suppress("UNCHECKED_CAST")
fun <T : HttpResponse, R> handleVideoResultTransformer(): FlowableTransformer<T, R> =
    FlowableTransformer { upstream ->
        upstream.flatMap { res ->
            val error = checkCode(res.code, res.message)
            when {
                error != null -> Flowable.error<R>(error)
                // Example: a BaseListRes with total 30 and 10 rows emits only the 10-row list, and
                // total is dropped. R must be the rows type for list replies and the reply type
                // otherwise; a mismatch shows up downstream as a ClassCastException.
                res is BaseListRes<*> -> Flowable.just(res.rows as R)
                else -> Flowable.just(res as R)
            }
        }
    }
