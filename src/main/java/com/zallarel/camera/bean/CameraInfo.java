/*
 * Groups an activation state (activateFlag with activateMsg), a general result with its msg, and
 * an exchangeIp string, each with a getter and setter.
 */
package com.zallarel.camera.bean;

public class CameraInfo {
    public String activateMsg;
    /**
     * activateFlag and result are primitive booleans, so they read false until set, while the
     * String fields start as null.
     */
    public boolean activateFlag;

    public boolean result;
    public String msg;
    public String exchangeIp;

    public String getExchangeIp() {
        return exchangeIp;
    }

    public void setExchangeIp(String exchangeIp) {
        this.exchangeIp = exchangeIp;
    }

    public String getActivateMsg() {
        return activateMsg;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isActivateFlag() {
        return activateFlag;
    }

    public boolean isResult() {
        return result;
    }

    public void setActivateFlag(boolean activateFlag) {
        this.activateFlag = activateFlag;
    }

    public void setActivateMsg(String activateMsg) {
        this.activateMsg = activateMsg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
