package com.quamedex.bases.system.tw

import android.os.Message
import com.quamedex.bases.utils.DFLog

/**
 * Stand-in for the command channel to the kernel of a TopWay head unit, which only that hardware
 * has. It keeps the handlers registered per command id and the last value written per command and
 * sub-command; a written command reaches no hardware.
 */
class TwUtilHelper {

    interface TwCmdHandler {
        fun onCommandReceive(message: Message)
    }

    private val handlers = mutableMapOf<Int, MutableList<TwCmdHandler>>()
    private val written = mutableMapOf<Pair<Int, Int>, Int>()

    @Synchronized
    fun registerCmdHandler(handler: TwCmdHandler, vararg ids: Int) {
        ids.forEach { handlers.getOrPut(it) { mutableListOf() }.add(handler) }
    }

    @Synchronized
    fun write(id: Int, arg1: Int, arg2: Int) {
        written[id to arg1] = arg2
        DFLog.d("TwUtilHelper", "write %s %s %s", id, arg1, arg2)
    }

    /** Asks the head unit to switch its audio source. */
    fun requestSource(source: Source) = requestSource(source.value)

    fun requestSource(value: Int) = write(TwCmd.AudioVideoSource.receiveId, 192, value)
}
