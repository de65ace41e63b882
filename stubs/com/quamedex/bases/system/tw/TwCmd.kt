/*
 * Stand-in for the command ids, radio sub-commands and audio sources of the TopWay kernel channel
 * (see TwUtilHelper); the real numbers belong to that hardware.
 */
package com.quamedex.bases.system.tw

object TwCmd {
    const val PowerEvent = 0x0101

    object Radio {
        const val openId = 0x0401
    }

    object AudioVideoSource {
        const val receiveId = 0x9e00
    }
}

interface IDiagnoticCmd {
    object Radio {
        const val RadseTPreset = 1
        const val RadseTNextFre = 2
        const val RadseTprefrePrior = 3
        const val FourPlusNextFre = 4
        const val FourPlusfrePrior = 6
    }
}

enum class Source(val value: Int) {
    LocalRadio(1),
    LocalRadio4And1(10)
}
