/*
 * Shows whether the attached recorder is activated and lets the user request activation.
 * onCreateDialog inflates the layout, wires the views in initView, starts a locale-dependent image
 * fetch and sizes the window. One Handler ties it together: message 111 runs dvrStatusUpdate, and
 * the activation request reports back through codes 0 to 4, which are shown as toasts. Message 111
 * is sent at setup and again whenever the camera state listener fires. The isCloseActivity flag is
 * cleared on the success paths and decides in onDismiss whether the host MainActivity finishes. A
 * companion block builds a signature and request object once, when the class loads.
 */
package com.quamedex.recorder.view.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.quamedex.bases.ad.AdvertisingSpace
import com.quamedex.bases.net.request.RequestCallback
import com.quamedex.recorder.App
import com.quamedex.recorder.MainActivity
import com.quamedex.recorder.R
import com.quamedex.recorder.ad.AdvDataManager
import com.quamedex.recorder.manager.ActiveManager
import com.quamedex.recorder.remoteControl.utils.HttpUtils
import com.quamedex.recorder.remoteControl.utils.MD5Util
import com.quamedex.recorder.remoteControl.utils.PreferencesUtils
import com.quamedex.recorder.retrofit.base.BaseResult
import com.quamedex.recorder.retrofit.data.KvData
import com.quamedex.recorder.retrofit.data.QrCodeRequest
import com.quamedex.recorder.utils.CmdUtil
import com.quamedex.recorder.utils.Utils
import com.fvsm.camera.iface.ICameraStateChange
import com.fvsm.camera.manager.CameraStateIml
import com.fvsm.camera.manager.CmdManager
import com.huiying.cameramjpeg.UvcCamera
import com.tencent.mars.xlog.DFLog

import java.net.URLEncoder
import java.util.HashMap
import java.util.TreeMap

class DvrIsActivationDialog : DialogFragment() {
    /**
     * Set to the host activity in onCreateDialog and null before that, so listeners and handler
     * branches read it with null-safe calls.
     */
    internal var con: Context? = null

    private lateinit var tagId: RelativeLayout
    private lateinit var tagTv: TextView
    private lateinit var closeImg: ImageView
    private lateinit var tagView: View

    private lateinit var activaitionLayout: RelativeLayout
    private lateinit var activationImg: ImageView
    private lateinit var activationTv: TextView
    private lateinit var btnGetlicence: Button
    private lateinit var tvDviDeviceNumber: TextView
    private lateinit var tvDviVersionName: TextView
    private lateinit var flInstructionBook: FrameLayout
    private lateinit var ivDirections: ImageView
    private lateinit var btnDirections: Button

    // Whether dismissing the dialog also finishes the host activity
    private var isCloseActivity = true

