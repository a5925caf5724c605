/*
 * Defines two preview presets, each fixing a frame width and height, a previewPeriod and a
 * pictureSize.
 */
package com.zallarel.camera.bean;

public enum PreviewQuality {
    /**
     * Both sizes are 4:3; CLEAR's pictureSize is 1024 * 35 = 35840 against SMOOTH's 1024 * 8 =
     * 8192.
     */
    CLEAR(960, 720, 300, 1024 * 35), //超清
    SMOOTH(320, 240, 100, 1024 * 8); // 流畅

    /**
     * Fields are public and not final, and each constant is one shared instance.
     */
    public int width;
    public int height;
    public int previewPeriod;
    public int pictureSize;

    PreviewQuality(int width, int height, int previewPeriod, int pictureSize) {
        this.width = width;
        this.height = height;
        this.previewPeriod = previewPeriod;
        this.pictureSize = pictureSize;
    }

    public int getHeight() {
        return height;
    }

    public int getPictureSize() {
        return pictureSize;
    }

    public int getPreviewPeriod() {
        return previewPeriod;
    }

    public int getWidth() {
        return width;
    }
}
