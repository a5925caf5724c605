package app.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Nv21RotationTest {
    @Test
    public void rotationsTurnTheLumaPlaneAndKeepChromaPairs() {
        // 4x2 frame: Y 0..7, then one V,U pair per 2x2 block (8,9 left, 10,11 right).
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 8, 9, 10, 11}, AppUtils.rotateNv21Clockwise(nv21, 4, 2));
        assertArrayEquals(new byte[]{3, 7, 2, 6, 1, 5, 0, 4, 10, 11, 8, 9}, AppUtils.rotateNv21CounterClockwise(nv21, 4, 2));
        assertArrayEquals(new byte[]{7, 6, 5, 4, 3, 2, 1, 0, 10, 11, 8, 9}, AppUtils.rotateNv21By180(nv21, 4, 2));
    }
}
