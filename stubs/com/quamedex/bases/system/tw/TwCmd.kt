package com.quamedex.bases.system.tw

/**
 * Stand-in for the command ids of the TopWay kernel channel (see [TwUtilHelper]); the real
 * numbers belong to that hardware.
 */
object TwCmd {
    const val PowerEvent = 0x0101

    object Radio {
        const val openId = 0x0401
    }

    object AudioVideoSource {
        const val receiveId = 0x9e00
    }
}

/** Stand-in for the radio sub-commands of the TopWay kernel channel. */
interface IDiagnoticCmd {
    object Radio {
        const val RadseTPreset = 1
        const val RadseTNextFre = 2
        const val RadseTprefrePrior = 3
        const val FourPlusNextFre = 4
        const val FourPlusfrePrior = 6
    }
}

/** Stand-in for the audio sources of a TopWay head unit. */
enum class Source(val value: Int) {
    LocalRadio(1),
    LocalRadio4And1(10)
}
