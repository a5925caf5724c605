/*
 * Enumerates message types; DEV_STS is the type tag that DeviceStatusTask puts in its status
 * messages.
 */
package app.command;

public enum MessageType {
    DEV_STS,
    SEND_ACK,
    ONLINE,
    OFFLINE,
    AUTO_FOCUS_SUCCESS,
    AUTO_FOCUS_FAIL, PHOTO_PAGE, VIEW_PHOTO;
}
