/*
 * Event value carrying a type and an emulator flag; both stay 0 and false until set.
 */
package com.bellebex.commonlib.event;

/**
 * 主界面事件（type 1：模拟器标记）
 */
public class MainEvent {
    private int type;
    private boolean emulator;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEmulator() {
        return emulator;
    }

    public void setEmulator(boolean emulator) {
        this.emulator = emulator;
    }
}
