/*
 * Hosts a floating picture-in-picture panel that shows a camera GL surface with an ADAS drawing
 * overlay, camera state icons, a DVR activation dialog, a usage-guide image and an edog warning
 * panel. Construction inflates the layout, checks runtime permissions, binds ForegroundService
 * (and TuzhiService when CmdUtil.isZh is true) and registers camera-state listeners. Service
 * observers, camera-state callbacks, preference changes and the activation request all post to
 * mHandler, so every view change runs in handleMessage on the handler's thread. The fields
 * adasOpen, ifLackPermission and foregroundService are shared by these paths. The owner must call
 * onDestroy to unregister observers and unbind services; preference listening starts only after
 * setSharedPreferenceChangeListener is called.
 */
package com.quamedex.recorder.view.customview

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.graphics.PixelFormat
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.mellator.desktop.window.floating.BaseWindowView

import com.quamedex.recorder.App
import com.quamedex.recorder.R
import com.quamedex.recorder.adas.IAdasService
import com.quamedex.recorder.adas.bean.DrawInfo
import com.quamedex.recorder.adas.ui.SVDrawRectangle
import com.quamedex.recorder.manager.ActiveManager
import com.quamedex.recorder.manager.PermissionsChecker
import com.quamedex.recorder.remoteControl.utils.HttpUtils
import com.quamedex.recorder.remoteControl.utils.PreferencesUtils
import com.quamedex.recorder.service.ForegroundService
import com.quamedex.recorder.utils.CmdUtil
import com.quamedex.recorder.utils.EdogHelper
import com.quamedex.recorder.utils.SharedPreferencesUtil
import com.quamedex.recorder.utils.ToastUtils
import com.fvsm.camera.iface.ICameraStateChange
import com.fvsm.camera.manager.CameraStateIml
import com.fvsm.camera.manager.CmdManager
import com.hdsc.edog.jni.EdogDataInfo
import com.hdsc.edog.service.TuzhiService
import com.huiying.cameramjpeg.UvcCamera
import com.tencent.mars.xlog.DFLog

/**
 * baseWindowView is the floating window that holds this panel; its width and height scale the
 * activation dialog, getOffset reads its position, and the confirm button hides it.
 */
class PipView(context: Context, baseWindowView: BaseWindowView) : RelativeLayout(context), View.OnClickListener {

    val TAG = this::class.java.simpleName

    private var pipPermission: FrameLayout? = null
    private var confirm: TextView? = null
    private var mWindowView: BaseWindowView? = null

    private var btnGetlicence: Button? = null// 激活dvr按钮
    private var dvrImg: ImageView? = null  // dvr状态图片
    private var activationTv: TextView? = null  // dvr状态文字
    private var activationDvrDialog: RelativeLayout? = null
    private var edogLayout: RelativeLayout? = null
    private var surfaceview: TGLSurfaceView? = null
    private var ivGps: ImageView? = null
    /**
     * Message codes for mHandler; they must stay distinct from the codes 0 to 4, which
     * handleMessage treats as DVR activation results.
     */
    private val DRAWINFO = 10
    private val WHAT_UPDATE_RECORD_STATE = 11
    private val WHAT_UPDATE_CAMERA_STATE = 110//更新摄像头识别状态
    private val WHAT_RESREFH_VIEW = 111// 刷新状态显示
    private val WHAT_UPDATE_ADAS_STATE = 1000//adas开启关闭
    private val WHAT_UPDATE_EDOG_STATE = 1001//electronic dog status
    private val WHAT_UPDATE_EDOG_THREAD = 1010//edog show or hide
    /**
     * Read once at construction, then refreshed by the DVR-connect observer, the "adas_toggle"
     * preference listener and WHAT_UPDATE_ADAS_STATE; drawInfoListener drops all draw frames while
     * it is false.
     */
    private var adasOpen = SharedPreferencesUtil.getAdasToggle(App.getInstance())//adas开关
    private var isShowEdog = SharedPreferencesUtil.getEdogMainBtnToggle(App.getInstance())//edog是否显示
    private var muteTv: TextView? = null
    private var mStateLinearLayout: LinearLayout? = null
    private var lockState: ImageView? = null
    private var cameraMicState: ImageView? = null
    private var cameraRecordingState: ImageView? = null
    private var tfState: ImageView? = null
    private var mTvSpeed: TextView? = null
    private var mTvCalibrate: TextView? = null
    private var mSVDraw: SVDrawRectangle? = null
    private var mPermissionsChecker: PermissionsChecker? = null
    private var foregroundService: ForegroundService? = null
    private var drawInfoListener: IAdasService.IDrawInfoListener? = null
    private var dVRConnectListenerObserver: IAdasService.IDVRConnectListenerObserver? =null
    /**
     * Set by checkPermission; while true, setAdasEnable will not show the ADAS views and
     * dispatchTouchEvent lets touches reach the children, so the permission panel stays clickable.
     */
    private var ifLackPermission = false
    private var demarcateSucceed = false

