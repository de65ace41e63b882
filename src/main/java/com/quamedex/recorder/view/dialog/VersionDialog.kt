/*
 * Builds a dialog from the version layout showing the app name, app version and firmware version;
 * tapping the update text dismisses the dialog and then calls the listener. The listener is only
 * stored by the setter and read at click time, so whichever was set last is notified; with none
 * set, a click just dismisses.
 */
package com.quamedex.recorder.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.quamedex.recorder.R
import com.quamedex.recorder.utils.Utils
import com.quamedex.recorder.view.customview.BaseDialog
import com.fvsm.camera.manager.CmdManager
import com.fvsm.camera.util.CameraStateUtil

class VersionDialog : BaseDialog() {
    private var mTvAppName: TextView? = null
    private var mTvAppVersion: TextView? = null
    private var mTvFirmwareVersion: TextView? = null
    private var mTvVersionUpdate: TextView? = null

    private var onUpdateStartAndStopListener: OnUpdateStartAndStopListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Views are bound and filled before the Dialog is built around the same root view.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_version, null)
        initView(rootView)
        return initDialog(rootView)
    }

    private fun initDialog(rootView: View): Dialog {
        val createDialog = Dialog(activity, R.style.transparent_light_dialog)
        createDialog.setContentView(rootView)
        return createDialog
    }

    private fun initView(rootView: View?) {
        // The non-null cast throws if the layout lacks this id, rather than leaving the field
        // null.
        mTvAppName = rootView?.findViewById<View>(R.id.tv_app_name) as TextView
        mTvAppVersion = rootView?.findViewById<View>(R.id.tv_app_version) as TextView
        mTvFirmwareVersion = rootView?.findViewById<View>(R.id.tv_firmware_version) as TextView
        mTvVersionUpdate = rootView?.findViewById<View>(R.id.tv_version_update) as TextView
        mTvVersionUpdate?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismissed before the listener runs, so startUpdate is called with the dialog
                // already closing.
                dismiss()
                onUpdateStartAndStopListener?.startUpdate()
            }
        })
        // 显示App版本号
        mTvAppVersion?.text = CameraStateUtil.getAppVersionName(activity)
        // 显示固件版本号
        mTvFirmwareVersion?.text = CmdManager.getInstance().deviceVersionAgain
        // A DVR version name ending in AR selects the gd_app_name string; any other name keeps
        // app_name.
        if (Utils.getDVRVersionName().endsWith("AR")) {
            mTvAppName?.text = getString(R.string.gd_app_name)
        } else {
            mTvAppName?.text = getString(R.string.app_name)
        }
    }

    fun setOnUpdateStartAndStopListener(onUpdateStartAndStopListener: OnUpdateStartAndStopListener?) {
        this.onUpdateStartAndStopListener = onUpdateStartAndStopListener
    }

    interface OnUpdateStartAndStopListener {
        fun startUpdate()
    }
}
