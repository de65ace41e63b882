/*
 * Entry point for commands that arrive from outside in an Intent: a process-wide instance lazily
 * builds one ProtocolSpeech parser wired to a ProtocolIfaceImp and feeds it the request string of
 * each Intent. getInstance must be called first, because the parser is built with the static
 * context that getInstance stores.
 */
package com.quamedex.recorder.external;

import android.content.Context;
import android.content.Intent;

import com.quamedex.recorder.aidlprotocol.ifaceimp.ProtocolIfaceImp;
import com.quamedex.recorder.aidlprotocol.protocol.ProtocolSpeech;
import com.tencent.mars.xlog.DFLog;

public class External {

    private static External mExternal;
    private static Context mContext;

    public External() {

    }

    public static External getInstance(Context context) {
        // Replaced on every call, but the parser keeps the context that was stored when receiver
        // first ran.
        mContext = context;
        if (mExternal == null) {
            mExternal = new External();
        }

        return mExternal;
    }

    ProtocolSpeech protocol = null;
    public void receiver(Intent intent) {

        if (protocol == null) {
            protocol = new ProtocolSpeech();
            protocol.setOnProtocolIface(new ProtocolIfaceImp(mContext,null));
        }
        // Passed on unchanged, including null when the Intent has no "RequestBean" extra.
        String remoteCmd = intent.getStringExtra("RequestBean");
        DFLog.d("remoteCmd keyType " + remoteCmd);

        protocol.parsingProtocolImp(remoteCmd);
    }
}
