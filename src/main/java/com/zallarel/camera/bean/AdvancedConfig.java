/*
 * Holds one entry of scheduled-shooting settings: a window given as minute values startMin/endMin
 * with their string forms, plus camera options for focus, zoom, exposure, flash, white balance and
 * scene mode. Config.getAdvancedConfigList builds a list of these from stored JSON with fastjson,
 * and Config.saveAdvancedConfigList writes that list back.
 */
package com.zallarel.camera.bean;

public class AdvancedConfig {
    //计划拍照相关参数
    public Integer startMin = null, endMin = null;
    public String startMinStr, endMinStr;

    //相机相关参数
    public Float[] focus = new Float[]{0.5f, 0.5f};
    /**
     * Zoom starts at index 0, while exposure, flash mode, white balance and scene mode start as
     * null.
     */
    public Integer zoomIndex = 0;
    public Integer exposure = null;
    public String flashMode = null;
    public String whiteBalance = null;
    public String sceneMode = null;

    public Integer getEndMin() {
        return endMin;
    }

    public String getEndMinStr() {
        return endMinStr;
    }

    public Integer getExposure() {
        return exposure;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public Float[] getFocus() {
        // Returns the stored array itself, so writing to its elements changes this object.
        return focus;
    }

    public String getSceneMode() {
        return sceneMode;
    }

    public Integer getStartMin() {
        return startMin;
    }

    public String getStartMinStr() {
        return startMinStr;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }

    public Integer getZoomIndex() {
        return zoomIndex;
    }

    public void setEndMin(Integer endMin) {
        this.endMin = endMin;
    }

    public void setEndMinStr(String endMinStr) {
        this.endMinStr = endMinStr;
    }

    public void setExposure(Integer exposure) {
        this.exposure = exposure;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public void setFocus(Float[] focus) {
        // Keeps the caller's array by reference and checks no length, though the default holds two
        // values.
        this.focus = focus;
    }

    public void setSceneMode(String sceneMode) {
        this.sceneMode = sceneMode;
    }

    public void setStartMin(Integer startMin) {
        this.startMin = startMin;
    }

    public void setStartMinStr(String startMinStr) {
        this.startMinStr = startMinStr;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public void setZoomIndex(Integer zoomIndex) {
        this.zoomIndex = zoomIndex;
    }
}
