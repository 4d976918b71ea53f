package mobi.alriro.bluevcr.resources.res;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * A camera filter: its name, colour and icon, and the GPU filter type that holds its curve files.
 */
public class FilterRes extends ItemRes {
    private int color;
    private GPUFilterType gpuFilterType;

    public FilterRes(String name, int color, String iconPath, GPUFilterType gpuFilterType) {
        super(name, iconPath);
        this.color = color;
        this.gpuFilterType = gpuFilterType;
    }

    public int getColor() {
        return color;
    }

    public int getFilterType() {
        return gpuFilterType.getFilterType();
    }

    public String[] getFilterPaths() {
        return gpuFilterType.getPaths();
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }
}
