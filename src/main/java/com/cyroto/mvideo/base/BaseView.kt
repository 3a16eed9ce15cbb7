package com.cyroto.mvideo.base

/**
 * 基础View接口
 */
interface BaseView<in T>
