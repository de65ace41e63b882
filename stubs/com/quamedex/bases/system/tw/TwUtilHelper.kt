/*
 * Stand-in for the command channel to the kernel of a TopWay head unit, which only that hardware
 * has. Handlers are taken and never called, and a written command reaches no hardware; writes are
 * logged.
 */
package com.quamedex.bases.system.tw

import android.os.Message
import com.quamedex.bases.utils.DFLog

class TwUtilHelper {

    interface TwCmdHandler {
        fun onCommandReceive(message: Message)
    }

    fun registerCmdHandler(handler: TwCmdHandler, vararg ids: Int) {
    }

    fun write(id: Int, arg1: Int, arg2: Int) {
        DFLog.d("TwUtilHelper", "write %s %s %s", id, arg1, arg2)
    }

    /** Asks the head unit to switch its audio source. */
    fun requestSource(source: Source) = requestSource(source.value)

    fun requestSource(value: Int) = write(TwCmd.AudioVideoSource.receiveId, 192, value)
}
