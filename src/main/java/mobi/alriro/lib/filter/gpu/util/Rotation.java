package mobi.alriro.lib.filter.gpu.util;

/**
 * Clockwise rotation that turns the camera image upright on screen.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * Texture coordinates for the quad {-1,-1, 1,-1, -1,1, 1,1} (triangle strip) that show an
     * image whose first row is its top, turned by this rotation and then flipped along the screen's
     * axes: after a quarter turn the screen's horizontal runs along the texture's t.
     */
    public float[] textureCoords(boolean flipHorizontal, boolean flipVertical) {
        boolean flipS = ordinal() % 2 == 0 ? flipHorizontal : flipVertical;
        boolean flipT = ordinal() % 2 == 0 ? flipVertical : flipHorizontal;
        float[] coords = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
        for (int i = 0; i < coords.length; i += 2) {
            float s = coords[i];
            float t = coords[i + 1];
            // each quarter turn clockwise maps (s, t) to (t, 1 - s)
            for (int turn = 0; turn < ordinal(); turn++) {
                float old = s;
                s = t;
                t = 1f - old;
            }
            coords[i] = flipS ? 1f - s : s;
            coords[i + 1] = flipT ? 1f - t : t;
        }
        return coords;
    }
}