    /**
     * Toast offsets used for activation results; they stay -1 until getOffset runs.
     */
    private var xOffset = -1
    private var yOffset = -1

    //----------------------------edog begin---------------------------------------
    private var blockSpeedTv: TextView? = null
    private var blockSpeedLbTv: TextView? = null
    private var blockSpaceTv: TextView? = null
    private var blockSpaceLbTv: TextView? = null
    private var blockLimitSpeedIv: ImageView? = null
    var directionTv: TextView? = null
    var directionIv: ImageView? = null
    private var wtImg: ImageView? = null
    private var wsImg: ImageView? = null
    private var tvDis: TextView? = null
    var car_speed: TextView? = null
    private var dataVersionTv: TextView? = null
    // 说明书
    private lateinit var flInstructionBook: FrameLayout
    private lateinit var ivDirections: ImageView
    private lateinit var btnDirections: Button
    //----------------------------edog end---------------------------------------

    private fun initView() {
        // Passing this as the root attaches the inflated layout directly to this RelativeLayout,
        // so all findViewById lookups below search it.
        val view = LayoutInflater.from(context).inflate(R.layout.pip, this)
        surfaceview = view.findViewById<View>(R.id.tgslurfaceView) as TGLSurfaceView
        mSVDraw = view.findViewById<View>(R.id.pip_svdraw) as SVDrawRectangle
        mTvSpeed = view.findViewById<View>(R.id.tv_main_speed) as TextView
        mTvCalibrate = view.findViewById<View>(R.id.tv_main_calibrate) as TextView
        // The overlay is a separate surface; putting it on top with a transparent pixel format
        // lets the ADAS rectangles show over the GL camera surface without hiding it.
        mSVDraw?.apply {
            setZOrderOnTop(true)
            setZOrderMediaOverlay(true)
            holder.setFormat(PixelFormat.TRANSPARENT)
        }

        pipPermission = view.findViewById<View>(R.id.pip_permission) as FrameLayout
        confirm = view.findViewById<View>(R.id.confirm) as TextView
        confirm?.setOnClickListener(this)
        btnGetlicence = view.findViewById<View>(R.id.btn_getlicence) as Button
        btnGetlicence?.setOnClickListener(this)
        dvrImg = view.findViewById<View>(R.id.activation_img) as ImageView
        activationTv = view.findViewById<View>(R.id.activation_tv) as TextView
        activationDvrDialog = view.findViewById<View>(R.id.pip_view_dialog) as RelativeLayout

        //说明书
        flInstructionBook = view.findViewById<View>(R.id.fl_instruction_book) as FrameLayout
        ivDirections = view.findViewById<View>(R.id.iv_directions_dialog) as ImageView
        btnDirections = view.findViewById<View>(R.id.btn_directions) as Button
        // The dialog is scaled in proportion to the window, then by 0.8: a window 884 high gives
        // 884 / 442 = 2.0, so scaleY = 1.6. This needs mWindowView, which init assigns before
        // calling initView.
        val scaleHeight = mWindowView!!.height() * 1.0f / 442
        val scaleWidth = mWindowView!!.width() * 1.0f / 680
        activationDvrDialog?.scaleX = scaleWidth * 0.8f
        activationDvrDialog?.scaleY = scaleHeight * 0.8f

        edogLayout = view.findViewById<View>(R.id.edog_layout) as RelativeLayout
        directionTv = view.findViewById<View>(R.id.main_tv_direction) as TextView
        directionIv = view.findViewById<View>(R.id.main_iv_direction) as ImageView
        ivGps = view.findViewById<View>(R.id.iv_gps_bg) as ImageView
        wtImg = view.findViewById<View>(R.id.main_iv_warntype) as ImageView
        wsImg = view.findViewById<View>(R.id.main_iv_warnspeed) as ImageView
        tvDis = view.findViewById<View>(R.id.main_tv_distance) as TextView
        car_speed = view.findViewById<View>(R.id.car_speed) as TextView
        dataVersionTv = view.findViewById<View>(R.id.data_version) as TextView

        //edog local
        blockSpeedTv = view.findViewById<View>(R.id.block_tv_speed) as TextView
        blockSpeedLbTv = view.findViewById<View>(R.id.block_tv_speed_lb) as TextView
        blockSpaceTv = view.findViewById<View>(R.id.block_tv_space) as TextView
        blockSpaceLbTv = view.findViewById<View>(R.id.block_tv_space_lb) as TextView
        blockLimitSpeedIv = view.findViewById<View>(R.id.block_iv_limitspeed) as ImageView
        // The edog panel is shrunk to 60% and its top margin is cleared, keeping the other
        // margins; the cast needs the layout to give edogLayout margin layout params.
        edogLayout?.scaleX = 0.6f
        edogLayout?.scaleY = 0.6f
        var params = edogLayout?.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin)
        edogLayout?.layoutParams = params

