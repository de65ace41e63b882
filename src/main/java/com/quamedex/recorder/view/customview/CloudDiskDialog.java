/*
 * Shows the cloud drive notice by reusing the floating-window tips layout. It replaces that
 * layout's title and content text and hides its cancel row, so OK is left as the button that
 * closes it.
 */
package com.quamedex.recorder.view.customview;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quamedex.recorder.R;

/**
 * Tells the user that the cloud drive takes no uploads (its status is neither 1 nor 2); OK closes it.
 */
public class CloudDiskDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the platform title bar; requestWindowFeature has to come before the content is
        // added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.float_windows_tips_dialog, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.cloud_disk_title);
        ((TextView) view.findViewById(R.id.content)).setText(R.string.cloud_disk_unavailable);
        // Hides the cancel half of the shared layout so that only OK remains.
        view.findViewById(R.id.cancel_layout).setVisibility(View.GONE);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
