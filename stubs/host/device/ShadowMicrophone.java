// Stand-in for the device's microphone under Robolectric: MediaRecorder writes a real AMR-NB file
// to its output path, the header when it starts and one silent frame for every 20 ms recorded
// when it is reset.
package device;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    private static final byte NO_DATA_FRAME = 0x7C;

    private long startedAt = -1;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = System.currentTimeMillis();
        write(false, "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Frames are written only here, not in stop(): until reset the file holds just the header,
     * whereas a real recorder's file is complete after stop().
     */
    @Implementation
    @Override
    protected void reset() {
        finish();
        super.reset();
    }

    private void finish() {
        if (startedAt < 0) {
            return;
        }
        byte[] frames = new byte[(int) Math.max(1, (System.currentTimeMillis() - startedAt) / 20)];
        java.util.Arrays.fill(frames, NO_DATA_FRAME);
        write(true, frames);
        startedAt = -1;
    }

    private void write(boolean append, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), append)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
