package imaging;

public class ImageStatistics {

    /**
     * The mean red intensity (0 to 255) of an NV21 (YUV420SP) frame: the luma plane of width x
     * height bytes, then interleaved V and U bytes, one pair for each 2 x 2 block of pixels.
     */
    public static double computeIntensity(byte[] frame, int height, int width) {
        long sum = 0;
        int chroma = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Luma is offset by 16, and a value below that counts as 0.
                int luma = Math.max(0, (frame[y * width + x] & 0xFF) - 16);
                // The chroma row is y/2, each row width bytes long. x & ~1 points at the V byte of
                // the pair, e.g. x 5 gives 4.
                int v = (frame[chroma + (y / 2) * width + (x & ~1)] & 0xFF) - 128;
                // BT.601 in fixed point: 1192/1024 ≈ 1.164 and 1634/1024 ≈ 1.596.
                int red = (1192 * luma + 1634 * v) >> 10;
                sum += Math.min(255, Math.max(0, red));
            }
        }
        // The frame must hold width * height * 3 / 2 bytes.
        return (double) sum / (width * height);
    }
}
