package com.quamedex.recorder.aidlprotocol.util;

/**
 * Request ids and keys shared with the client over AIDL and broadcasts.
 */
public class ProtocolConst {



    public static final String KEY_REQUEST = "RequestBean"; //UI 端发送请求的key
    public static final String KEY_REPLY = "ReplyBean"; //UI 端回复消息的key
    public static final String KEY_STATE = "state";


    public static final String HUIYING_BROADCAST_RECV = "HUIYING_BROADCAST_RECV";// app发送的广播接受
    public static final String HUIYING_BROADCAST_SEND = "HUIYING_BROADCAST_SEND"; //app发送给up广播消息 同步用的广播


    /**
     * 请求ID
     */
    public static final int REMOTE_CMD_OPEN_REC = 0x01;          //开启录像
    public static final int REMOTE_CMD_CLOSE_REC = 0X02;         //关闭录像
    public static final int REMOTE_CMD_OPEN_SOUND_REC = 0X03;    // 打开录音
    public static final int REMOTE_CMD_CLOSE_SOUND_REC = 0X04;    // 关闭录音
    public static final int REMOTE_CMD_VIDEO_LOCK = 0X05;    //  锁定视频
    /**
     * Out of sequence: unlock is 0x33, not 0x06.
     */
    public static final int REMOTE_CMD_VIDEO_UNLOCK = 0X33;    //  解锁视频
    //APP交互 start
    public static final int REMOTE_CMD_EXIT_APP = 0X06;    //  退出APP(退出提醒)
    //end
    public static final int REMOTE_CMD_TOGGLE_CAMERA = 0X07;    //切换，同 REMOTE_CMD_TOGGLE_CAMERA_FRONT
    public static final int REMOTE_CMD_TOGGLE_CAMERA_FRONT = 0X08;    //切换前摄像头
    public static final int REMOTE_CMD_TOGGLE_CAMERA_AFTER = 0X09;    //切换后摄像头
    public static final int REMOTE_CMD_TAKE_PHOTO = 0x0a;    //拍照
    public static final int REMOTE_CMD_SYNC_STATE = 0x0b; // 状态同步
    public static final int REMOTE_CMD_ERROR = 0x0c; //发生错误
    //点动录像 start
    public static final int REMOTE_CMD_START_REC_VIDEO = 0X0d;  //启动点动录像
    public static final int REMOTE_CMD_END_REC_VIDEO = 0X0e;  //结束点动录像
    //end
    //获取视频文件列表
    public static final int REMOTE_CMD_GET_VIDEO_LIST = 0X0f;  //获取视频文件列表
    //根据文件名称获取视频文件start
    public static final int REMOTE_CMD_LOAD_VIDEO_FOR_NAME = 0X10;  //获取根据文件名称视频文件
    //end
    //点动录像指定时长的视频文件
    public static final int REMOTE_CMD_REC_VIDEO_FOR_DURATION = 0X11; //录制约定时长的视频
    //end
    public static final int REMOTE_CMD_ADAS_STATE = 0x13; //  ADAS 状态同步
    /**
     * Decimal 61, which is 0x3D.
     */
    public static final int REMOTE_CMD_OPEN_APP = 61; //APP启动


    public static final String CAMERA_TOGGLE_KEY = "camera_toggle_key";// up传递的广播  切换摄像头
    /**
     * Camera ids here are 1/2, while the EXTRA_VIDEO_TYPE values use 0 for front and 1 for after;
     * the two sets cannot be swapped.
     */
    public static final int CAMERA_AFTER = 1;
    public static final int CAMERA_FRONT = 2;

    public static final int EXTRA_VIDEO_TYPE_FRONT = 0; // 前置录像
    public static final int EXTRA_VIDEO_TYPE_AFTER = 1;// 后置录像
    public static final int EXTRA_VIDEO_TYPE_LOCK = 2;// 锁定视频
    public static final int EXTRA_VIDEO_TYPE_PIC = 3;// 拍照




}
