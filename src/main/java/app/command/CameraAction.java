/*
 * Enumerates the kinds of camera action, such as zoom, exposure, capture and photo browsing.
 */
package app.command;

public enum CameraAction {
    ZOOM,
    EXPOSURE,
    TAKE_PICTURE,
    AUTO_FOCUS,
    AUDIO,
    REBOOT_APP,
    BROWSE_ONLINE,
    BROWSE_OFFLINE, PREVIEW_QUANTITY, PHOTO_PAGE, VIEW_PHOTO;

}
