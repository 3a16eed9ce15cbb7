/*
 * Data class wrapping one client id string; equality is by that id alone.
 */
package com.cyroto.mvideo.mode

data class PushBindParams(var clientId: String)
