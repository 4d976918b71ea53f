// Stand-in for android-gif-drawable's GifDrawable: the library is served, but its native decoder cannot load on a JVM. This one decodes the GIF's real frames and delays with the JDK's javax.imageio.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;

import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/**
 * Unlike the library's GifDrawable, which extends Drawable and animates itself, this class is no
 * Drawable: it draws nothing and only hands out frame bitmaps on request.
 */
public class GifDrawable {
    private final int width;
    private final int height;
    private final int duration;
    // Each frame composed onto the logical screen, as ARGB pixels.
    private volatile List<int[]> frames = new ArrayList<>();

    /**
     * Every frame is decoded and composed here, up front, and all are kept in memory, whereas the
     * library decodes frames natively as they are needed.
     */
    public GifDrawable(Resources res, int id) throws IOException {
        InputStream in = res.openRawResource(id);
        ImageInputStream stream = ImageIO.createImageInputStream(in);
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        if (stream == null || !readers.hasNext()) {
            in.close();
            throw new IOException("no GIF reader");
        }
        ImageReader reader = readers.next();
        try {
            reader.setInput(stream, false);
            Node screen = child(reader.getStreamMetadata(), "javax_imageio_gif_stream_1.0", "LogicalScreenDescriptor");
            int count = reader.getNumImages(true);
            if (screen == null || count == 0) {
                throw new IOException("GIF without frames");
            }
            width = attr(screen, "logicalScreenWidth");
            height = attr(screen, "logicalScreenHeight");
            int[] canvas = new int[width * height];
            int total = 0;
            for (int i = 0; i < count; i++) {
                BufferedImage image = reader.read(i);
                IIOMetadata meta = reader.getImageMetadata(i);
                Node desc = child(meta, "javax_imageio_gif_image_1.0", "ImageDescriptor");
                Node control = child(meta, "javax_imageio_gif_image_1.0", "GraphicControlExtension");
                int left = desc == null ? 0 : attr(desc, "imageLeftPosition");
                int top = desc == null ? 0 : attr(desc, "imageTopPosition");
                String disposal = control == null ? "none" : control.getAttributes().getNamedItem("disposalMethod").getNodeValue();
                total += control == null ? 0 : attr(control, "delayTime") * 10;
                int[] before = disposal.equals("restoreToPrevious") ? canvas.clone() : null;
                int w = Math.min(image.getWidth(), width - left);
                int h = Math.min(image.getHeight(), height - top);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int argb = image.getRGB(x, y);
                        if ((argb >>> 24) != 0) {
                            canvas[(top + y) * width + left + x] = argb;
                        }
                    }
                }
                frames.add(canvas.clone());
                if (before != null) {
                    canvas = before;
                } else if (disposal.equals("restoreToBackgroundColor")) {
                    for (int y = 0; y < h; y++) {
                        Arrays.fill(canvas, (top + y) * width + left, (top + y) * width + left + w, 0);
                    }
                }
            }
            duration = total;
        } finally {
            reader.dispose();
            stream.close();
            in.close();
        }
    }

    private static Node child(IIOMetadata meta, String format, String name) {
        if (meta == null) {
            return null;
        }
        for (Node n = meta.getAsTree(format).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals(name)) {
                return n;
            }
        }
        return null;
    }

    private static int attr(Node node, String name) {
        return Integer.parseInt(node.getAttributes().getNamedItem(name).getNodeValue());
    }

    /** Sum of the frame delays, in ms. */
    public int getDuration() {
        return duration;
    }

    public int getNumberOfFrames() {
        List<int[]> f = frames;
        return f == null ? 0 : f.size();
    }

    /** A new bitmap of the given frame, or null once recycled. */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        List<int[]> f = frames;
        if (f == null) {
            return null;
        }
        return Bitmap.createBitmap(f.get(frameIndex), width, height, Bitmap.Config.ARGB_8888);
    }

    public boolean isRecycled() {
        return frames == null;
    }

    public void recycle() {
        frames = null;
    }
}
