/*
 * Renders one decoded video frame per drawFrame call, in a GL context that the caller keeps
 * current. The constructor only fills the vertex buffer and the position matrices in Java memory.
 * surfaceCreated must run next, on the GL thread: it compiles and links the shader pair, looks up
 * the attribute and uniform locations, and creates the external texture whose ID getTextureId
 * hands out. drawFrame depends on those handles, so surfaceCreated has to come first. GL failures
 * along the way are turned into RuntimeExceptions by checkGlError.
 */
package com.LORVETRO.YOtm2.AppTools.AnalyzingAdapter;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES20 renderer for CodecOutputSurface: draws the decoder's external (OES) texture over the
 * whole current EGL surface (the 640x480 pbuffer), using the SurfaceTexture's transform matrix.
 * Needs the EGL context to be current on the calling thread.
 */
public class STextureRender {
    private static final String TAG = "STextureRender";

    private static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Each vertex is 5 floats (X, Y, Z, U, V), so consecutive vertices sit 5 × 4 = 20 bytes apart
     * for both attribute pointers.
     */
    private static final int VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    /**
     * Counted in floats, not bytes, because it is used as a FloatBuffer position: position(3)
     * makes the UV pointer start 12 bytes into the buffer.
     */
    private static final int VERTICES_DATA_UV_OFFSET = 3;
    // X, Y, Z, U, V of a triangle strip covering the surface
    private static final float[] VERTICES_DATA = {
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
             1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f,  1.0f, 0.0f, 0.0f, 1.0f,
             1.0f,  1.0f, 0.0f, 1.0f, 1.0f,
    };

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final FloatBuffer mVertices;
    private final float[] mMVPMatrix = new float[16];
    private final float[] mInvertedMVPMatrix = new float[16];
    /**
     * Refilled from the SurfaceTexture on every drawFrame; the identity set in the constructor
     * stands only until then.
     */
    private final float[] mSTMatrix = new float[16];

    private int mProgram;
    /**
     * Stays -1 until surfaceCreated generates the texture, so getTextureId returns -1 before that
     * call.
     */
    private int mTextureID = -1;
    private int muMVPMatrixHandle;
    private int muSTMatrixHandle;
    private int maPositionHandle;
    private int maTextureHandle;

    /**
     * zoom enlarges the frame about its centre by zoom percent: 0 draws it as is, 50 at 1.5x.
     */
    public STextureRender(int zoom) {
        // Direct and in native byte order because glVertexAttribPointer with a client buffer has
        // GL read this memory itself rather than a Java array.
        mVertices = ByteBuffer.allocateDirect(VERTICES_DATA.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound after the bulk put, which leaves the position at the end (20 floats), so reads
        // start at the first vertex.
        mVertices.put(VERTICES_DATA).position(0);

        // Example: zoom 50 gives scale 1.5, so the quad's corners land at ±1.5 in clip space. Only
        // the middle 2/3 of the frame falls inside ±1, which crops 1/6 from each side. Z is scaled
        // by 1, so depth is untouched.
        float scale = 1.0f + zoom / 100.0f;
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.scaleM(mMVPMatrix, 0, scale, scale, 1.0f);
        // the inverted frame is the same frame mirrored top to bottom
        Matrix.scaleM(mInvertedMVPMatrix, 0, mMVPMatrix, 0, 1.0f, -1.0f, 1.0f);
        Matrix.setIdentityM(mSTMatrix, 0);
    }

    public int getTextureId() {
        return mTextureID;
    }

    /**
     * Draws the latest image latched by updateTexImage(). invert flips the picture vertically.
     */
    public void drawFrame(SurfaceTexture st, boolean invert) {
        checkGlError("onDrawFrame start");
        st.getTransformMatrix(mSTMatrix);

        // Clearing to opaque black first means any part of the surface the quad does not reach
        // shows black, not the previous frame.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(mProgram);
        checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unit 0 matches the sampler because sTexture is never set, and a sampler uniform starts
        // at 0.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);

        // The buffer's position marks where GL starts reading for the pointer. It must be reset to
        // 0 here because the UV pointer of the previous call left it at 3.
        mVertices.position(0);
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, mVertices);
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        mVertices.position(VERTICES_DATA_UV_OFFSET);
        GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE_BYTES, mVertices);
        GLES20.glEnableVertexAttribArray(maTextureHandle);
        checkGlError("glVertexAttribPointer");

        // Passed untransposed because android.opengl.Matrix builds column-major arrays, the layout
        // GL expects.
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, invert ? mInvertedMVPMatrix : mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

        // Four vertices drawn as a strip form two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        // Unbinding leaves no external texture bound on unit 0 once the frame is drawn.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /**
     * Builds the program and the OES texture the SurfaceTexture is created on.
     */
    public void surfaceCreated() {
        mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (mProgram == 0) {
            throw new RuntimeException("failed creating program");
        }
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
        checkGlError("glGetLocation");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureID = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
        checkGlError("glBindTexture mTextureID");

        // External OES textures have no mipmaps and accept only CLAMP_TO_EDGE wrapping, so linear
        // filters and edge clamping are the settings used.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
    }

    /**
     * Returns 0 and logs the compiler's message if the shader does not compile.
     */
    private int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means compilation failed. The shader object is deleted, so the caller only
        // has to test the returned value for 0.
        if (compiled[0] == 0) {
            FBLog.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Returns a linked program, or 0 when either shader fails to compile or linking fails;
     * surfaceCreated treats 0 as fatal.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            FBLog.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    /**
     * glGetError reports and clears one pending error flag per call, so one flag is checked here.
     * The log shows the code in decimal and the exception in hex: GL_INVALID_OPERATION reads 1282
     * in the log and 0x502 in the message.
     */
    public void checkGlError(String op) {
        int error;
        if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            FBLog.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
