/*
 * Data class carrying a position index and a target colour int; two events are equal when both
 * match.
 */
package com.cyroto.mvideo.mode

data class ChangeBackgroundColorEvent(var index: Int, var toColor: Int)
