package imaging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImageStatisticsTest {

    /** A 4 x 2 NV21 frame: a black row over a white one, then one V and U pair a 2 x 2 block. */
    private static byte[] frame(int v) {
        // Luma 16 and 235 are the video-range ends, black and white; NV21 stores V before U.
        return new byte[]{16, 16, 16, 16, (byte) 235, (byte) 235, (byte) 235, (byte) 235, (byte) v, 0, (byte) v, 0};
    }

    @Test
    public void meanRedOfTheFrameReadsLumaAndV() {
        assertEquals(127.0, ImageStatistics.computeIntensity(frame(128), 2, 4), 0);
        // A red tint (V above 128) raises the black row to 202; the white row stays at most 255.
        assertEquals(228.5, ImageStatistics.computeIntensity(frame(255), 2, 4), 0);
    }
}
