/*
 * Presenter contract with a single start method and no other members.
 */
package com.cyroto.mvideo.base

/**
 * 基础Presenter接口
 */

interface BasePresenter {

    fun start()
}
