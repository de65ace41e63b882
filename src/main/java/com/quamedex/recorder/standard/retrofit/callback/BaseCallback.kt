package com.quamedex.recorder.standard.retrofit.callback

/**
 * Has a success path only; no failure method is declared.
 */
interface BaseCallback<T> {
    fun onResponse(body: T)
}
