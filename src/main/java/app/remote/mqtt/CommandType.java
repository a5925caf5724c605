package app.remote.mqtt;

public enum CommandType {
    AUTO_FOCUS,
    ZOOM,
    EXPOSURE,
    TAKE_PICTURE,SHAKE,
    AUDIO,
    PHOTO_PAGE,
    VIEW_PHOTO,
    PREVIEW_QUANTITY,
    REBOOT_APP,
}
