/*
 * Generic reply holding a code, a message and data; handleResultTransformer unwraps its data.
 */
package com.cyroto.mvideo.mode

class BaseHttpResponse<T>(var code: Int = 200, var message: String? = null, var data: T? = null)
