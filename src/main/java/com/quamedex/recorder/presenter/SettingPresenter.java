/*
 * Backs the settings screen of a recorder app that controls an attached camera device, turning
 * device state, stored preferences and user choices into settings rows and device commands.
 * initData builds the rows from device capability checks, and resrefhData later fills in their
 * current values from CmdManager's cached state and SharedPreferencesUtil flags. Picker dialogs
 * and switch handlers send each choice to the device on a new thread, then push the label back to
 * ActivitySettings so the row updates. Version, upgrade, TF card formatting and e-dog data flows
 * run through DialogHintTheme prompts, and onResume registers a camera-state listener that asks
 * the view to refresh.
 */
package com.quamedex.recorder.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.quamedex.recorder.App;
import com.quamedex.recorder.Confecting;
import com.quamedex.recorder.R;
import com.quamedex.recorder.appupgrade.DownloadApkBean;
import com.quamedex.recorder.appupgrade.UpgradeManager;
import com.quamedex.recorder.base.BasePresenter;
import com.quamedex.recorder.bean.SetItem;
import com.quamedex.recorder.manager.SoundManager;
import com.quamedex.recorder.utils.CmdUtil;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.quamedex.recorder.view.activity.ActivitySettings;
import com.quamedex.recorder.view.activity.DebugActivity;
import com.quamedex.recorder.view.activity.TuXiaoTuActivity;
import com.quamedex.recorder.view.customview.DialogHintTheme;
import com.quamedex.recorder.view.customview.HotSpotSetting;
import com.quamedex.recorder.view.customview.InstallPackagesPermissionDialog;
import com.quamedex.recorder.view.h264.Utils;
import com.quamedex.recorder.view.iface.ISettingView;
import com.fvsm.camera.bean.CameraStateBean;
import com.fvsm.camera.iface.ICameraStateChange;
import com.fvsm.camera.manager.CameraStateIml;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.util.CameraStateUtil;
import com.fvsm.camera.util.FileUtils;
import com.huiying.cameramjpeg.UvcCamera;
import com.tencent.bugly.beta.Beta;
import com.tencent.mars.xlog.DFLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SettingPresenter extends BasePresenter<ISettingView, ActivitySettings> {
	/**
	 * Setting kinds shared by showChoiseDialog, setParam, getParam and the activity's
	 * setParamText, so one value picks the label array, the device command and the row to update.
	 */
	public static final int TYPE_LOW_FPS_REC = 0;
	public static final int TYPE_LOW_V_PRO = 1;
	public static final int TYPE_VOLUME = 2;
	public static final int TYPE_GSENSOR = 3;
	public static final int TYPE_PARK_MONITOR = 4;
	/**
	 * Clip lengths in minutes, sent to the device by setVideoDuration and matched against the
	 * device's reported duration in resrefhData.
	 */
	private static final int MINUTE_1 = 1;
	private static final int MINUTE_3 = 3;
	private static final int MINUTE_5 = 5;
	/**
	 * Created on first need by checkPermissionAndInstall and reused on later calls.
	 */
	private InstallPackagesPermissionDialog mInstallPackagesPermissionDialog;
	public SettingPresenter(ISettingView mView, ActivitySettings activitySettings) {
		super(mView, activitySettings);
	}


	/**
	 * Fills values and switch states into rows made by initData, matching each row by its icon
	 * resource; a null list does nothing.
	 */
	public void resrefhData(List<SetItem> setList) {
		if(setList == null)return;
		// Local flags come from stored preferences, while the G-sensor and timelapse indexes come
		// from CmdManager.
		boolean edogBtn = SharedPreferencesUtil.getEdogSettingBtnToggle(getActivity());
		int gSonserIndex = CmdManager.getInstance().getGseneorLever();
		boolean edogBackplay = SharedPreferencesUtil.getEdogBackPlay(getActivity());
		boolean adasBackplay = SharedPreferencesUtil.getAdasBackPlay(getActivity());
		//云相册
		boolean cloundVoice = SharedPreferencesUtil.getCloundVoice(getActivity());
		boolean cloundLock = SharedPreferencesUtil.getCloundLock(getActivity());
		int suoshiluyingIndex = CmdManager.getInstance().getTimelapse_video_recording();

		String[] soundModelStrs = getActivity().getResources().getStringArray(R.array.array_sound_model);
		String soundModelDesc = "";
		int soundModelIndex = SharedPreferencesUtil.getSoundModel(getActivity());
		// The stored sound model and the array order are reversed: stored 0 shows array item 1 and
		// stored 1 shows item 0, mirroring the writes in showChoiseSoundModel; any other stored
		// value leaves the description empty.
		switch (soundModelIndex) {
		case 0:
			soundModelDesc = soundModelStrs[1];
			break;
		case 1:
			soundModelDesc = soundModelStrs[0];
			break;
		}

		boolean mute = false;
		boolean mirror = false;
		boolean flip = false;
		boolean wifiState = false;
		String videoDesc = "";
		CameraStateBean deviceStateBean = CmdManager.getInstance().getCurrentState();
		// Without a cached device state, mute, flip, mirror and Wi-Fi stay false, the duration
		// text stays empty, and the getParam refreshes are skipped.
		if(deviceStateBean != null) {
			mute = deviceStateBean.isCam_mute_state();
			flip = deviceStateBean.isCam_flip_state();
			wifiState = deviceStateBean.getWifiState() != 0;
			DFLog.d("resrefhData flip " + flip);
			mirror = deviceStateBean.isCam_mirror_state();
			deviceStateBean.getPreviewModel();
			
			// Each getParam call pushes its label straight to the activity through setParamText;
			// the returned strings are not used here.
			getParam(TYPE_GSENSOR);
			getParam(TYPE_VOLUME);
			getParam(TYPE_LOW_FPS_REC);
			getParam(TYPE_LOW_V_PRO);
			getParam(TYPE_PARK_MONITOR);
			
			String[] videoTimes = null;
			int videoDurationIndex = -1;
			// Maps minutes to a label index: 1 gives 0, 3 gives 1, 5 gives 2, and any other
			// reported duration keeps -1.
			switch (deviceStateBean.getVideoDuration()) {
			case MINUTE_3:
				videoDurationIndex = 1;
				break;
			case MINUTE_1:
				videoDurationIndex = 0;
				break;
			case MINUTE_5:
				videoDurationIndex = 2;
				break;
			}
			// The label array depends on the device type, matching the choice made in
			// showChoiseVideoDuration so indexes line up.
			if(CmdManager.getInstance().isSupperSmallVideo()) {
				videoTimes = getActivity().getResources().getStringArray(R.array.array_video_duration_122);
			}else {
				videoTimes = getActivity().getResources().getStringArray(R.array.array_video_duration);
			}
			// Out-of-range indexes fall back to the raw minutes, so a device reporting 10 shows
			// "10" rather than an array entry.
			if(videoTimes != null && videoTimes.length > videoDurationIndex && videoDurationIndex >= 0) {
				videoDesc = videoTimes[videoDurationIndex];
			}else {
				videoDesc = ""+deviceStateBean.getVideoDuration();
			}
		}
		
		String resolutionDesc = "";
		// Both dual-camera and Wi-Fi devices show the HD label; all others show the 1080p label.
		if(CmdManager.getInstance().isDoubleCamera() || CmdManager.getInstance().isSupperWifi()) {
			resolutionDesc = getActivity().getString(R.string.set_resolution_hd);
		}else {
			resolutionDesc = getActivity().getString(R.string.set_resolution_hd1080p);
		}
		
		// Rows whose icon matches no case keep the values they were built with.
		for (SetItem setItem : setList) {
			switch (setItem.getIcon()) {
			case R.mipmap.synmoon_icon_item_resolving://分辨率
				setItem.setValue(resolutionDesc);
				break;
			case R.mipmap.synmoon_icon_item_overturn://翻转
				setItem.setChecked(flip);
				break;
			case R.mipmap.synmoon_icon_item_mirror://镜像
				setItem.setChecked(mirror);
				break;
			case R.mipmap.adas_backplay:
				Log.e("adas_backplay", "" + adasBackplay);
				setItem.setChecked(adasBackplay);
				break;
			case R.mipmap.edog_backplay://电子狗回放
				Log.e("edog_backplay", "" + edogBackplay);
				setItem.setChecked(edogBackplay);
				break;
			case R.mipmap.synmoon_icon_item_edog://电子狗开关
				setItem.setChecked(edogBtn);
				break;
			case R.mipmap.g_sonser://gsenor
				// Only levels 0 to 3 have labels; any other level leaves the row's value
				// unchanged.
				switch (gSonserIndex) {
				case 0:
					setItem.setValue(getActivity().getResources().getString(R.string.close));
					break;
				case 1:
					setItem.setValue(getActivity().getResources().getString(R.string.low));
					break;
				case 2:
					setItem.setValue(getActivity().getResources().getString(R.string.middle));
					break;
				case 3:
					setItem.setValue(getActivity().getResources().getString(R.string.high));
					break;
				}
				break;
			case R.mipmap.synmoon_icon_item_ssly://缩时录影
				// Timelapse indexes 0 to 4 map to off, ten minutes, twelve, twenty-four and
				// forty-eight hours; other indexes leave the value as is.
				switch (suoshiluyingIndex) {
				case 0:
					setItem.setValue(getActivity().getResources().getString(R.string.set_suoshiluying_close));
					break;
				case 1:
					setItem.setValue(getActivity().getResources().getString(R.string.set_suoshiluying_ten_m));
					break;
				case 2:
					setItem.setValue(getActivity().getResources().getString(R.string.set_suoshiluying_twelve_h));
					break;
				case 3:
					setItem.setValue(getActivity().getResources().getString(R.string.set_suoshiluying_twenty_four_h));
					break;
				case 4:
					setItem.setValue(getActivity().getResources().getString(R.string.set_suoshiluying_forty_eight_h));
					break;
				}
				break;
			case R.mipmap.synmoon_icon_item_wifi_hotspot_toggle://wifi热点
				setItem.setChecked(wifiState);
				break;
			case R.mipmap.synmoon_icon_item_frequency:
				setItem.setChecked(mute);
				break;
			case R.mipmap.synmoon_icon_item_adas_sound_type :
				setItem.setValue(soundModelDesc);
				break;
			case R.mipmap.synmoon_icon_item_durtion:
				setItem.setValue(videoDesc);
				break;
			case R.mipmap.ic_clound_lock:
				setItem.setChecked(cloundLock);
				break;
			case R.mipmap.ic_clound_voice:
				setItem.setChecked(cloundVoice);
				break;
			}
		}
	}

	/**
	 * Builds the settings rows in display order, grouped by their section title resource; optional
	 * rows appear only when CmdManager reports the feature as supported.
	 */
	public List<SetItem> initData() {
		List<SetItem> list = new ArrayList<SetItem>();
		// Wi-Fi capable devices get no resolution row, so resrefhData's resolution case has
		// nothing to fill for them.
		if (!CmdManager.getInstance().isSupperWifi()) {// wifi 支持的不支持分辨率修改
			list.add(new SetItem(ridToString(R.string.set_adapter_title_img), ridToString(R.string.set_resolution),
					R.mipmap.synmoon_icon_item_resolving, SetItem.TYPE_STRING, ridToString(R.string.set_resolution_hd1080p), false,
					R.string.set_adapter_title_img));
		}
		list.add(new SetItem(ridToString(R.string.set_adapter_title_img), ridToString(R.string.set_flip_over),
				R.mipmap.synmoon_icon_item_overturn, SetItem.TYPE_SWITCH, null, false, R.string.set_adapter_title_img));
		
		list.add(new SetItem(ridToString(R.string.set_adapter_title_img), ridToString(R.string.set_video_duration),
				R.mipmap.synmoon_icon_item_durtion, SetItem.TYPE_STRING, "", false, R.string.set_adapter_title_img));
		
		list.add(new SetItem(ridToString(R.string.set_adapter_title_img), ridToString(R.string.set_mirror),
				R.mipmap.synmoon_icon_item_mirror, SetItem.TYPE_SWITCH, null, false, R.string.set_adapter_title_img));
		
		
		list.add(new SetItem(ridToString(R.string.set_adapter_title_img), ridToString(R.string.adas_back_play),
				R.mipmap.adas_backplay, SetItem.TYPE_SWITCH, null, false, R.string.set_adapter_title_img));
		// The e-dog playback row is governed by a build-wide flag, not by device capability.
		if (!Confecting.IS_HIDE_EDOG) {
			list.add(new SetItem(ridToString(R.string.set_adapter_title_img), ridToString(R.string.edog_back_play),
					R.mipmap.edog_backplay, SetItem.TYPE_SWITCH, null, false, R.string.set_adapter_title_img));
		}
		
		list.add(new SetItem(ridToString(R.string.set_adapter_title_dev), ridToString(R.string.set_recording),
				R.mipmap.synmoon_icon_item_frequency, SetItem.TYPE_SWITCH, null, false, R.string.set_adapter_title_dev));
		list.add(new SetItem(ridToString(R.string.set_adapter_title_dev), ridToString(R.string.sound_model),
				R.mipmap.synmoon_icon_item_adas_sound_type, SetItem.TYPE_STRING, "", false, R.string.set_adapter_title_dev));
		list.add(new SetItem(ridToString(R.string.set_adapter_title_dev), ridToString(R.string.set_format),
				R.mipmap.synmoon_icon_item_formatting, SetItem.TYPE_STRING, "", false, R.string.set_adapter_title_dev));
		// Each of these rows is added only if the device reports the matching feature, so list
		// positions vary from device to device.
		if (CmdManager.getInstance().isSupperGsersor()) {
			list.add(new SetItem(ridToString(R.string.set_adapter_title_dev), ridToString(R.string.set_gensor),
					R.mipmap.synmoon_icon_item_gsensor, SetItem.TYPE_STRING, "", false, R.string.set_adapter_title_dev));
		}
		if (CmdManager.getInstance().isSupperVolume()) {
			list.add(new SetItem(ridToString(R.string.set_adapter_title_dev), ridToString(R.string.set_volume),
					R.mipmap.synmoon_icon_item_volume, SetItem.TYPE_STRING, "", false, R.string.set_adapter_title_dev));
		}
		if (CmdManager.getInstance().isSupperSSLY()) {// 缩时摄影
			list.add(new SetItem(ridToString(R.string.set_adapter_title_dev), ridToString(R.string.set_low_fps_rec),
					R.mipmap.synmoon_icon_item_low_fps_rec, SetItem.TYPE_STRING, "", false, R.string.set_adapter_title_dev));
		}
		if (CmdManager.getInstance().isSupperLowVoltageProtection()) {//低电压保护
			list.add(new SetItem(ridToString(R.string.set_adapter_title_dev), ridToString(R.string.set_low_voltage_protection),
					R.mipmap.synmoon_icon_item_low_voltage_protection, SetItem.TYPE_STRING, "", false, R.string.set_adapter_title_dev));
		}
		if (CmdManager.getInstance().isSupperParkMonitor()) {
			list.add(new SetItem(ridToString(R.string.set_adapter_title_dev), ridToString(R.string.set_park_monitor),
					R.mipmap.synmoon_icon_item_park_monitor, SetItem.TYPE_STRING, "", false, R.string.set_adapter_title_dev));
		}
		if (CmdManager.getInstance().isSupperWifi()) {
			list.add(new SetItem(ridToString(R.string.set_adapter_title_dev), ridToString(R.string.wifi_hotspot),
					R.mipmap.synmoon_icon_item_wifi_hotspot_toggle, SetItem.TYPE_SWITCH, null, false, R.string.set_adapter_title_dev));
			list.add(new SetItem(ridToString(R.string.set_adapter_title_dev), ridToString(R.string.wifi_hotspot_info),
					R.mipmap.synmoon_icon_item_wifi_hotspot_info, SetItem.TYPE_STRING, "", false, R.string.set_adapter_title_dev));
		}
		// The developer options row is always present, in the system manager section.
		list.add(new SetItem(ridToString(R.string.set_adapter_title_system_manager),
				ridToString(R.string.developer_options), R.mipmap.developer, SetItem.TYPE_STRING, "", false, R.string.set_adapter_title_system_manager));
		// The two cloud rows appear only in a Chinese locale, with literal titles; the voice row
		// is built with its sixth argument true, the lock row with false.
		if (CmdUtil.isZh(mActivity)) {
			list.add(new SetItem(ridToString(R.string.set_adapter_title_system_manager), "语音拍照上云", R.mipmap.ic_clound_voice,
					SetItem.TYPE_SWITCH, "", true, R.string.set_adapter_title_system_manager));
			list.add(new SetItem(ridToString(R.string.set_adapter_title_system_manager), "视频加锁上云", R.mipmap.ic_clound_lock,
					SetItem.TYPE_SWITCH, "", false, R.string.set_adapter_title_system_manager));
		}
		return list;
	}

	/**
	 * Shows the app version and offers an update check that goes through the install-permission
	 * check with type 0.
	 */
	public void aboutApp(Context mContext) {
		new DialogHintTheme(mContext).builder().setTitle("" + ridToString(R.string.dialog_format_title_prompt))
				.setMsg(ridToString(R.string.app_version) + CameraStateUtil.getAppVersionName(mActivity))
				.setNegativeButton(ridToString(R.string.check_new_version), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkPermissionAndInstall(0);
					}
				}).show();
	}


	/**
	 * Same dialog as aboutApp, but the check uses type 3, which installApp hands to the Bugly
	 * upgrade check.
	 */
	public void aboutAppBugly(Context mContext) {
		new DialogHintTheme(mContext).builder().setTitle("" + ridToString(R.string.dialog_format_title_prompt))
				.setMsg(ridToString(R.string.app_version) + CameraStateUtil.getAppVersionName(mActivity))
				.setNegativeButton(ridToString(R.string.check_new_version), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkPermissionAndInstall(3);
					}
				}).show();
	}
	/**
	 * Opens the system app details page for this package, so the user can grant install
	 * permission.
	 */
	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
		mActivity.startActivity(intent);
	}

	/**
	 * Shows the hotspot details dialog under the fragment tag "wifiDialog".
	 */
	public void showWifiInfoDialog() {
		new HotSpotSetting().show(mActivity.getFragmentManager(), "wifiDialog");
	}
	/**
	 * Sends the negation of enabled to the device, on a new thread.
	 */
	public void wifiHotSpot(final boolean enabled) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CmdManager.getInstance().wifiHotSpotSwitch(!enabled);
			}
		}).start();
	}

	/**
	 * type: App  : 0 
	 * Dev : 1 
	 * GDAR : 2 
	 * bugly : 3 
	 * @param appType
	 */
	private void installApp(final int appType) {
		// The Bugly path returns before the download and network checks, so those only apply to
		// types 0 to 2.
		if(appType == 3) {//bugly
			Beta.checkUpgrade();
			return;
		}
		// While an APK is downloading, a new check is refused and the user sees the current
		// download state instead.
		if (UpgradeManager.currentApkInfo.getState() == DownloadApkBean.DOWNLOADING) {
			getView().showToast(UpgradeManager.getInstance().toStateString(mActivity));
			return;
		}
		// With no network the check stops here with a toast, before any thread starts.
		if (!CameraStateUtil.isNetworkAvalible(getActivity())) {
			getView().showToast(getActivity().getString(R.string.no_network));
			return;
		}
		// Shows loading and then runs the UpgradeManager check for the type on a new thread; types
		// other than 0, 1 and 2 only show loading.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getView().showLoading();
				switch (appType) {
				case 0://app
					UpgradeManager.getInstance().checkAppUpdate();
					break;
				case 1://dev
					UpgradeManager.getInstance().checkDevUpdate();
					break;
				case 2:
					UpgradeManager.getInstance().checkGDArUpdate();
					break;
				}
			}
		}).start();
	}

	/**
	 * Shows the device firmware version; its button starts a device upgrade check, and it skips
	 * the install-permission step.
	 */
	public void aboutDevice(Context mContext) {
		String devicepVersion = CmdManager.getInstance().getDeviceVersion();
		new DialogHintTheme(mContext).builder().setTitle("" + ridToString(R.string.dialog_format_title_prompt))
				.setMsg(ridToString(R.string.dev_version) + devicepVersion)
				.setNegativeButton(ridToString(R.string.check_new_version), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Checks the camera connection first, then upgrade support, each ending
						// with its own toast before installApp(1) runs.
						if (!UvcCamera.getInstance().isInit()) {
							getView().showToast(mActivity.getString(R.string.undetected_device));
							return;
						}
						if (!CmdManager.getInstance().isSupperDevUpgrade()) {
							getView().showToast(mActivity.getString(R.string.dev_version_not_supper));
							return;
						}
						installApp(1);
						
					}
				}).show();
	}

	/**
	 * Shows the installed version of the navigation package, or a not-installed message; either
	 * button goes through the install-permission check with type 2.
	 */
	public void ar(Context mContext) {
		String msg = "";
		String cancle = "";
		final HashMap<String, Object> infoMap = Utils.getAppInfo(mActivity, "com.autonavi.amapauto");
		// A null info map means the package was not found, so the button is labeled as a download.
		if (infoMap == null) {
			msg = ridToString(R.string.gd_not_installed);
			cancle = ridToString(R.string.click_download);
		}else {
			String versionName = (String)infoMap.get("versionName");
			msg = ridToString(R.string.gdar_version) + versionName;
			cancle = ridToString(R.string.check_new_version);
		}
		new DialogHintTheme(mContext).builder().setTitle("" + ridToString(R.string.dialog_format_title_prompt))
				.setMsg(msg)
				.setNegativeButton(cancle, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkPermissionAndInstall(2);
					}
				}).show();
	}

	public void goUserFeedbackActivity() {

		getActivity().startActivity(new Intent(getActivity(), TuXiaoTuActivity.class));
	}

	/**
	 * On API 26 and later, installs only go straight ahead once the app may request package
	 * installs; earlier versions go straight to installApp.
	 */
	private void checkPermissionAndInstall(final int type) {
		if (Build.VERSION.SDK_INT >= 26) {
			if (mActivity.getPackageManager().canRequestPackageInstalls()) {
				installApp(type);
			} else {
				// The dialog is built once and reused, so repeated checks don't stack new
				// instances.
				if( mInstallPackagesPermissionDialog  == null) {
					mInstallPackagesPermissionDialog  = new InstallPackagesPermissionDialog(mActivity);
				}
				mInstallPackagesPermissionDialog.show();
				// The listener is set again on every call, so it captures the current type.
				mInstallPackagesPermissionDialog.setOnFloatWindonsClickLinteners(new InstallPackagesPermissionDialog.OnFloatWindonsClickLinteners() {
					@Override
					public void onOk(View view) {

						startAppSettings();
					}
					@Override
					public void onCancel(View view) {
						// Cancelling still runs the check for this type, without the install
						// permission.
						installApp(type);
					}
				});
			}
		}else {
			installApp(type);
		}
	}

	public void goDebugActivity() {

		getActivity().startActivity(new Intent(getActivity(), DebugActivity.class));
	}

	/**
	 * Reports true as soon as any network from getAllNetworkInfo is CONNECTED; false when the
	 * service or the array is null, or none is connected.
	 */
	private boolean isNetworkAvalible(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			// get all network info
			final NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Asks for confirmation before formatting; the negative slot carries the OK label and runs
	 * formatTF, while the positive slot is a cancel with no listener.
	 */
	public void showFormatTFDialog() {
		new DialogHintTheme(getActivity()).builder().setTitle("" + ridToString(R.string.dialog_format_title_prompt))
				.setMsg(ridToString(R.string.dialog_format_msg_content))
				.setNegativeButton(ridToString(R.string.dialog_btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						formatTF();
					}
				}).setPositiveButton(ridToString(R.string.dialog_btn_cancel), null).show();
	}

	/**
	 * Sends the flip state to the device on a new thread, keeping the command off the click
	 * handler's thread.
	 */
	public void flipOver(final boolean enabled) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CmdManager.getInstance().flipOver(enabled);
			}
		}).start();
	}

	/**
	 * Sends the mirror state to the device on a new thread.
	 */
	public void mirror(final boolean enabled) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CmdManager.getInstance().mirror(enabled);
			}
		}).start();
	}

	/**
	 * Picking array item 0 stores model 1 and item 1 stores model 0, the reverse mapping that
	 * resrefhData reads back.
	 */
	public void showChoiseSoundModel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		final String[] item = getActivity().getResources().getStringArray(R.array.array_sound_model);
		builder.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					SharedPreferencesUtil.setSoundModel(getActivity(), 1);
					break;
				case 1:
					SharedPreferencesUtil.setSoundModel(getActivity(), 0);

					break;
				}
				// The model is read back from preferences before it goes to SoundManager, so the
				// player gets the stored value; the row label is the picked item.
				SoundManager.getInstance().setSoundModel(SharedPreferencesUtil.getSoundModel(getActivity()));
				SettingPresenter.this.getActivity().resrefhSoundModel(item[which]);
			}
		});
		builder.show();
	}

	/**
	 * Converts the switch to 1 or 0 for the preview mode command.
	 */
	public void imageEnhance(final boolean enabled) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CmdManager.getInstance().previewModelToggle(enabled?1:0);
			}
		}).start();
	}
	
	/**
	 * Returns false and shows a toast when there is no device state or no TF card; otherwise
	 * starts the command and returns true before it finishes.
	 */
	public boolean soundRecord(final boolean isRecord) {
		if (CmdManager.getInstance().getCurrentState() == null || !CmdManager.getInstance().getCurrentState().isCam_sd_state()) {
			getView().showToast(ridToString(R.string.please_insert_tf_card));
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				CmdManager.getInstance().recSound(isRecord);
			}
		}).start();
		return true;
	}

	/**
	 * Needs a device state that reports a TF card, or it stops with a toast before loading is
	 * shown.
	 */
	private void formatTF() {
		if (CmdManager.getInstance().getCurrentState() == null || !CmdManager.getInstance().getCurrentState().isCam_sd_state()) {
			getView().showToast(ridToString(R.string.please_insert_tf_card));
			return;
		}
		getView().showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The format call runs on the worker thread, and its boolean picks the success or
				// failure toast before loading closes.
				boolean isCompleted = CmdManager.getInstance().formatTf();
				getView().showToast(ridToString(isCompleted ? R.string.format_successfully : R.string.format_failed));
				getView().closeLoading();
			}
		}).start();
	}

	/**
	 * Uses the same array choice as resrefhData, so the picked position maps to 1, 3 or 5 minutes.
	 */
	public void showChoiseVideoDuration() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		final String[] item;
		if(CmdManager.getInstance().isSupperSmallVideo()) {
			item = getActivity().getResources().getStringArray(R.array.array_video_duration_122);
		}else {
			item = getActivity().getResources().getStringArray(R.array.array_video_duration);
		}
		builder.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					setVideoDuration(MINUTE_1);
					break;
				case 1:
					DFLog.d("录像时长 SettingPresenter showChoiseVideoDuration()");
					setVideoDuration(MINUTE_3);
					break;
				case 2:
					setVideoDuration(MINUTE_5);
					break;
				}
				// The row text is set from the picked label straight away, without waiting for the
				// device.
				SettingPresenter.this.getActivity().setVideoDurationText(item[which]);
			}
		});
		builder.show();
	}

	/**
	 * Picks the label array for the setting type, then sends the picked index as the value through
	 * setParam.
	 */
	public void showChoiseDialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		final String[] item;
		switch (type) {
		case TYPE_LOW_FPS_REC:
			item = getActivity().getResources().getStringArray(R.array.array_low_fps_rec);
			break;
		case TYPE_LOW_V_PRO:
			item = getActivity().getResources().getStringArray(R.array.array_low_voltage_protection);	
			break;
		case TYPE_VOLUME:
			item = getActivity().getResources().getStringArray(R.array.array_volume);
			break;
		case TYPE_GSENSOR:
			item = getActivity().getResources().getStringArray(R.array.array_gsensor);
			break;
		case TYPE_PARK_MONITOR:
			item = getActivity().getResources().getStringArray(R.array.array_park_monitor);
			break;
		// Unknown types fall back to the low-FPS array, though setParam sends nothing for them.
		default :
			item = getActivity().getResources().getStringArray(R.array.array_low_fps_rec);
		}
		builder.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picked position itself is the device value, so array order must match the
				// device's value order.
				setParam(type, which);
				getActivity().setParamText(item[which], type);
			}
		});
		builder.show();
	}
	
	/**
	 * Saves the inverse of enabled; setEdogBackplay, setCloundVoice and setCloundLock below follow
	 * the same pattern for their flags.
	 */
	public void setAdasBackplay(boolean enabled) {
		Log.e("setAdasBackplay", "" + enabled);
		SharedPreferencesUtil.setAdasBackPlay(getActivity(), !enabled);
	}
	
	public void setEdogBackplay(boolean enabled) {
		Log.e("setEdogBackplay", "" + enabled);
		SharedPreferencesUtil.setEdogBackPlay(getActivity(), !enabled);
	}
	
	public void setCloundVoice(boolean enabled) {
		Log.e("setEdogBackplay", "" + enabled);
		SharedPreferencesUtil.setCloundVoice(getActivity(), !enabled);
	}
	
	public void setCloundLock(boolean enabled) {
		Log.e("setEdogBackplay", "" + enabled);
		SharedPreferencesUtil.setCloundLock(getActivity(), !enabled);
	}
	
	/**
	 * Sends the clip length in minutes on a new thread.
	 */
	public void setVideoDuration(final int min) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CmdManager.getInstance().setVideoDuration(min);
			}
		}).start();
	}

	/**
	 * Sends the value for the setting type on a new thread; unknown types send nothing.
	 */
	public void setParam(final int type, final int value) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				case TYPE_LOW_FPS_REC://低帧率录影
					CmdManager.getInstance().setTimelapse_video_recording(value);
					break;
				case TYPE_LOW_V_PRO://低电压保护
					CmdManager.getInstance().setLowVoltageProtection(value);
					break;
				case TYPE_GSENSOR://碰撞敏感度
					CmdManager.getInstance().setGseneorLever(value);
					break;
				case TYPE_VOLUME://音量
					CmdManager.getInstance().setVolume(value);
					break;
				case TYPE_PARK_MONITOR://停车监控
					CmdManager.getInstance().setParkingMonitoring(value);
					break;
				}
			}
		}).start();
	}

	/**
	 * Reads a setting's current index from CmdManager, turns it into a label, and pushes that
	 * label to the activity.
	 */
	private String getParam(int type) {
		String[] item = null;
		int index = -1;
		String desc = null;
		switch (type) {
		case TYPE_LOW_FPS_REC://低帧率录影
			item = getActivity().getResources().getStringArray(R.array.array_low_fps_rec);
			index = CmdManager.getInstance().getTimelapse_video_recording();
			DFLog.d("获取缩时录影:" + index);
			break;
		case TYPE_LOW_V_PRO: //低电压保护
			item = getActivity().getResources().getStringArray(R.array.array_low_voltage_protection);
			index = CmdManager.getInstance().getLowVoltageProtection();
			DFLog.d("获取低电压保护:" + index);
			break;
		case TYPE_VOLUME: //音量
			item = getActivity().getResources().getStringArray(R.array.array_volume);
			index = CmdManager.getInstance().getVolume();
			DFLog.d("获取音量:" + index);
			break;
		case TYPE_GSENSOR://gsensor
			item = getActivity().getResources().getStringArray(R.array.array_gsensor);
			index = CmdManager.getInstance().getGseneorLever();
			DFLog.d("获取Gsensor:" + index);
			break;
		case TYPE_PARK_MONITOR://停车监控
			item = getActivity().getResources().getStringArray(R.array.array_park_monitor);
			index = CmdManager.getInstance().getParkingMonitoring();
			DFLog.d("获取停车监控:" + index);
			break;
		}
		// Only an unknown type leaves the array null, and then it returns "unknow" without
		// updating the activity.
		if(item == null) {
			return "unknow";
		}
		// An index inside the array gives its label; an index past the end or below 0, such as 7
		// for a five-item array, gives the number "7" as text.
		if(item.length > index && index >= 0) {
			desc = item[index];
		}else {
			desc = index + "";
		}
		// This side effect is what updates the rows during resrefhData.
		getActivity().setParamText(desc, type);
		return desc;
	}

	/**
	 * Sends the G-sensor level on a new thread.
	 */
	public void setGSonser(final int level) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CmdManager.getInstance().setGseneorLever(level);
			}
		}).start();
	}

	/**
	 * The timelapse dialog gets items only when the device supports timelapse.
	 */
	public void showChoiseSuoshiluying() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		// Without support, the builder is shown with no items.
		if (CmdManager.getInstance().isSupperSSLY()) {
			final String[] item = getActivity().getResources().getStringArray(R.array.suoshiluying_adjust_array);
			builder.setItems(item, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Positions 0 to 4 are sent as levels 0 to 4; the label is set for any
					// position.
					switch (which) {
					case 0:
						setSuoshiluying(0);
						break;
					case 1:
						setSuoshiluying(1);
						break;
					case 2:
						setSuoshiluying(2);
						break;
					case 3:
						setSuoshiluying(3);
						break;
					case 4:
						setSuoshiluying(4);
						break;
					}
					SettingPresenter.this.getActivity().setSuoshiluyingText(item[which]);
				}
			});
		}
		builder.show();
	}

	/**
	 * Sends the timelapse level on a new thread.
	 */
	public void setSuoshiluying(final int level) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CmdManager.getInstance().setTimelapse_video_recording(level);
			}
		}).start();
	}

	/**
	 * Looks up a string resource through the attached activity.
	 */
	private String ridToString(int rid) {
		return getActivity().getString(rid);
	}

	/**
	 * On every resume, registers a listener that asks the view to refresh whenever the camera
	 * state changes, checking first that a view is present.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CameraStateIml.getInstance().setOnCameraStateListner(new ICameraStateChange() {
			@Override
			public void stateChange() {
				if(getView() != null)
				getView().resrefhView();
			}
		});
	}

	/**
	 * Toggles the e-dog feature: turns it off if it is on, otherwise makes sure its data file is
	 * on storage and reports the result to the view.
	 */
	public void edogSwitchCheck() {
		boolean edog = (boolean) SharedPreferencesUtil.getData(mActivity, "edog_switch", false);
		DFLog.d("edog " + edog);
		// Turning off clears both stored switches and stops the service before reporting false.
		if(edog) {
			SharedPreferencesUtil.saveData(mActivity, "edog_switch", false);
			SharedPreferencesUtil.saveData(mActivity, "edog_show_switch", false);
			App.getInstance().stopTuzhiService();
			mView.edogResult(false, null);
			return;
		}
		// An existing data file means nothing needs copying, so it reports true right away.
		File file = new File(App.EDOG_PATH + "map03apk.bin");
		if(file.exists()) {
			mView.edogResult(true, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The asset copy runs only when all permissions in MainPresenter.PERMISSIONS are
				// granted; a failed copy reports false with the error text.
				if (EasyPermissions.hasPermissions(mActivity, MainPresenter.PERMISSIONS)) {
					// 复制assets 里面的数据到 sd卡
					try {
						FileUtils.Assets2Sd1(mActivity, "map03apk.bin",
								(App.EDOG_PATH + "map03apk.bin"));
						mView.edogResult(true, null);
					} catch (IOException e) {
						e.printStackTrace();
						mView.edogResult(false, getActivity().getString(R.string.edog_data_copy_fail) + " " + e);
					}
				}else{
					// Without permissions it reports false first, then requests them; the copy is
					// not retried here after they are granted.
					mView.edogResult(false, null);
					EasyPermissions.requestPermissions(mActivity, getActivity().getString(R.string.string_help_text), 0,
							MainPresenter.PERMISSIONS);
				}
			}
		}).start();
	}

}
