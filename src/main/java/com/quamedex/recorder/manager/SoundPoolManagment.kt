/*
 * Plays short effects from one SoundPool, created the first time the object is accessed. The init
 * block loads the asset snapshot.mp3 and stores its sample id under key 1. playSoundPool(1) plays
 * it once at full volume, and any other key does nothing.
 */
package com.quamedex.recorder.manager

import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.SoundPool
import com.quamedex.recorder.App
import java.util.HashMap

object SoundPoolManagment {
    private var mSoundPool: SoundPool? = null
    private val soundID: HashMap<Int,Int> = HashMap()
    private  val assets = App.getInstance().assets

    init {
        initSp()
    }
    private fun initSp() {
        // At most 5 streams can play at once, on the system audio stream.
        mSoundPool = SoundPool(5, AudioManager.STREAM_SYSTEM, 5)
        var mCurrentAasset: AssetFileDescriptor?
        mCurrentAasset = assets.openFd("snapshot.mp3")
        if (null != mCurrentAasset) {
            soundID[1] = mSoundPool!!.load(mCurrentAasset, 1)
        }
    }

    fun playSoundPool(soundId: Int) {
        mSoundPool?.let {
            val sampleId = soundID[soundId]
            if (sampleId != null) {
                it.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f)
            }
        }
    }
}