        //state
        mStateLinearLayout = view.findViewById<View>(R.id.id_ll_state) as LinearLayout
        lockState = view.findViewById<View>(R.id.id_lock_icon) as ImageView
        tfState = view.findViewById<View>(R.id.id_iv_tf_card) as ImageView
        cameraMicState = view.findViewById<View>(R.id.id_audio_icon) as ImageView
        cameraRecordingState = view.findViewById<View>(R.id.id_record_icon) as ImageView
        // The state icon row is drawn at 70% size.
        mStateLinearLayout?.scaleX = 0.7f
        mStateLinearLayout?.scaleY = 0.7f

        // Non-Chinese locales get the os_directions image; Chinese gets directions.
        if (!CmdUtil.isZh(App.getInstance())) {
            ivDirections.setImageResource(R.drawable.os_directions)
        } else {
            ivDirections.setImageResource(R.drawable.directions)
        }
        // The guide overlay opens from the button and closes when the overlay itself is tapped.
        btnDirections.setOnClickListener {
            flInstructionBook.visibility = View.VISIBLE
        }
        flInstructionBook.setOnClickListener {
            flInstructionBook.visibility = View.GONE
        }
    }

    /**
     * Below Android M the method returns before touching any view, so the permission panel keeps
     * its layout state and the camera is not started here.
     */
    private fun checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        if (mPermissionsChecker == null)
            mPermissionsChecker = PermissionsChecker(context)
        mPermissionsChecker?.apply {
            // If any of the four permissions is missing, the ADAS overlay and every state icon are
            // hidden and the permission panel, whose confirm button opens the app settings, is
            // shown.
            if (lacksPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                )
            ) {
                mTvCalibrate?.visibility = View.GONE
                mTvSpeed?.visibility = View.GONE
                mSVDraw?.visibility = View.GONE
                lockState?.visibility = View.GONE
                tfState?.visibility = View.GONE
                cameraMicState?.visibility = View.GONE
                cameraRecordingState?.visibility = View.GONE
                pipPermission?.visibility = VISIBLE
                ifLackPermission = true
            } else {
                pipPermission?.visibility = GONE
                ifLackPermission = false
                // At construction this call is skipped, because init runs checkPermission before
                // the service is bound; later calls through refreshStateView reach the bound
                // service.
                foregroundService?.startCamera()
            }
        }
    }

    /**
     *  绑定前台服务
     */
    private fun bindForegroundService() {
        // Binding is asynchronous: foregroundService stays null until
        // mConnection.onServiceConnected runs. TuzhiService is bound only under the same
        // CmdUtil.isZh check that onDestroy uses to unbind it, so both checks must stay in sync.
        context?.bindService(Intent(context, ForegroundService::class.java), mConnection, Context.BIND_AUTO_CREATE)
        //绑定图志服务
        if(CmdUtil.isZh(App.getInstance())){
            context?.bindService(Intent(context, TuzhiService::class.java), tuzhiConnection, Context.BIND_AUTO_CREATE)
        }
        // The listener does not touch views; it forwards each frame to mHandler as DRAWINFO so
        // update runs on the handler's thread. Frames are dropped while adasOpen is false.
        drawInfoListener = object : IAdasService.IDrawInfoListener {
            override fun onDraw(info: DrawInfo?) {
                if (!adasOpen) return
                val msg = mHandler.obtainMessage()
                msg.what = DRAWINFO
                msg.obj = info
                mHandler.sendMessage(msg)
            }
        }

        // Only a connect event has an effect: it re-reads the ADAS toggle, queues an ADAS
        // visibility refresh and a DVR status refresh, and clears the surface's no-signal state. A
        // disconnect is ignored here.
        dVRConnectListenerObserver = object :IAdasService.IDVRConnectListenerObserver {
            override fun onUpdate(isConnect: Boolean) {
                 if(isConnect){
                     adasOpen = SharedPreferencesUtil.getAdasToggle(App.getInstance())//adas开关
                     mHandler.sendEmptyMessage(WHAT_UPDATE_ADAS_STATE)
                     mHandler.sendEmptyMessage(WHAT_UPDATE_CAMERA_STATE)
                     surfaceview?.sendNoSignalMessage(false)
                 }
            }
        }
    }

    /**
     * Shows the speed, passes the frame to the overlay when it is drawing, and toggles the
     * calibration hint from the frame's config.
     */
    private fun update(info: DrawInfo) {
        var speedStr = ""
        if (info.speed < 0) {
            speedStr = "0 Km/h"
        } else {
            // The speed is multiplied by 3.6 and truncated: 12.9 gives 46.44, shown as "46 Km/h";
            // any negative speed shows "0 Km/h".
            speedStr = "${(info.speed * 3.6).toInt()} Km/h"
        }
        mTvSpeed?.text = speedStr
        if (mSVDraw?.isDraw == true ) {
            mSVDraw?.processResult(info)
        }
        // Frames without config still update the speed and overlay but leave the calibration views
        // alone.
        if (info.config == null)
            return
        // The success toast fires only when the hint is still visible, so it shows once per change
        // from uncalibrated to calibrated, not on every credible frame.
        if (info.config.isCalibCredible == 1) {
            if (mTvCalibrate?.visibility == View.VISIBLE) {
                demarcateSucceed = true
                ToastUtils.showToast(context,App.getInstance().getString(R.string.calibration_success))
                mTvCalibrate?.visibility = View.GONE
                mTvSpeed?.visibility = View.GONE
            }
        } else {
            // An uncalibrated frame shows the hint, speed and overlay again, but only while ADAS
            // is on.
            demarcateSucceed = false
            if(adasOpen){
                mTvCalibrate?.visibility = View.VISIBLE
                mTvSpeed?.visibility = View.VISIBLE
                mSVDraw?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Handler() with no looper binds to the looper of the thread that constructs this view, so
     * every branch below runs there. The property is declared above init, so it is ready before
     * init registers callbacks that post to it.
     */
    private val mHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Codes 0 to 4 come back through this handler after onClick passes it to
            // ActiveManager.isActivationDVR; 0 and 1 both count as success and close the
            // activation dialog.
            when (msg?.what) {
                DRAWINFO -> {
                    //更新adas路线等
                    val info = msg.obj as DrawInfo
                    update(info)
                }
                WHAT_UPDATE_ADAS_STATE -> {
                    adasOpen = SharedPreferencesUtil.getAdasToggle(App.getInstance())//adas开关
                    setAdasEnable(adasOpen)
                }
                WHAT_UPDATE_EDOG_STATE -> {
                    //更新edog状态
                    val data = msg.data
                    val type = data.getInt("type")
                    // The sender must put "type", "edogDataInfo" and "blockSpeedLimit" in the
                    // bundle; a missing edogDataInfo makes this non-null cast throw.
                    val edogDataInfo = data.getSerializable("edogDataInfo") as EdogDataInfo
                    val speedLimit = data.getInt("blockSpeedLimit")
                    edogDataShow(type, edogDataInfo, speedLimit)
                }
                WHAT_UPDATE_EDOG_THREAD -> {
                    //开启或者关闭
                    showEdogDraw()
                }
                WHAT_UPDATE_CAMERA_STATE -> {//刷新摄像头状态
                    dvrStatusUpdate()
                }
                WHAT_RESREFH_VIEW -> {
                    refreshStateView()
                }
                0, 1 -> {//  打开DVR
                    ToastUtils.showToast(
                        context,
                        R.string.dvr_activation_success_tos,
                        xOffset, yOffset
                    )
                    activationDvrDialog?.visibility = View.GONE
                }
                2 -> {//打开DVR失败
                    ToastUtils.showToast(
                        context,
                        R.string.dvr_activation_failure_tos,
                        xOffset, yOffset
                    )
                }
                3 -> {//数据库加载licence失败
                    ToastUtils.showToast(
                        context,
                        R.string.dvr_activation_failure_store_tos,
                        xOffset, yOffset
                    )
                }
                4 -> {
                    ToastUtils.showToast(
                        context,
                        R.string.dvr_activation_failure_parameter_tos,
                        xOffset, yOffset
                    )
                }
            }
        }
    }

    /**
     * Public so the owner can reach it; onDestroy unbinds with this same object.
     */
    val mConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            foregroundService?.let {
                DFLog.d(TAG, "PipView onServiceDisConnected --> ")
                it.setIsBindService(false)
                foregroundService = null
            }
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Any other binder type leaves foregroundService as it was, and the steps below are
            // then skipped through the safe calls.
            if (service is ForegroundService.ForegroundBinder) {
                foregroundService = service.service
            }
            foregroundService?.let {
                DFLog.d(TAG, "PipView onServiceConnected --> ")
                it.setIsBindService(true)
            }
            Log.d("yzm","onServiceConnected: $adasOpen")
            // The current ADAS toggle is pushed to both the views and the service only now,
            // because the service does not exist until the binding completes.
            setAdasEnable(adasOpen)
            foregroundService?.setAdasEnable(adasOpen)
            // The camera's frames go to the service's pipeline; init ran before the service was bound.
            foregroundService?.setAdasFrame()
            // Observers are added on every connect and removed in onDestroy with the same listener
            // objects, so those fields must not be replaced while bound.
            foregroundService?.getDrawInfoListenerSubjectImpl()?.addIDrawInfoObserver(drawInfoListener)
            dVRConnectListenerObserver?.let {
                foregroundService?.getDVRConnectListenerSubjectImpl()?.addIDVRConnectObserver(it)
            }
        }
    }

    /**
     * Nothing is done on disconnect; the direction and speed callbacks write straight to the text
     * and image views.
     */
    private val tuzhiConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            if (binder is TuzhiService.TuzhiBinder) {
                val service: TuzhiService = binder.service
                service.setEDogSpeed(object : TuzhiService.EDOGSpeedImpl{
                    override fun setEdogDirection(direction: String?, resId: Int) {
                        directionTv?.text = direction
                        directionIv?.setImageResource(resId)
                    }

                    override fun setEDCarSpeed(edCarSpeed: String?) {
                        DFLog.d(TAG, "setEDCarSpeed: $edCarSpeed")
                        car_speed?.text = edCarSpeed
                    }
                })
            }
        }
    }

    /**
     * Kotlin runs property initializers and this block in declaration order: mHandler, mConnection
     * and tuzhiConnection above are ready, while the preference fields declared below are not yet
     * set and must not be used here. mWindowView must be set before initView.
     */
    init {
        mWindowView = baseWindowView
        initView()
        checkPermission()
        bindForegroundService()
        dvrStatusUpdate()
        showEdogDraw()
        // Every camera state change refreshes the icon row; the once-only listener refreshes the
        // DVR status.
        CameraStateIml.getInstance().setOnCameraStateListner(object : ICameraStateChange {
            override fun stateChange() {
                mHandler.sendEmptyMessage(WHAT_RESREFH_VIEW)
            }

        })
        CameraStateIml.getInstance().setOnCameraStateOnlyOnceListner(object : ICameraStateChange {
            override fun stateChange() {
                mHandler.sendEmptyMessage(WHAT_UPDATE_CAMERA_STATE)
            }

        })
        foregroundService?.setAdasFrame()
    }

    /**
     * Reads the toggle fresh from preferences rather than from isShowEdog, so the result matches
     * storage even if the field is stale.
     */
    private fun showEdogDraw() {
        val edogToggle = SharedPreferencesUtil.getEdogMainBtnToggle(context)//edog开关
        if (edogLayout != null) {
            edogLayout?.visibility = if (edogToggle) View.VISIBLE else View.GONE
        }
    }

    /**
     * The listener is removed only if setSharedPreferenceChangeListener obtained the preferences.
     * Observers are removed before unbinding while foregroundService is still set, and queued
     * messages are cleared so none update views after teardown.
     */
    fun onDestroy() {
        if (mSharedPreferences != null)
            mSharedPreferences?.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        foregroundService?.getDrawInfoListenerSubjectImpl()?.removeIDrawInfoObserver(drawInfoListener)
        foregroundService?.getDVRConnectListenerSubjectImpl()?.removeIDVRConnectObserver(dVRConnectListenerObserver)
        context.unbindService(mConnection)
        if(CmdUtil.isZh(App.getInstance())){
            context.unbindService(tuzhiConnection)
        }
        foregroundService = null
        mHandler.removeCallbacksAndMessages(null)

    }

    /**
     * Once a DVR activation name is stored and no permission is missing, ACTION_DOWN and ACTION_UP
     * are consumed without reaching the children, so taps on buttons in the panel do nothing;
     * other actions such as moves still pass through.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!ifLackPermission && PreferencesUtils.getString(
                App.getInstance(),
                "ActivationDVRVersionName"
            ) != null
        ) {
            if (ev?.action == MotionEvent.ACTION_DOWN) {
                return true
            } else if (ev?.action == MotionEvent.ACTION_UP) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; the intent
     * opens this package's app details page in system settings.
     */
    private fun toSelfSetting(context: Context) {
        val i = Intent()
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        i.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(i)
    }

    /**
     * The confirm button hides the floating window before opening settings, so the settings page
     * is not covered.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.confirm -> {
                mWindowView?.hide()
                toSelfSetting(context)
            }
            R.id.btn_getlicence -> {
                if (HttpUtils.isConnected(context)) {
                    // With no network the request is not sent and only a connection-error toast is
                    // shown; otherwise the result arrives later in mHandler as codes 0 to 4.
                    ActiveManager.isActivationDVR(context, mHandler)
                } else {
                    ToastUtils.showToast(context, R.string.toast_connect_error)
                }
            }
            else -> {}
        }
    }

    /**
     * The flag makes registration run once, however often the method is called.
     */
    private var isPreferenceListenerRegistered = false
    private var mSharedPreferences: SharedPreferences? = null
    /**
     * Must be called by the owner for preference changes to reach this view. The SharedPreferences
     * registry holds listeners weakly, which is why the listener is kept in a field.
     */
    fun setSharedPreferenceChangeListener() {
        if (mSharedPreferences == null)
            mSharedPreferences = SharedPreferencesUtil.getSharedPreferences(App.getInstance(), "save_file_name")
        if (mSharedPreferences != null && !isPreferenceListenerRegistered) {
            isPreferenceListenerRegistered = true
            mSharedPreferences?.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        }
    }

    /**
     * Each handled key re-reads its value and posts a refresh to mHandler instead of touching
     * views here; other keys and a null key are ignored.
     */
    private val sharedPreferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            key?.let {
                when (it) {
                    "adas_toggle" -> {
                        adasOpen = SharedPreferencesUtil.getAdasToggle(App.getInstance())
                        DFLog.d("onSharedPreferenceChanged adasOpen = $adasOpen")
                        mHandler.sendEmptyMessage(WHAT_UPDATE_ADAS_STATE)
                    }
                    "edog_show_switch" -> {
                        isShowEdog = SharedPreferencesUtil.getEdogMainBtnToggle(App.getInstance())
                        DFLog.d("onSharedPreferenceChanged isShowEdog = $isShowEdog")
                        mHandler.sendEmptyMessage(WHAT_UPDATE_EDOG_THREAD)
                    }
                    else -> {
                    }
                }
            }
        }


    /**
     * Re-checks permissions first, then returns early when the current state has no frame, leaving
     * the icons as they were.
     */
    fun refreshStateView() {
        checkPermission()
        var state = CmdManager.getInstance().currentState
        if (state.stateFrame == null) return
        tfState?.setBackgroundResource(if (state.isCam_sd_state) R.mipmap.synmoon_icon_tf_card_green else R.mipmap.synmoon_icon_tf_card_off)
        lockState?.visibility = if (state.isCam_lock_state) View.VISIBLE else View.GONE
        // A muted camera leaves the mic icon unselected and uses the mic_label image; an unmuted
        // one selects it and uses the close_mic image.
        cameraMicState?.isSelected = !state.isCam_mute_state
        cameraMicState?.setBackgroundResource(if (state.isCam_mute_state) R.mipmap.synmoon_camera_mic_label_green else R.mipmap.synmoon_camera_close_mic_label_green)
        cameraRecordingState?.visibility = if (state.isCam_rec_state) View.VISIBLE else View.GONE
        if (cameraRecordingState?.visibility == View.VISIBLE) {
            resetRecordAnim()
        }
    }

    /**
     * The cast needs the recording icon's background to be an AnimationDrawable; start() is called
     * on each refresh while the icon is visible.
     */
    private fun resetRecordAnim() {
        val frameAnimation = cameraRecordingState?.background as AnimationDrawable
        frameAnimation.start()
    }

    /**
     * While previewing with no stored activation name, the dialog offers an enabled activation
     * button; with a stored name, it is hidden. With no preview, the dialog is shown with a
     * disabled button.
     */
    fun dvrStatusUpdate() {
        if (UvcCamera.getInstance().isPreviewing) {
            DFLog.d("UvcCamera.getInstance().isPreviewing()")
            if (PreferencesUtils.getString(App.getInstance(), "ActivationDVRVersionName") == null) {
                dvrImg?.setImageResource(R.mipmap.dvr_icon)
                activationTv?.text = context.resources.getText(R.string.dvr_activation)
                btnGetlicence?.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_restore))
                btnGetlicence?.isEnabled = true
                btnGetlicence?.setTextColor(context.getResources().getColor(R.color.confin_back_color))
            } else {
                activationDvrDialog?.visibility = View.GONE
            }
        } else {
            if (activationDvrDialog?.visibility != View.VISIBLE)
                activationDvrDialog?.visibility = View.VISIBLE
            dvrImg?.setImageResource(R.mipmap.no_dvr_icon)
            activationTv?.text = context.resources.getText(R.string.no_dvr_activation)
            btnGetlicence?.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.bt_up_img))
            btnGetlicence?.isEnabled = false
            btnGetlicence?.setTextColor(context.getResources().getColor(R.color.WHITE))
            // Only the ADAS views are hidden; adasOpen is not changed, so the next ADAS state
            // message or service connection can show them again.
            setAdasEnable(false)
        }
    }

    /**
     * The parameter shadows the field. When ADAS is on but a permission is missing, the views keep
     * their current visibility instead of being shown.
     */
    private fun setAdasEnable(adasOpen: Boolean) {
        if (!adasOpen) {
            mSVDraw?.visibility = View.GONE
            mTvCalibrate?.visibility = View.GONE
            mTvSpeed?.visibility = View.GONE
        } else if (!ifLackPermission) { //显示界面
            mSVDraw?.visibility = View.VISIBLE
            mTvCalibrate?.visibility = View.VISIBLE
            mTvSpeed?.visibility = View.VISIBLE
        }
    }

    /**
     * Each offset is the window centre minus the screen centre, giving the toast a position
     * relative to the screen centre. If the window reports null for x or width (or y or height),
     * that offset keeps its last value.
     */
    fun getOffset() {
        var wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var point = android.graphics.Point();
        wm?.defaultDisplay?.getSize(point)
        var x = point.x
        var y = point.y
        DFLog.d("分辨率 ： " + x + " x " + y)

        var windowX = mWindowView?.x()
        var windowY = mWindowView?.y()
        var w = mWindowView?.width()
        var h = mWindowView?.height()

        windowX?.let {
            w?.let {
                // Example: screen width 1920, window x 100 and width 680 give 100 + 340 - 960 =
                // -520.
                xOffset = windowX + w / 2 - x / 2
            }
        }
        windowY?.let {
            h?.let {
                yOffset = windowY + h / 2 - y / 2
            }
        }
    }

    //---------------------edog function start---------------------------------------------
    private fun edogDataShow(type: Int, data: EdogDataInfo?, speedLimit: Int) {
        // A null info changes nothing, not even the GPS icon.
        if (data == null) {
            return
        }
        var str = ""

        // Example of the distance text: 3000 shows "3公里"; 2550 shows "2.5公里", because only the
        // hundreds digit of the remainder is kept.
        if (data.mBlockSpace != 0) {
            val res = EdogHelper.getInstance().getSpeedLimitImg(speedLimit)
            // The image index is the value returned by getSpeedLimitImg minus 3, so that value
            // must be at least 3 for a valid index.
            blockLimitSpeedIv?.setImageResource(
                EdogHelper.getInstance().resId.get(
                    res - 3
                )
            )
            blockSpeedLbTv?.visibility = View.VISIBLE
            blockSpaceLbTv?.visibility = View.VISIBLE
            blockSpeedTv?.text = data.mBlockSpeed.toString()
            if (data.mBlockSpace % 1000 == 0) {
                str = (data.mBlockSpace / 1000).toString() + "公里"
                blockSpaceTv?.text = str
            } else {
                str =
                    (data.mBlockSpace / 1000).toString() + "." + (data.mBlockSpace % 1000 / 100).toString() + "公里"
                blockSpaceTv?.text = str
            }
        } else {
            blockSpeedLbTv?.visibility = View.INVISIBLE
            blockSpaceLbTv?.visibility = View.INVISIBLE
            blockLimitSpeedIv?.setImageResource(0)
            blockSpeedTv?.text = ""
            blockSpaceTv?.text = ""
        }

        // Alarm views are shown only for alarms whose type is not 12. Errors from the helper
        // lookups are caught and printed, which can leave the alarm views partly updated.
        if (data.ismIsAlarm() && data.mAlarmType != 12) {
            try {
                val res = EdogHelper.getInstance().getSpeedLimitImg(data.mSpeedLimit)
                // Only values 3 to 12 show a limit image, mapping to indexes 0 to 9; any other
                // value hides it and clears its bitmap.
                if (3 <= res
                    && 12 >= res
                ) {
                    wsImg?.visibility = View.VISIBLE
                    wsImg?.setImageResource(EdogHelper.getInstance().getRes(res - 3))
                } else {
                    wsImg?.visibility = View.GONE
                    wsImg?.setImageBitmap(null)
                }
                tvDis?.visibility = View.VISIBLE
                tvDis?.text = data.mDistance.toString()
                wtImg?.visibility = View.VISIBLE
                wtImg?.setImageDrawable(EdogHelper.getInstance().getWarnTypeImg(data.mAlarmType))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            tvDis?.visibility = View.GONE
            wtImg?.visibility = View.GONE
            wsImg?.visibility = View.GONE
        }

        // Only type 0 sets the GPS icon; other types leave whatever image it already has.
        if (type == 0) {
            ivGps?.setImageResource(R.mipmap.edog_has_gps)
        }
    }

    //---------------------edog function end---------------------------------------------
}
