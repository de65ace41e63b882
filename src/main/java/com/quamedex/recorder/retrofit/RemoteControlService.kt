/*
 * Declares the Retrofit endpoints, each returning an RxJava Observable of BaseResult that
 * ApiFactory subscribes to. Each method also sends a fixed url_name header taken from the
 * companion constants. Paths without a scheme resolve against the base URL set in
 * DefaultHttpFactory.
 */
package com.quamedex.recorder.retrofit

import com.quamedex.recorder.bean.CloundDetailsBean
import com.quamedex.recorder.retrofit.base.BaseResult
import com.quamedex.recorder.retrofit.data.KvData
import com.quamedex.recorder.retrofit.data.QrCodeRequest
import com.quamedex.recorder.retrofit.data.RecorderActiveInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 远程请求
 */
interface RemoteControlService {
    /**
     * This absolute URL replaces the Retrofit base URL for this request only.
     */
    @POST("http://rcapi.vendor.example/plat/base/info/polling/public/")
    @Headers(URL_REMOTE)
    fun sendRequest(@Body para: JSONObject) : Observable<BaseResult<String>>

    @POST("recorder/api/info/saveRecorderActionInfo")
    @Headers(URL_CARDOOR_CN)
    fun activationDVR(@Body para: RecorderActiveInfo) : Observable<BaseResult<String>>

    @POST("recorder/api/plat/base/info/appConfigGet")
    @Headers(URL_CARDOOR_CN)
    fun loadQRCode(@Body para: QrCodeRequest) : Observable<BaseResult<KvData>>

    @GET("recorder/api/drive/info")
    @Headers(URL_CARDOOR_CN)
    fun getCloundDetails():Observable<BaseResult<CloundDetailsBean>>

    /**
     * A RequestBody is sent as-is by Retrofit, without passing through the Gson converter.
     */
    @POST("recorder/api/drive/shardingUpload")
    @Headers(URL_CARDOOR_CN)
    fun shardingUpLoad(@Body requestBody: RequestBody) : Observable<BaseResult<String>>

    @GET("recorder/api/firmware/firmwareswithar")
    @Headers(URL_GET_FIREWARE_LIST)
    fun getFireWareList():Observable<BaseResult<List<String>>>

    /**
     * Retrofit URL-encodes business and appends it as ?business=… to the GET.
     */
    @GET("recorder/api/drive/file/uploaded")
    @Headers(URL_CARDOOR_CN)
    fun getLoadUpFile(@Query("business") business: String):Observable<BaseResult<List<String>>>

    companion object{
        const val URL_REMOTE = "url_name:remoteControl"
        const val TEST = "url_name:test"
        const val URL_CARDOOR_CN  =  "url_name:cardoorCn"
        const val URL_GET_FIREWARE_LIST = "url_name:getfirewarelist"
    }
}
