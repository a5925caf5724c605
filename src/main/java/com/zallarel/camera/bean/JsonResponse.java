package com.zallarel.camera.bean;

/**
 * The exchange server's answer: result and msg, with data of the asked type.
 */
public class JsonResponse<T> {
    public boolean result;
    public String msg;
    public T data;

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isResult() {
        return result;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
