package com.quamedex.recorder.iface;

import com.quamedex.recorder.bean.SetItem;

public interface ISettingOnClickListener {

    void onClick(SetItem item);

    /**
     * Returning false puts the switch back.
     */
    boolean onChecked(SetItem item, boolean isChecked);
}
