package app.camera.popup;

/**
 * Holds the camera in use; cameraManager stays null until the camera is opened.
 */
public class CameraController {
    public static CameraController instance;
    public CameraManager cameraManager;

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    public boolean isReady() {
        return cameraManager != null && cameraManager.camera != null;
    }
}
