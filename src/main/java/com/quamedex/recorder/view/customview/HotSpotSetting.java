/*
 * Dialog fragment that reads the camera state from the command manager's singleton once, while its
 * view is built, and shows the hotspot as on or off in a reused tips layout with its cancel row
 * hidden, leaving OK to dismiss the dialog.
 */
package com.quamedex.recorder.view.customview;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quamedex.recorder.R;
import com.fvsm.camera.bean.CameraStateBean;
import com.fvsm.camera.manager.CmdManager;

/**
 * Shows whether the camera's Wi-Fi hotspot is on; OK closes it.
 */
public class HotSpotSetting extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar has to be dropped before the dialog's content is set, which happens after
        // onCreateView returns, so this call belongs here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.float_windows_tips_dialog, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content = (TextView) view.findViewById(R.id.content);
        view.findViewById(R.id.cancel_layout).setVisibility(View.GONE);
        Button ok = (Button) view.findViewById(R.id.ok);
        title.setText(R.string.wifi_hotspot_info);
        // Read only once: a state change while the dialog is open is not shown, and a null state
        // counts as off.
        CameraStateBean state = CmdManager.getInstance().getCurrentState();
        // Any non-zero wifi state counts as on, as on the settings list.
        boolean isOn = state != null && state.getWifiState() != 0;
        content.setText(isOn ? R.string.hotspot_on : R.string.hotspot_off);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
