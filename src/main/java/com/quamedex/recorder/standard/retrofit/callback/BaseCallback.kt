package com.quamedex.recorder.standard.retrofit.callback

/**
 * onResponse gets the answer; onFailure gets a request that failed (network, HTTP status or
 * parsing), and does nothing unless a caller overrides it.
 */
interface BaseCallback<T> {
    fun onResponse(body: T)

    fun onFailure(e: Throwable) {}
}
