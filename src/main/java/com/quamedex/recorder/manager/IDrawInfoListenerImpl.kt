/*
 * Keeps an ordered list of draw listeners and forwards each DrawInfo, which may be null, to them.
 * Null listeners are ignored when added, and duplicates are kept and called once per entry.
 * Removal drops the first equal entry. notifyObservers reads the size once and calls onDraw by
 * index in insertion order.
 */
package com.quamedex.recorder.manager

import com.quamedex.recorder.adas.IAdasService
import com.quamedex.recorder.adas.bean.DrawInfo
import java.util.ArrayList

class IDrawInfoListenerImpl : IAdasService.IDrawInfoListenerSubject{

    private var IDrawInfoListenerObserverList: ArrayList<IAdasService.IDrawInfoListener> = ArrayList()

    override fun addIDrawInfoObserver(iDrawInfoListenerObserver: IAdasService.IDrawInfoListener?) {
        iDrawInfoListenerObserver?.let {
            IDrawInfoListenerObserverList.add(it)
        }
    }

    override fun removeIDrawInfoObserver(iDrawInfoListenerObserver: IAdasService.IDrawInfoListener?) {
        val i = IDrawInfoListenerObserverList.indexOf(iDrawInfoListenerObserver)
        if (i >= 0) {
            IDrawInfoListenerObserverList.removeAt(i)
        }
    }

    override fun notifyObservers(drawInfo: DrawInfo?) {
        val size = IDrawInfoListenerObserverList.size
        for (i in 0 until size) {
            IDrawInfoListenerObserverList[i].onDraw(drawInfo)
        }
    }
}
