/*
 * Inspects and changes which activity handles the home intent, building every query and launch on
 * homeIntent. Read helpers return an empty list, null or false when something fails. To choose a
 * default, the writers open the system chooser, briefly enable a helper component, send the intent
 * to a given component, or rewrite the first vendor property that already exists.
 */
package com.quamedex.bases.utils

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

import com.quamedex.bases.system.SystemProperties

/**
 * Launcher工具类
 */
object HomeScreenUtil {
    /**
     * 获取Home数量
     * @param context 上下文
     * @return 数量
     */
    fun getHomeLauncherCount(context: Context): Int = getHomeLaunchers(context).size

    /**
     * 是否当前app是默认系统Home
     * @param context
     * @return Boolean 是默认返回true
     */
    fun isDefaultHome(context: Context): Boolean {
        return try {
            // When several homes exist and none is the default, the platform resolves to its
            // chooser activity, whose package differs from this app, so the result is false.
            val resolveInfo: ResolveInfo = getDefaultHomePackageResolveInfo(context) ?: return false
            context.packageName == resolveInfo.activityInfo.packageName
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 获取默认的Home进程的ResolveInfo
     * @param context 上下文
     * @return 没有则返回null
     */
    fun getDefaultHomePackageResolveInfo(context: Context): ResolveInfo? =
        context.packageManager.resolveActivity(homeIntent().addCategory(Intent.CATEGORY_DEFAULT), 0)

    /**
     * 清除Home的默认选择
     */
    fun clearDefaultLauncher(context: Context, homeHelpActivityComponent: ComponentName) {
        val intent = homeIntent().addCategory(Intent.CATEGORY_DEFAULT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pm = context.packageManager
        // The helper component is enabled only around startActivity, so the set of home activities
        // changes while the home intent launches and then returns to the manifest default.
        // DONT_KILL_APP keeps this app running.
        pm.setComponentEnabledSetting(
            homeHelpActivityComponent,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        context.startActivity(intent)
        pm.setComponentEnabledSetting(
            homeHelpActivityComponent,
            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
            PackageManager.DONT_KILL_APP
        )
    }


    /**
     * 跳转到home
     * @param context 上下文
     */
    fun goHome(context: Context) {
        context.startActivity(homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * 打开启动器选择媒介
     * @param context 上下文
     * @return 是否打开
     */
    fun startLauncherSelector(context: Context): Boolean {
        return try {
            val intent = homeIntent().addCategory(Intent.CATEGORY_DEFAULT)
            // Targets the platform resolver directly so the chooser opens even when a default is
            // set. A failure shows a toast and returns false.
            intent.component = ComponentName("android", "com.android.internal.app.ResolverActivity")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: Throwable) {
            ToastUtil.showToast("打开失败:[${e.message}]")
            false
        }
    }

    /**
     * 返回当前系统获取到的所有home
     */
    fun getHomeLaunchers(context: Context): List<ResolveInfo> {
        return try {
            // MATCH_DEFAULT_ONLY keeps only activities that also declare CATEGORY_DEFAULT. Any
            // error yields an empty list, so getHomeLauncherCount reports 0.
            context.packageManager.queryIntentActivities(
                homeIntent(),
                PackageManager.MATCH_DEFAULT_ONLY or PackageManager.GET_RESOLVED_FILTER
            )
        } catch (e: Throwable) {
            emptyList()
        }
    }

    /**
     * 设置默认Home
     */
    fun setDefaultHome(context: Context, homeComponentName: ComponentName) {
        val intent = homeIntent()
            .apply { component = homeComponentName }
            .apply { addCategory(Intent.CATEGORY_DEFAULT) }
            .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        try {
            // Request code 0 and no flags. The PendingIntent starts the explicit component as this
            // app.
            PendingIntent.getActivity(context, 0, intent, 0).send()
        } catch (e: Exception) {
            // PendingIntent发送失败时直接启动
            context.startActivity(intent)
        }
    }

    /**
     * 表示"主屏幕"的Intent
     */
    fun homeIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    /**
     * 第三方方案: 通过系统属性设置默认桌面
     */
    fun trySetDefaultLauncherForThirdSolution(context: Context) {
        // mapOf keeps insertion order, so the properties are tried top to bottom. The last entry
        // writes "false" instead of the package name.
        trySetDefaultLauncher(
            mapOf(
                "persist.nwd.launcher.default" to context.packageName,
                "persist.yunovo.default.launcher" to context.packageName,
                "persist.launcher.packagename" to context.packageName,
                "ro.fyt.launcher" to context.packageName,
                "ro.lockscreen.disable.default" to "false",
            )
        )
    }

    private fun trySetDefaultLauncher(keys: Map<String, String>) {
        // The return inside the inline forEach leaves the whole function at the first property
        // that exists, and an exception on one key is logged before the next key is tried.
        // Example: if the first key is empty and the second holds another package, the second is
        // rewritten and the rest are skipped.
        keys.forEach {
            try {
                if (trySetDefaultLauncher(it.key, it.value)) {
                    return
                }
            } catch (e: Exception) {
                DFLog.e("HomeScreenUtil","set default launcher for [$it] fail.",e)
            }
        }
    }

    // 仅当该属性已存在时才设置,返回是否命中
    private fun trySetDefaultLauncher(key: String, targetValue: String): Boolean {
        val currentValue = SystemProperties.get(key)
        if (currentValue.isNullOrEmpty()) {
            return false
        }
        // A property that already holds the target counts as a hit without being written.
        if (currentValue != targetValue) SystemProperties.set(key, targetValue)
        return true
    }

}
