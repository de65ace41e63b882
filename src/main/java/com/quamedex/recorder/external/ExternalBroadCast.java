/*
 * Static helpers that broadcast replies and device state back to other apps on one shared action.
 * The first sends a reply string under "ReplyBean"; the second writes a state code into the
 * current state frame from CmdManager and sends that frame under "state".
 */
package com.quamedex.recorder.external;

import android.content.Context;
import android.content.Intent;

import com.fvsm.camera.manager.CmdManager;
import com.tencent.mars.xlog.DFLog;

public class ExternalBroadCast {

    public static void sendReplyBroadcast(Context context,String data){
        Intent intent = new Intent();
        intent.setAction("HUIYING_BROADCAST_RECV");
        intent.putExtra("ReplyBean", data);
        // Lets receivers in apps that are in the stopped state still get the broadcast.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    public static void sendRemoteStateBroadcast(Context context,int state) {
        DFLog.d("HuiYing","发送返回状态广播");
        Intent intent = new Intent();
        intent.setAction("HUIYING_BROADCAST_RECV");
        byte[] stateFrame = CmdManager.getInstance().getCurrentState().getStateFrame();
        if(stateFrame != null){
            // Writes the state into the second-to-last byte of the frame; the cast keeps only the
            // low 8 bits, so a state of 257 is sent as 1.
            stateFrame[stateFrame.length-2] = (byte) state;
        }
        intent.putExtra("state", CmdManager.getInstance().getCurrentState().getStateFrame());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }
}
