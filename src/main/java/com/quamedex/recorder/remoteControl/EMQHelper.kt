/*
 * Receives broker messages through MessageDeliver and routes them by msgId. Photo-taking messages
 * go to the one stored EMQCallback, and a "0700" message writes the LOG_ENABLE preference from its
 * JSON status field. Registration runs in the object's init, so messages arrive only after
 * EMQHelper is first touched. getMessage replaces any earlier callback.
 */
package com.quamedex.recorder.remoteControl

import android.os.Message
import android.os.Messenger
import com.quamedex.messenger.EmqMessage
import com.quamedex.messenger.MessageDeliver
import com.quamedex.messenger.server.IAppMessage
import com.quamedex.recorder.App
import com.quamedex.recorder.remoteControl.utils.PreferencesUtils
import com.tencent.mars.xlog.DFLog
import org.json.JSONObject

object EMQHelper : IAppMessage {

    init {
        MessageDeliver.get().register(this)
    }

    private var emqCallback: EMQCallback? = null

    fun getMessage(emqCallback: EMQCallback) {
        this.emqCallback = emqCallback

    }

    override fun receiveAppMessage(messenger: Messenger?, data: String?) {
    }

    override fun receiveMessage(message: Message?) {
    }

    override fun receiveMqMessage(messenger: Messenger?, emqMessage: EmqMessage?) {
        emqMessage?.apply {
            DFLog.d("EMQHelper receiveMqMessage msgId =  $msgId")
            msgId?.apply {

                when (msgId) {
                    Constant.OFFICIAL_PHOTO_TAKING -> emqCallback?.messageUpdate(emqMessage)
                    "0700" -> {
                        val jsonObject = JSONObject(emqMessage.content)
                        // Logging is enabled only when status is exactly 1. A missing status gives
                        // 0 from optInt, so the flag is stored as false.
                        val open = jsonObject.optInt("status") == 1
                        PreferencesUtils.putBoolean(App.getInstance(), "LOG_ENABLE", open)

                    }
                }

            }
        }
    }

    override fun getMessageId(): IntArray {
        return intArrayOf(9999)
    }

    interface EMQCallback {
        fun messageUpdate(emqMessage: EmqMessage)
    }
}
