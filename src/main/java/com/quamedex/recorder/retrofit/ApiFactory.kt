/*
 * Wraps RemoteControlService calls as callback-style methods. Each one fetches the service from
 * RetrofitFactory, applies RxUtils.applySchedulers to the returned Observable, and forwards the
 * emitted BaseResult to callback.onResponse or the error to callback.onFailure.
 * RetrofitFactory.config must run first. Until then getRetrofitService returns null, and the safe
 * calls make each method return without invoking the callback at all.
 */
package com.quamedex.recorder.retrofit

import com.quamedex.recorder.bean.CloundDetailsBean
import com.quamedex.recorder.retrofit.base.BaseResult
import com.quamedex.recorder.retrofit.base.RxUtils
import com.quamedex.recorder.retrofit.data.KvData
import com.quamedex.recorder.retrofit.data.QrCodeRequest
import com.quamedex.recorder.retrofit.data.RecorderActiveInfo
import com.quamedex.recorder.standard.retrofit.callback.BaseCallback
import com.tencent.mars.xlog.DFLog

object ApiFactory {

    fun loadQRCode(qrCodeRequest: QrCodeRequest, callback: BaseCallback<BaseResult<KvData>>) {
        val retrofitService = RetrofitFactory.getRetrofitService(RemoteControlService::class.java)
        retrofitService?.loadQRCode(qrCodeRequest)
            ?.compose(RxUtils.applySchedulers<BaseResult<KvData>>())
            ?.subscribe({
                // Only the QR-code load logs its result before passing it to the callback.
                DFLog.d("loadQRCode,  $it")
                callback.onResponse(it)
            }, { callback.onFailure(it) })
    }

    fun activationDVR(
        recorderActiveInfo: RecorderActiveInfo,
        callback: BaseCallback<BaseResult<String>>
    ) {
        val retrofitService = RetrofitFactory.getRetrofitService(RemoteControlService::class.java)
        retrofitService?.activationDVR(recorderActiveInfo)
            ?.compose(RxUtils.applySchedulers<BaseResult<String>>())
            ?.subscribe({
                callback.onResponse(it)
            }, { callback.onFailure(it) })
    }




    /**
     * Takes no arguments, so the request carries only the headers added by the configured
     * interceptors.
     */
    fun getCloundDetails(callback: BaseCallback<BaseResult<CloundDetailsBean>>) {
        val retrofitService = RetrofitFactory.getRetrofitService(RemoteControlService::class.java)
        retrofitService?.getCloundDetails()
            ?.compose(RxUtils.applySchedulers<BaseResult<CloundDetailsBean>>())
            ?.subscribe({ callback.onResponse(it) }, { callback.onFailure(it) })
    }

    /**
     * business is sent as the query parameter of the uploaded-file GET, and the result is a list
     * of strings.
     */
    fun getLoadUpfile(business: String, callback : BaseCallback<BaseResult<List<String>>>) {
        val retrofitService = RetrofitFactory.getRetrofitService(RemoteControlService::class.java)
        retrofitService?.getLoadUpFile(business)
            ?.compose(RxUtils.applySchedulers<BaseResult<List<String>>>())
            ?.subscribe({ callback.onResponse(it) }, { callback.onFailure(it) })
    }


}
