/*
 * Activates the recorder with a remote service. isActivationDVR collects the firmware version, DVR
 * uid, ICCID and device id, signs them, and sends them through ApiFactory.activationDVR.
 * dealActivateResult then turns the returned code into a Handler message. Every outcome goes to
 * the Handler stored in mHandler, so a later call replaces it even for results still pending.
 * fwVersionStr is shared with dealActivateResult, which saves it once activation succeeds.
 */
package com.quamedex.recorder.manager

import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.autonavi.amapauto.GaoDeBroastCast
import com.quamedex.recorder.App
import com.quamedex.recorder.R
import com.quamedex.recorder.remoteControl.utils.MD5Util
import com.quamedex.recorder.remoteControl.utils.PreferencesUtils
import com.quamedex.recorder.remoteControl.utils.ToolsUtil
import com.quamedex.recorder.retrofit.ApiFactory
import com.quamedex.recorder.retrofit.base.BaseResult
import com.quamedex.recorder.retrofit.data.RecorderActiveInfo
import com.quamedex.recorder.standard.retrofit.callback.BaseCallback
import com.quamedex.recorder.utils.ToastUtils
import com.quamedex.recorder.utils.Utils
import com.fvsm.camera.manager.CmdManager
import com.tencent.mars.xlog.DFLog
import java.net.URLEncoder
import java.util.HashMap
import java.util.TreeMap

object ActiveManager{
    private lateinit var mHandler: Handler
    /**
     * Trimmed firmware version from the latest call. It is refreshed only when
     * Utils.getDVRVersionName() is non-null; otherwise the previous call's value is reused.
     */
    private var fwVersionStr = "";

    /**
     * 	激活请求
     */
    fun isActivationDVR(context:Context,handler: Handler) {
        mHandler = handler
        // A request already in progress only produces a toast, and the new request is still sent.
        if (mActivaLoading) {
            ToastUtils.showToast(context, context.getString(R.string.in_active))
        }
        // Cleared when the request answers or fails.
        mActivaLoading = true
        //版本号截取 _v
        Utils.getDVRVersionName()?.also {
            // Example: "1234_v2.1" has "_v" at index 4 and "1234" is all digits, so fwVersionStr
            // becomes "v2.1". "abc_v2.1" or a version starting with "_v" is left unchanged.
            fwVersionStr = CmdManager.getInstance().deviceVersion
            if (fwVersionStr.isNotEmpty() && fwVersionStr.contains("_v")) {
                val index = fwVersionStr.indexOf("_v")
                if (index > 0) {
                    val verDeviceId = fwVersionStr.substring(0, index)
                    if (isNumeric(verDeviceId)) {
                        fwVersionStr = fwVersionStr.substring(index + 1)
                    }
                }
            }
        }
        val dvrUid = CmdManager.getInstance().dvrUid
        // The DVR uid is preferred, and the trimmed version is used only when the uid is empty.
        val firmwareid = if (TextUtils.isEmpty(dvrUid)) fwVersionStr else dvrUid
        DFLog.d("----fw-VersionStr:" + fwVersionStr)
        DFLog.d("----fw-getDeviceId: " + ToolsUtil.getDeviceId())
        DFLog.d("----fw-dvrUid:" + firmwareid)
        var iccid = ToolsUtil.getICCIDNumber(App.getInstance())
        // The last character is dropped below, so "0" or an empty ICCID is padded to "00" and ends
        // up as "0".
        if (iccid == "0" || iccid.isEmpty()) {
            iccid = "00"
        }
        // A TreeMap keeps the keys sorted, so MD5Util.getSig always sees them in the same
        // order.
        val map = TreeMap<String, String>()
        // Drops the last ICCID character, so "8986001" is sent as "898600". The request below
        // trims it the same way, so the signed and sent values agree.
        map["iccid"] = iccid.substring(0, iccid.length - 1)
        map["imei"] = ToolsUtil.getDeviceId()
        map["version"] =  ToolsUtil.getVerCode(context).toString()+""
        map["channel"] = "car"
        map["brand"] = "acmebrand"
        map["platform"] = ToolsUtil.getPTName()
        map["oemid"] = ToolsUtil.getOemid()
        map["firmwareid"] = firmwareid
        map["firmwareversion"] = fwVersionStr
        // MD5Util.getSig joins the sorted parameters, the salt is appended, and the result is
        // hashed. Changing any map entry therefore changes the sign.
        val sign = MD5Util.getHashMD5(MD5Util.getSig(map) + "YOUR_SIGN_SALT").toString()
        // Arguments are positional, so their order must follow RecorderActiveInfo's constructor.
        // Each one mirrors a signed map entry, apart from the app key and the sign.
        val recorderActiveInfo = RecorderActiveInfo(
            ToolsUtil.getPTName(),
            iccid.substring(0, iccid.length - 1),
            ToolsUtil.getDeviceId(),
            "acmebrand",
            firmwareid,
            ToolsUtil.getVerCode(context).toString()+"" ,
            "YOUR_APP_KEY",
            ToolsUtil.getOemid() ,
            "car",
            sign,
            fwVersionStr
        )

        ApiFactory.activationDVR(recorderActiveInfo, object : BaseCallback<BaseResult<String>> {
            override fun onResponse(response: BaseResult<String>) {
                DFLog.d("isActivationDVR --> $response")
                dealActivateResult(response)
                mActivaLoading = false
            }

            override fun onFailure(e: Throwable) {
                DFLog.d("isActivationDVR --> $e")
                // A failed call is reported as what = 2, the same code as a rejected or
                // unrecognised result.
                mHandler.sendEmptyMessage(2)
                mActivaLoading = false
            }

        })
    }

