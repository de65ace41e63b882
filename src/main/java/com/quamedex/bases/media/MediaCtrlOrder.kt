package com.quamedex.bases.media

/**
 * An order to a media source, such as the local radio.
 */
sealed class MediaCtrlOrder {
    object Next : MediaCtrlOrder()
    object Previous : MediaCtrlOrder()
    object Play : MediaCtrlOrder()
    object Pause : MediaCtrlOrder()

    /** An order beyond the common four. */
    class Special(val specialOrder: SpecialOrder) : MediaCtrlOrder()
}

sealed class SpecialOrder {
    object SearchUp : SpecialOrder()
    object SearchDown : SpecialOrder()
    open class SwitchBand : SpecialOrder()
    object SwitchAMBand : SwitchBand()
}
