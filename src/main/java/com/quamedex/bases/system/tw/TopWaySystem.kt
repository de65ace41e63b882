/*
 * Adapts one head-unit platform to ISystem by writing radio and audio-source commands through a
 * lazily created TwUtilHelper and by tracking the last power event it receives. Only when the ACC
 * option is enabled does construction register a handler that stores each PowerEvent arg1 for
 * isAccOn and isFakeShutdown. Radio orders request the matching audio source before writing the
 * command. Platform name and detail are passed to a CommonAndroidSystem.
 */
package com.quamedex.bases.system.tw

import android.content.ComponentName
import android.content.Intent
import android.os.Message

import com.quamedex.bases.BasicComponentInitializer
import com.quamedex.bases.media.MediaCtrlOrder
import com.quamedex.bases.media.SpecialOrder
import com.quamedex.bases.system.CommonAndroidSystem
import com.quamedex.bases.system.ISystem
import com.quamedex.bases.utils.AppUtils
import com.quamedex.bases.utils.DFLog

/**
 * topway 的主机皆使用topway的kernel-api, 这里是其适配
 */
open class TopWaySystem : ISystem, TwUtilHelper.TwCmdHandler {
    private val commonSystem = CommonAndroidSystem()
    /**
     * Declared before the init block, so the lazy delegate already exists when init registers the
     * power handler.
     */
    protected val mTwUtil: TwUtilHelper by lazy { TwUtilHelper() }
    /**
     * Holds the last PowerEvent arg1. It stays 0 when no handler is registered, so isAccOn stays
     * true and isFakeShutdown stays false.
     */
    private var mAccEvent: Int = 0

    init {
        val opt =
            BasicComponentInitializer.get().initConfig.mSystemEventOpt
        // A null event option counts as disabled, so no handler is registered.
        if (opt?.listenerAccEvent == true) {
            mTwUtil.registerCmdHandler(object : TwUtilHelper.TwCmdHandler {
                override fun onCommandReceive(message: Message) {
                    mAccEvent = message.arg1
                    DFLog.d("TopWaySystem", "PowerEvent:${message.arg1}")
                }
            }, TwCmd.PowerEvent)
        }
        DFLog.d("TopWaySystem", "init:")
    }

    /**
     * Always false, so supportDesktopWindow never reports support on this platform.
     */
    private val supportDesktopWindow: Boolean by lazy { false }


    /**
     * Power events go to the anonymous handler registered in init, and this implementation ignores
     * commands.
     */
    override fun onCommandReceive(message: Message) = Unit


    override fun supportDesktopWindow(): Boolean = supportDesktopWindow

    override fun navigationAppSettingsIntent(): Intent {
        val intent = Intent()
        // setClassName returns the same Intent, so carSetting and intent are one object and the
        // fallback below rewrites the queried intent.
        val carSetting = intent.setClassName("com.android.settings", "com.android.settings.NaviActivity")
        // Falls back when nothing matches or the first match is not exported. For example, an
        // empty query list switches to the car-settings activity with the NaviChooseFragment
        // extra.
        if (AppUtils.getApplication().packageManager.queryIntentActivities(carSetting, 0).let {
                    it.isEmpty() || !it[0].activityInfo.exported
                }) {
            intent.setComponent(
                ComponentName(
                    "com.quamedex.carsetting",
                    "com.quamedex.carsetting.ui.MainActivity"
                )
            )
                .putExtra("carsetting.fragment", "NaviChooseFragment")
        }
        return intent
    }

    override fun ctrlLocalRadio(order: MediaCtrlOrder, is4And1: Boolean): Boolean {

        when (order) {
            // Next and Previous differ only in the preset value written, 1 versus 2, after the
            // radio source is requested.
            MediaCtrlOrder.Next -> mTwUtil.requestRadioSource(is4And1) {
                write(TwCmd.Radio.openId, IDiagnoticCmd.Radio.RadseTPreset, 1)
            }
            MediaCtrlOrder.Previous -> mTwUtil.requestRadioSource(is4And1) {
                write(TwCmd.Radio.openId, IDiagnoticCmd.Radio.RadseTPreset, 2)
            }
            // Play writes the 4+1 or plain radio source value to command 192 on the audio/video
            // source id. Pause writes 0 to the same command.
            MediaCtrlOrder.Play -> mTwUtil.write(
                TwCmd.AudioVideoSource.receiveId,
                192,
                (if (is4And1) Source.LocalRadio4And1 else Source.LocalRadio).value
            )
            MediaCtrlOrder.Pause -> mTwUtil.write(
                TwCmd.AudioVideoSource.receiveId,
                192,
                0
            )
            //扩展命令
            is MediaCtrlOrder.Special -> {
                order.specialOrder.run {
                    when (this) {
                        is SpecialOrder.SearchUp -> mTwUtil.requestRadioSource(is4And1) {
                            // Each search direction picks the 4+1 or plain radio command from
                            // is4And1.
                            write(
                                TwCmd.Radio.openId,
                                if (is4And1) IDiagnoticCmd.Radio.FourPlusNextFre else IDiagnoticCmd.Radio.RadseTNextFre,
                                1
                            )
                        }
                        is SpecialOrder.SearchDown -> mTwUtil.requestRadioSource(is4And1) {
                            write(
                                TwCmd.Radio.openId,
                                if (is4And1) IDiagnoticCmd.Radio.FourPlusfrePrior else IDiagnoticCmd.Radio.RadseTprefrePrior,
                                1
                            )
                        }
                        is SpecialOrder.SwitchBand -> {
                            //转自定义电台时,必须先请求LocalRadio的音源
                            mTwUtil.requestSource(Source.LocalRadio.value)
                            // Writes 2 for SwitchAMBand and 0 for any other band switch. The
                            // requested source is always LocalRadio here, whatever is4And1 is.
                            mTwUtil.write(
                                TwCmd.Radio.openId, 5,
                                if (order.specialOrder is SpecialOrder.SwitchAMBand) 2 else 0
                            )

                        }
                    }
                }

            }
            else -> {
                DFLog.d("TopWaySystem", "The radio ctrl order is not match.[is4And1:${is4And1}, $order]")
                // An unmatched order writes nothing and reports false, while each handled branch
                // returns true.
                return false
            }
        }
        return true

    }


    /**
     * 请求收音音源,再执行命令
     * @param is4And1 是否为4+1收音
     * @param cmd 请求音源之后执行的命令
     */
    protected fun TwUtilHelper.requestRadioSource(
        is4And1: Boolean, cmd: (TwUtilHelper.() -> Unit)?
    ) {
        // The source is requested before cmd runs. cmd gets this helper as its receiver, and a
        // null cmd only switches the source.
        if (is4And1) requestSource(Source.LocalRadio4And1)
        else requestSource(Source.LocalRadio)
        cmd?.invoke(this@requestRadioSource)
    }

    override fun isAccOn(): Boolean {
        // Any value other than 1 counts as on, including the initial 0.
        return mAccEvent != 1
    }
    override fun isFakeShutdown(): Boolean {
        // True only while the last power event is 5, and any later event value clears it.
        return mAccEvent == 5
    }
    override fun platformName(defIfNullOrEmpty: String?): String =
        commonSystem.platformName(defIfNullOrEmpty)

    override fun platformDetail(defIfNullOrEmpty: String?): String =
        commonSystem.platformDetail(defIfNullOrEmpty)
}
