package com.quamedex.recorder.adas.bean;

/**
 * Switches a licensed ADAS engine's warnings on and off. It exists only once the engine accepted
 * its licence.
 */
public class AdasInterfaceImp {
    private volatile boolean isEnable = false;

    public void setAdasEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isAdasEnable() {
        return isEnable;
    }
}