    private fun getEncodeMap(params: Map<String, String>): HashMap<String,String>{
        val map : HashMap<String,String> = HashMap()
        for (entry in params.entries) {
            val key = entry.key
            val value = entry.value
            val encodevalue = URLEncoder.encode(value)
            map[key] = encodevalue
        }
        return map
    }

    private var mActivaLoading = false

     /**
      * Returns true only for a non-empty sequence whose characters all pass Character.isDigit. For
      * example, "1234" is true, while "12a4" and "" are false.
      */
     fun isNumeric(cs: CharSequence): Boolean {
        if (TextUtils.isEmpty(cs)) {
            return false
        }
        val sz = cs.length
        for (i in 0 until sz) {
            if (!Character.isDigit(cs[i])) {
                return false
            }
        }
        return true
    }

    /**
     * Maps the response code to a what value: "0" gives 0, "CD005204" gives 1, "CD001011" gives 3,
     * "CD001004" gives 4, and "CD005205" or any other code gives 2. Only "0" and "CD005204" save
     * fwVersionStr under "ActivationDVRVersionName" and call sendCameraId2Gd first.
     */
    private fun  dealActivateResult(response:BaseResult<String>) {
        when (response.code) {
            "CD005204" -> {
                PreferencesUtils.putString(App.getInstance(),"ActivationDVRVersionName",fwVersionStr)
                GaoDeBroastCast.sendCameraId2Gd(App.getInstance())
                val message: Message = mHandler.obtainMessage()
                message.what = 1
                mHandler.sendMessage(message)
            }
            "0" -> {
                PreferencesUtils.putString(App.getInstance(),"ActivationDVRVersionName",fwVersionStr)
                GaoDeBroastCast.sendCameraId2Gd(App.getInstance())
                val message2 = mHandler.obtainMessage()
                message2.what = 0
                mHandler.sendMessage(message2)
            }
            "CD005205" -> {
                val message: Message = mHandler.obtainMessage()
                message.what = 2
                mHandler.sendMessage(message)
            }
            "CD001004" ->{
                val message: Message = mHandler.obtainMessage()
                message.what = 4
                mHandler.sendMessage(message)
            }
            "CD001011" ->{
                val message: Message = mHandler.obtainMessage()
                message.what = 3
                mHandler.sendMessage(message)
            }
            else -> {
                val message: Message = mHandler.obtainMessage()
                message.what = 2
                mHandler.sendMessage(message)
            }
        }
    }




}
