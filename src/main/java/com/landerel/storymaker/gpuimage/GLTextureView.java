package com.landerel.storymaker.gpuimage;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * TextureView counterpart of GLSurfaceView. Nothing here shows such a view; the renderer only
 * implements its Renderer contract.
 */
public class GLTextureView {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }
}
