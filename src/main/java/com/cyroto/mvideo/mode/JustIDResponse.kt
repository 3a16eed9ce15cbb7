/*
 * Reply that carries one nullable Long id on top of HttpResponse's code and message.
 */
package com.cyroto.mvideo.mode

class JustIDResponse(var id: Long? = null) : HttpResponse()
