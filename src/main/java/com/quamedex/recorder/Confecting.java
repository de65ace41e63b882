package com.quamedex.recorder;

/**
 * 中控机型宏定义
 */
public class Confecting {
    /**
     * debug
     */
    public static final boolean IS_TEST_VERSION = false;


    /**
     * 预览模式
     * 1：硬解码
     * 2：软解
     * 3：webview
     */
    public static final int PREVIEW_MODEL = 1;

    /**
     * adas是否播报 滴滴电子狗sdk
     */
    public static final boolean IS_FORCE_ADAS_SOUND_DIDI = false;

    /**
     * 隐藏服务
     */
    public static final boolean IS_HIDE_SERVICE = true;

    /**
     * 隐藏下拉菜单里的adas的主系统设置
     */
    public static final boolean IS_HIDE_ADAS_SET = true;

    /**
     * 隐藏主界面adas开关
     */
    public static final boolean IS_HIDE_ADAS = false;

    /**
     * 渠道号
     */
     public static final String APP_UPGRADE_CHANNEL = "";

    /**
     * 编码方案 true为硬件编码 false为软编码
     */
    public static final boolean IS_HIDE_H264_SWITCH = true;


    /**
     * 隐藏主页面电子狗效果开关
     */
    public static boolean IS_HIDE_EDOG = false;

}
