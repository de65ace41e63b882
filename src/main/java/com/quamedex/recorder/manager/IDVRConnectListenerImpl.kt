/*
 * Keeps an ordered list of connection observers and broadcasts a connect flag to them. Adding does
 * not check for duplicates, so an observer added twice is notified twice. Removal drops only the
 * first equal entry and ignores null or unknown observers. notifyObservers calls onUpdate in
 * insertion order.
 */
package com.quamedex.recorder.manager

import com.quamedex.recorder.adas.IAdasService
import java.util.ArrayList

class IDVRConnectListenerImpl:  IAdasService.IDVRConnectListenerSubject {

    private val iDVRConnectListenerObserverList: ArrayList<IAdasService.IDVRConnectListenerObserver> = ArrayList()

    override fun addIDVRConnectObserver(iDVRConnectListenerObserver: IAdasService.IDVRConnectListenerObserver) {
        iDVRConnectListenerObserverList.add(iDVRConnectListenerObserver)
    }

    override fun removeIDVRConnectObserver(iDVRConnectListenerObserver: IAdasService.IDVRConnectListenerObserver?) {
        val i = iDVRConnectListenerObserverList.indexOf(iDVRConnectListenerObserver)
        if (i >= 0) {
            iDVRConnectListenerObserverList.removeAt(i)
        }
    }

    override fun notifyObservers(connect: Boolean) {
        for (observer in iDVRConnectListenerObserverList) {
            if (iDVRConnectListenerObserverList.size > 0) {
                observer.onUpdate(connect)
            }
        }
    }
}
