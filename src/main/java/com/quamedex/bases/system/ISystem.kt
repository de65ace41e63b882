/*
 * Declares the platform abstraction that callers query for power state and desktop-window support.
 * They also use it for local radio control, the navigation settings intent and platform naming,
 * and each platform class supplies its own behaviour.
 */
package com.quamedex.bases.system

import android.content.Intent

import com.quamedex.bases.media.MediaCtrlOrder

/**
 * 平台系统抽象
 */
interface ISystem {

    // 是否是虚关机
    fun isFakeShutdown() : Boolean

    //ACC状态
    fun isAccOn(): Boolean

    // 当前机器是否支持系统已经提供[悬浮窗管理]
    fun supportDesktopWindow() : Boolean

    //本地的收音控制,即收音机(radio),4+1(4And1)
    fun ctrlLocalRadio(order: MediaCtrlOrder, is4And1: Boolean): Boolean

    /**
     * 导航设置页面intent
     * @return [Intent]
     */
    fun navigationAppSettingsIntent(): Intent

    fun platformName(defIfNullOrEmpty: String? = null): String

    fun platformDetail(defIfNullOrEmpty: String? = null):String
}
