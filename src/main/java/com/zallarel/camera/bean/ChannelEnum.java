/*
 * Lists the channel constants; UNKNOW comes first, with ordinal 0.
 */
package com.zallarel.camera.bean;

public enum ChannelEnum {
    UNKNOW, WWW, HUAWEI, MI, TENCENT, VIVO, DVLP, GOOGLE;
}
