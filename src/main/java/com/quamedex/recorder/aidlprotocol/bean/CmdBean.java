/*
 * Holds a single integer option value with a plain getter and setter.
 */
package com.quamedex.recorder.aidlprotocol.bean;

public class CmdBean {
    int option;

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

}
