/*
 * Runs each member's init in turn and never calls super.onInit, so the group has no shader program
 * of its own. onOutputSizeChanged must run before drawing a group of two or more filters, because
 * it allocates the intermediate framebuffers that onDraw indexes. destroy frees those
 * framebuffers, then every member, then the base state.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Runs its filters in turn: each but the last draws into a framebuffer of the output size whose
 * texture feeds the next; the last draws into the framebuffer and viewport bound by the caller.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    /**
     * Draw order is list order. onDraw needs at least one filter: with an empty list, last is -1
     * and filters.get(-1) throws.
     */
    private final List<GPUImageFilter> filters;
    /**
     * One framebuffer per non-final filter (size - 1 entries). It is null before the first
     * onOutputSizeChanged and after destroy.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    protected void onInit() {
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        destroyFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // For example, three filters need two framebuffers. A single filter needs none and draws
        // straight into the caller's target.
        int count = filters.size() - 1;
        if (count <= 0) {
            return;
        }
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            // createFrameBuffer leaves each new framebuffer bound, which is why the default
            // framebuffer 0 is bound again afterwards.
            createFrameBuffer(width, height, frameBuffers, frameBufferTextures, i);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The caller's framebuffer and viewport are saved first, because the intermediate passes
        // rebind both and the last pass must draw where the caller asked.
        int[] target = new int[1];
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        int last = filters.size() - 1;
        for (int i = 0; i < last; i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            // The intermediate textures have the output size, so the viewport must match them
            // whatever the caller had set.
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            filters.get(i).onDraw(textureId, cubeBuffer, textureBuffer);
            // The texture just drawn into becomes the input of the next filter.
            textureId = frameBufferTextures[i];
        }
        // Restoring is only needed when intermediate passes ran and changed the binding.
        if (last > 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }
        filters.get(last).onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void destroy() {
        destroyFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.destroy();
    }

    private void destroyFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteTextures(frameBuffers.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }
}