    /**
     * initView must run before loadQRCode, because the fetch callback writes ivDirections, a
     * lateinit field that initView assigns.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(activity)

        val v = inflater.inflate(R.layout.activation_dvr_dialog, null)

        // Assigned before initView because the click listener and the handler branches read con.
        con = activity
        initView(v)
        loadQRCode()
        val enterSureDialog =
            Dialog(con!!, R.style.transparent__dialog)
        enterSureDialog.setContentView(v)
        // Touching outside does not close the dialog, so it closes only through the close image or
        // a handler branch, and each path reaches onDismiss.
        enterSureDialog.setCanceledOnTouchOutside(false)

        val window = enterSureDialog.window
        val params = window?.attributes
        params?.width = resources.getDimension(R.dimen.y319).toInt()
        params?.height = resources.getDimension(R.dimen.x236).toInt()
        window?.attributes = params


        return enterSureDialog
    }

    private fun initView(v: View) {
        tagId = v.findViewById<View>(R.id.tag_id) as RelativeLayout
        tagTv = v.findViewById<View>(R.id.tag_tv) as TextView
        closeImg = v.findViewById<View>(R.id.close_img) as ImageView
        tagView = v.findViewById<View>(R.id.tag_view)!!

        activaitionLayout = v.findViewById<View>(R.id.activaition_layout) as RelativeLayout
        activationImg = v.findViewById<View>(R.id.activation_img) as ImageView
        activationTv = v.findViewById<View>(R.id.activation_tv) as TextView
        btnGetlicence = v.findViewById<View>(R.id.btn_getlicence) as Button
        tvDviDeviceNumber = v.findViewById<View>(R.id.tv_dvi_device_number) as TextView
        tvDviVersionName = v.findViewById<View>(R.id.tv_dvi_version_name) as TextView
        flInstructionBook = v.findViewById<View>(R.id.fl_instruction_book) as FrameLayout
        ivDirections = v.findViewById<View>(R.id.iv_directions_dialog) as ImageView
        btnDirections = v.findViewById<View>(R.id.btn_directions) as Button
        // Picks the default instruction image by locale; loadQRCode may later replace it with a
        // fetched drawable.
        when (CmdUtil.isZh(App.getInstance())) {
            false -> ivDirections.setImageResource(R.drawable.os_directions)
            true -> ivDirections.setImageResource(R.drawable.directions)
        }

        // The instruction overlay is shown by the button and hidden by tapping the overlay itself.
        btnDirections.setOnClickListener { flInstructionBook.visibility = View.VISIBLE }
        flInstructionBook.setOnClickListener { flInstructionBook.visibility = View.GONE }

        // Closing here leaves isCloseActivity as it is, so onDismiss also finishes the host
        // activity unless a success branch cleared the flag earlier.
        closeImg.setOnClickListener {
            dialog?.dismiss()

        }

        // Checks connectivity first, and only then passes mHandler to ActiveManager, whose outcome
        // arrives as message codes in handleMessage.
        btnGetlicence.setOnClickListener {
            val context = con ?: return@setOnClickListener
            Log.d(
                "DvrActivation",
                "${UvcCamera.getInstance().cmd_fd_error} fd ${UvcCamera.getInstance().fd_error}"
            )
            if (HttpUtils.isConnected(context)) {
                ActiveManager.isActivationDVR(context, mHandler)
            } else {
                Toast.makeText(context, context.resources.getText(R.string.toast_connect_error), Toast.LENGTH_SHORT).show()
            }

        }

        // First status check runs one second after the views are wired, not at once.
        mHandler.sendEmptyMessageDelayed(111, 1000)

        // Each camera state change schedules another delayed status check; if the fragment has no
        // activity, runOnUiThread is never reached and nothing is scheduled.
        CameraStateIml.getInstance().setOnCameraStateOnlyOnceListner(object : ICameraStateChange {
            override fun stateChange() {
                Log.d("DvrActivation", "initView: ")
                activity?.runOnUiThread {
                    mHandler.sendEmptyMessageDelayed(111, 1000)
                }
            }
        })

        Utils.isZh(con)
    }

    /**
     * Acts only on result code "0" with a non-null image field. The downloaded bitmap is posted to
     * mHandler as message 5 rather than set on a view directly.
     */
    private fun dealWithResponse(t: BaseResult<KvData>) {
        if ("0" == t.code) {
            if (t.data.kvDataInner?.xiaomiqrcode != null) {
                val bitmap = HttpUtils.loadImage(t.data.kvDataInner?.xiaomiqrcode)
                if (bitmap != null) {
                    val msg = mHandler.obtainMessage()
                    msg.obj = bitmap
                    msg.what = 5
                    mHandler.sendMessage(msg)
                }
            }
        }
    }
    /**
     * Message codes: 0 and 1 mean success, 2, 3 and 4 select different failure toasts, 111
     * refreshes the status, and any other code only gets logged.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            Log.d("DvrActivation", "handleMessage: $msg")

            when (msg?.what) {
                0, 1 -> {
                    // Clearing the flag before dismissing keeps the host activity alive after a
                    // successful activation.
                    isCloseActivity = false
                    Toast.makeText(
                        con,
                        con?.resources?.getText(R.string.dvr_activation_success_tos),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    if (dialog != null) {
                        dialog?.dismiss()
                    }
                }

                2 -> {
                    Toast.makeText(
                        con,
                        con?.resources?.getText(R.string.dvr_activation_failure_tos),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }

                3 -> {

                    Toast.makeText(
                        con,
                        con?.resources?.getText(R.string.dvr_activation_failure_store_tos),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }

                4 -> {

                    Toast.makeText(
                        con,
                        con?.resources?.getText(R.string.dvr_activation_failure_parameter_tos),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }

                111 -> {
                    dvrStatusUpdate()
                }
            }

        }
    }

    /**
     * Casts con to MainActivity, so the host is expected to be MainActivity. Restores the host's
     * fullscreen flag before it may be finished.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        con?.let {
            (it as MainActivity).window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        if (isCloseActivity) {
            con?.let {
                (it as MainActivity).finish()
            }
        }
        // Drops pending 111 messages so a delayed refresh cannot touch the views after dismissal.
        mHandler.removeCallbacksAndMessages(null)
    }

    @SuppressLint("SetTextI18n")
    private fun dvrStatusUpdate() {
        val u = UvcCamera.getInstance()
        var isPreviewing = u.isPreviewing
        if (isPreviewing) {
            if (judgeIfHasActivation()) {
                isCloseActivity = false
                if (dialog != null) {
                    dialog.dismiss()
                }
            } else {
                activationImg.setImageResource(R.mipmap.dvr_icon)
                activationTv.text = con?.resources?.getText(R.string.dvr_activation)

                btnGetlicence.setBackgroundDrawable(con?.resources?.getDrawable(R.drawable.btn_restore))
                btnGetlicence.isEnabled = true
                con?.resources?.getColor(R.color.confin_back_color)?.let { btnGetlicence.setTextColor(it) }
                // trimIndent strips the shared indentation, so the label and the value end up on
                // separate, unindented lines.
                tvDviDeviceNumber.text = """
                                         ${getString(R.string.device_version)}
                                         ${CmdManager.getInstance().getDeviceVersionAgain()}
                                              """.trimIndent()
                tvDviVersionName.text = """
                                         ${getString(R.string.app_version)}
                                         ${Utils.getVersionName(activity)}
                                         """.trimIndent()

            }
        } else {
            activationImg.setImageResource(R.mipmap.no_dvr_icon)
            activationTv.text = con?.resources?.getText(R.string.no_dvr_activation)
            btnGetlicence.setBackgroundDrawable(con?.resources?.getDrawable(R.mipmap.bt_up_img))
            btnGetlicence.isEnabled = false
            con?.resources?.getColor(R.color.WHITE)?.let { btnGetlicence.setTextColor(it) }
        }
    }

    /**
     * The advert tag depends on locale. Only the first advert is used, and only if its drawable is
     * non-null. Errors are just logged, so the default instruction image stays.
     */
    private fun loadQRCode() {
        val nameTag = if (CmdUtil.isZh(App.getInstance())) {
            "DVR001"
        } else {
            "OSDVR001"
        }
        AdvDataManager.getInstance().getAdv(nameTag, object : RequestCallback<AdvertisingSpace>() {
            override fun onSuccess(response: AdvertisingSpace) {
                if (response.adverts != null && response.adverts.size > 0) {
                    Log.d("DvrActivation", "onSuccess: ${response.adverts[0].adDrawable.toString()}")
                    val adverts = response.adverts[0]
                    if (adverts.adDrawable != null) {
                        ivDirections.setImageDrawable(response.adverts[0].adDrawable)
                    }
                }

            }

            override fun onError(e: Exception) {

                Log.d("DvrActivation", "onError: $e")
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    fun getEncodeMap(map: Map<String, String>): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            map.forEach { put(it.key, URLEncoder.encode(it.value)) }
        }
    }

    /**
     * Returns false when nothing is stored. On a device where isHWVerison is true, a firmware name
     * X becomes X_hw, so a stored X_hw matches and returns true, while a stored X does not.
     */
    private fun judgeIfHasActivation(): Boolean {
        val str = "ActivationDVRVersionName"
        val activationVName = PreferencesUtils.getString(App.getInstance(), str, null)
        DFLog.d(" judgeIfHasActivation   activationVName ------> $activationVName")
        if (!TextUtils.isEmpty(activationVName)) {
            // 对比设备的版本号
            var dvrVersionName = Utils.getDVRVersionName()
            if (Utils.isHWVerison()) {
                dvrVersionName += "_hw"
            }
            DFLog.d("本地存储版本 $activationVName ,固件版本 $dvrVersionName")
            return activationVName == dvrVersionName
        }
        return false
    }

    companion object {
        var sig: String
        val qrCodeRequest: QrCodeRequest

        /**
         * Runs once at class load. The TreeMap keeps the keys sorted alphabetically, so getSig
         * always sees the parameters in the same order.
         */
        init {
            val sortedMap = TreeMap<String, String>().apply {
                put("appId", "YOUR_APP_ID")
                put("version", "v1.0.0")
                put("condition", "prd")
                put("channel", "car")
                put("varBusiness", "user_auth_theme")
                put("appKey", "YOUR_APP_KEY")
            }

            // The result of getSig over the sorted parameters has a fixed string appended, and
            // getHashMD5 hashes the combined string.
            sig = MD5Util.getHashMD5(MD5Util.getSig(sortedMap) + "YOUR_APP_SECRET")

            // Repeats the same parameter values, adds the computed sig and a token string, and is
            // built once for the class.
            qrCodeRequest = QrCodeRequest(
                "YOUR_APP_ID",
                "v1.0.0",
                "prd",
                "car",
                "user_auth_theme",
                "YOUR_APP_KEY",
                sig,
                "YOUR_APP_TOKEN"
            )
        }
    }
}
