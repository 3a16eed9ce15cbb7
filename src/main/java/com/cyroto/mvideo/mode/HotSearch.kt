/*
 * Reply holding an array of strings, empty by default, next to the shared HttpResponse fields.
 */
package com.cyroto.mvideo.mode

class HotSearch(var rows: Array<String> = arrayOf()) : HttpResponse()
