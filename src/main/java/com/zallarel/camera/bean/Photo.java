package com.zallarel.camera.bean;

/**
 * One album file: its name under the photo directory and its time in milliseconds.
 */
public class Photo {
    public String fileName;
    public long time;

    public String getFileName() {
        return fileName;
    }

    public long getTime() {
        return time;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
