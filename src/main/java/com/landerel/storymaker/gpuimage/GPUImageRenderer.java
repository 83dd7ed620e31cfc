/*
 * Draws a bitmap texture through a GpuFilter onto a GL surface, acting as the renderer for both
 * GLSurfaceView and GLTextureView. Callers on any thread queue GL work through setImage, setFilter
 * and deleteImage, and each frame runs that queue before the filter draws. The vertex and
 * texture-coordinate buffers are rebuilt from the view size, image size, rotation, flips and scale
 * type, so the image is either cropped to fill the output or fitted inside it. onSurfaceChanged
 * records the view size and wakes any thread waiting on syncObject.
 */
package com.landerel.storymaker.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.landerel.storymaker.gpuimage.filter.GpuFilter;
import com.landerel.storymaker.gpuimage.util.GlHelper;
import com.landerel.storymaker.gpuimage.util.Rotation;
import com.landerel.storymaker.gpuimage.util.TextureRotation;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImageRenderer implements GLSurfaceView.Renderer, GLTextureView.Renderer {
    /**
     * Notified once onSurfaceChanged has applied the new output size, so that another thread can
     * wait for the surface to be ready.
     */
    public final Object syncObject = new Object();
    /**
     * Holds GL work posted from any thread. It is drained at the start of the next frame on the GL
     * thread, under the queue's own monitor.
     */
    private final Queue<Runnable> runOnDraw;
    /**
     * Drained after the filter has drawn in each frame.
     */
    private final Queue<Runnable> runOnDrawEnd;
    private GpuFilter filter;
    private int imageWidth;
    private int imageHeight;
    /**
     * Direct buffers in native byte order at 4 bytes per float, so GL can read the vertex data
     * straight from them.
     */
    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;
    private int viewWidth;
    private int viewHeight;
    /**
     * A value of -1 means no texture has been uploaded yet. deleteImage resets it to -1 as well.
     */
    private int textureId = -1;

    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private int addedPadding;
    /**
     * The corners of the full clip-space square, in the order bottom-left, bottom-right, top-left,
     * top-right.
     */
    public static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private float backgroundRed = 0;
    private float backgroundGreen = 0;
    private float backgroundBlue = 0;
    private SurfaceTexture surfaceTexture = null;

    public GPUImageRenderer(GpuFilter filter) {
        this.filter = filter;
        runOnDraw = new LinkedList<Runnable>();
        runOnDrawEnd = new LinkedList<Runnable>();

        glCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) glCubeBuffer.put(CUBE)).position(0);

        glTextureBuffer = ByteBuffer.allocateDirect(TextureRotation.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Computes initial buffers before any size is known. setImage and onSurfaceChanged
        // recompute them once real sizes exist.
        setRotation(Rotation.NORMAL, false, false);
    }

    /**
     * Treats an input texture coordinate as either 0 or 1: a 0 becomes the offset, and anything
     * else becomes 1 minus the offset. For example, with an offset of 0.2, 0 maps to 0.2 and 1
     * maps to 0.8.
     */
    private float flipCoordinate(float value, float scaledCoordinate) {
        if (value != 0) {
            scaledCoordinate = 1f - scaledCoordinate;
        }
        return scaledCoordinate;
    }

    /**
     * Runs every queued task while holding the queue's lock, so tasks posted from other threads
     * during the drain wait until it finishes.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Scales the image so it covers the output on both axes, then works out how far the scaled
     * image overshoots the output on each axis. For example, a 1000×1000 image in a 1080×1920 view
     * gives ratios 1.08 and 1.92. With the max of 1.92 the image becomes 1920×1920, so ratioWidth
     * is about 1.778 and ratioHeight is 1.
     */
    private void adjustImageScaling() {
        float outputWidth = viewWidth;
        float outputHeight = viewHeight;

        // At 90 or 270 degrees the image lies sideways, so the output sides are swapped before the
        // fit is computed.
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            outputWidth = viewHeight;
            outputHeight = viewWidth;
        }

        float ratio1 = outputWidth / imageWidth;
        float ratio2 = outputHeight / imageHeight;
        float ratioMax = Math.max(ratio1, ratio2);
        int imageWidthNew = Math.round(imageWidth * ratioMax);
        int imageHeightNew = Math.round(imageHeight * ratioMax);

        float ratioWidth = imageWidthNew / outputWidth;
        float ratioHeight = imageHeightNew / outputHeight;

        float[] cube = CUBE;
        float[] textureCords = TextureRotation.getRotation(rotation, flipHorizontal, flipVertical);
        // Cropping moves the texture coordinates inward and keeps the quad full-screen. In the
        // example, distHorizontal = (1 − 1/1.778) / 2 = 0.21875, so that fraction is cut from the
        // left and from the right, and nothing is cut vertically.
        if (scaleType == ScaleType.CENTER_CROP) {
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            textureCords = new float[]{
                    flipCoordinate(textureCords[0], distHorizontal), flipCoordinate(textureCords[1], distVertical),
                    flipCoordinate(textureCords[2], distHorizontal), flipCoordinate(textureCords[3], distVertical),
                    flipCoordinate(textureCords[4], distHorizontal), flipCoordinate(textureCords[5], distVertical),
                    flipCoordinate(textureCords[6], distHorizontal), flipCoordinate(textureCords[7], distVertical),
            };
        } else {
            // Fitting inside keeps the texture whole and shrinks the quad instead. In the same
            // example, x stays at ±1 and y becomes ±1/1.778 = ±0.5625, giving a centred 1080×1080
            // square.
            cube = new float[]{
                    CUBE[0] / ratioHeight, CUBE[1] / ratioWidth,
                    CUBE[2] / ratioHeight, CUBE[3] / ratioWidth,
                    CUBE[4] / ratioHeight, CUBE[5] / ratioWidth,
                    CUBE[6] / ratioHeight, CUBE[7] / ratioWidth,
            };
        }
        ((Buffer) glCubeBuffer).clear();
        ((Buffer) glCubeBuffer.put(cube)).position(0);
        ((Buffer) glTextureBuffer).clear();
        ((Buffer) glTextureBuffer.put(textureCords)).position(0);
    }

    public void deleteImage() {
        // The GL delete is queued, because it must run on the GL thread during a later frame.
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{
                        textureId
                }, 0);
                textureId = -1;
            }
        });
    }

    /**
     * Queues the upload of the bitmap as the current texture. A null image is ignored, and the
     * recycle flag is forwarded to GlHelper.loadTexture. The current textureId is passed in as
     * well.
     */
    public void setImage(final Bitmap image, final boolean recycle) {
        if (image == null) {
            return;
        }

        runOnDraw(new Runnable() {

            @Override
            public void run() {
                Bitmap resizedBitmap = null;
                // Odd widths are padded by one transparent column before upload
                if (image.getWidth() % 2 == 1) {
                    resizedBitmap = Bitmap.createBitmap(image.getWidth() + 1, image.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas can = new Canvas(resizedBitmap);
                    can.drawARGB(0x00, 0x00, 0x00, 0x00);
                    can.drawBitmap(image, 0, 0, null);

                    addedPadding = 1;
                } else {
                    addedPadding = 0;
                }
                textureId = GlHelper.loadTexture(resizedBitmap != null ? resizedBitmap : image, textureId, recycle);
                if (resizedBitmap != null) {
                    // Only the temporary padded copy is recycled here. The caller's bitmap is left
                    // to the recycle flag.
                    resizedBitmap.recycle();
                }
                // The original, unpadded size is stored, so the scaling is based on the real image
                // dimensions.
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
                adjustImageScaling();
            }
        });
    }

    /**
     * Queues a filter swap on the GL thread. The previous filter is destroyed before the new one
     * is initialised.
     */
    public void setFilter(final GpuFilter filter) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                final GpuFilter oldFilter = GPUImageRenderer.this.filter;
                GPUImageRenderer.this.filter = filter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }

                // The filter is initialised before its program is made current, and is then told
                // the current view size.
                GPUImageRenderer.this.filter.init();
                GLES20.glUseProgram(GPUImageRenderer.this.filter.getProgram());
                GPUImageRenderer.this.filter.onOutputSizeChanged(viewWidth, viewHeight);
            }
        });
    }

    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        adjustImageScaling();
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    /**
     * Each frame clears the buffers, runs queued work (so a new texture or filter takes effect in
     * this frame), draws the filter, runs the end-of-frame queue and, if a SurfaceTexture is set,
     * updates its image.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                | GLES20.GL_DEPTH_BUFFER_BIT);
        runAll(runOnDraw);
        filter.onDraw(textureId, glCubeBuffer, glTextureBuffer);
        runAll(runOnDrawEnd);
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    /**
     * Records the new size, sets the viewport, passes the size to the filter, rebuilds the
     * coordinates and then wakes any waiters on syncObject.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        adjustImageScaling();
        synchronized (syncObject) {
            syncObject.notifyAll();
        }
    }

    /**
     * Sets the clear colour from the background fields (black by default), turns off depth testing
     * and initialises the filter on the new GL context.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
    }
}
