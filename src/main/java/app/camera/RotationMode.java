package app.camera;

/**
 * The turn given to camera frames, in degrees clockwise. RAuto follows the device's orientation.
 */
public enum RotationMode {
    RAuto(-1), R0(0), R90(90), R180(180), R270(270);

    public final int degrees;

    RotationMode(int degrees) {
        this.degrees = degrees;
    }
}
