package mobi.alriro.lib.filter.gpu;

/**
 * The filter types of the camera and the photo, with the asset files of their curves: 0 none,
 * 1 one 256x1 curve image, 2 two curve images applied in turn, 3 an .acv tone-curve file.
 */
public enum GPUFilterType {
    NONE(0),
    WARM(1, "filter/curve/warm.png"),
    DREAM(2, "filter/curve/dream_1.png", "filter/curve/dream_2.png"),
    FILM(3, "filter/curve/film.acv");

    private final int filterType;
    private final String[] paths;

    GPUFilterType(int filterType, String... paths) {
        this.filterType = filterType;
        this.paths = paths;
    }

    public int getFilterType() {
        return filterType;
    }

    public String[] getPaths() {
        return paths;
    }
}
