/*
 * Data class wrapping one Long user id; equality is by that id alone.
 */
package com.cyroto.mvideo.mode

data class UserFollowParams(var userId: Long)
