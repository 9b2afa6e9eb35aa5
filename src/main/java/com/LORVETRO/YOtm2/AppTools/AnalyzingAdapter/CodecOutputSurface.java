/*
 * Takes video frames that arrive on an off-screen OpenGL ES 2 pbuffer through a SurfaceTexture,
 * reads their pixels back and scores them with OpenCV and native helpers. The constructor builds
 * the EGL display, context and pbuffer, makes them current and creates the texture and the output
 * Surface. Per frame, the producer writes into getSurface(), onFrameAvailable raises a shared
 * flag, awaitNewImage consumes it and latches the texture, drawImage hands it to the renderer, and
 * saveFrame reads and analyzes it. saveFrame follows a frameNumber schedule and publishes results
 * through public fields and flags. A static helper separately computes a percentage for an image
 * file on a worker thread.
 */
package com.LORVETRO.YOtm2.AppTools.AnalyzingAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.DBManager;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragUnableToTest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

// Off-screen EGL surface that receives decoded video frames and analyzes them.
public class CodecOutputSurface
        implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "CodecOutputSurface";
    /**
     * Compared against BlackValueROI in saveFrame; a value at or above it marks the run as unable
     * to test.
     */
    public final static int DARK_IMG_THRESHOLD = 50;

    STextureRender mTextureRender;
    SurfaceTexture mSurfaceTexture;
    Surface mSurface;
    SurfaceHolder msurfaceHolder1;
    int stageNumber = 0;
    /**
     * Position in the stage-1 schedule of saveFrame, counted from 0 and compared with
     * NumbersframesToSkip and FRAME_SIZE; it also gates the one-time allocation in
     * Crop_Processing_Area_Automatically_2mmLens_Ver2.
     */
    int frameNumber = 0;
    /**
     * Frames 0 to 99 only advance frameNumber; frame 100 becomes the reference frame.
     */
    int NumbersframesToSkip = 100;
    int StartIndexSCR = 0;
    /**
     * These public flags are only ever set here, never cleared, so a new instance is needed for a
     * new run.
     */
    public boolean IsGetResults = false;
    public boolean IsUnableToTest = false;
    double cropCenter_C = 0;
    double cropCenter_R = 0;

    public double OUTcropCenter_C = 0;
    public double OUTcropCenter_R = 0;

    public double YO_Score = 0.0;
    public double SCR = 0.0;
    public double MSC = -1.0;

    public double Velocity = 0.0;
    public double VSCR = 0.0;
    public double QCRSquare = 0.0;
    public double BlackValueROI =0.0;
    public double WhiteValueFull = 0.0;
    public double WhiteValueROI = 0.0;

    public double Slope = 0.0;
    public boolean IsQCOK = false;
    /**
     * Counts saveFrame calls of every stage, except calls that return early from the stage-1
     * checks.
     */
    int TotalFrameCounter;
    int iteration = 0;
    private String fileName;
    public boolean mOutofrange = false;
    public boolean MSCFinished = false;
    public boolean ResultsLowFinished = false;
    EGLDisplay mEGLDisplay = EGL10.EGL_NO_DISPLAY;
    EGLContext mEGLContext = EGL10.EGL_NO_CONTEXT;
    EGLSurface mEGLSurface = EGL10.EGL_NO_SURFACE;
    EGL10 mEgl;
    Canvas canvas;
    /**
     * Last frameNumber that saveFrame analyzes; results are produced at FRAME_SIZE - 2.
     */
    int FRAME_SIZE;
    int mWidth;
    int mHeight;
    int frameWidth;
    int frameHeight;
    int startX;
    int startY;
    int mScreenwidth1;
    int mScreenheight1;
    Activity parentActivity;
    GlobalVarClass GVC;
    ByteBuffer mPixelBuf; // used by saveFrame()
    Bitmap bmp;
    DecoderThread ResetDecoder;
    Object mFrameSyncObject = new Object()
            ; // guards mFrameAvailable
    /**
     * The constructor calls this directly with SUCCESS, so it runs once mWidth and mHeight are set
     * and allocates the three single-channel 8-bit mats at pbuffer size.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(parentActivity) {

        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    FBLog.v(TAG,"-> SetMatix");
                    mainMat = new Mat(new Size(mWidth,mHeight),CvType.CV_8UC1);
                    FBLog.v(TAG,"-> SetMatix1");
                    GrayImage1 =new Mat(new Size(mWidth,mHeight),CvType.CV_8UC1);
                    GrayImage2 =new Mat(new Size(mWidth,mHeight),CvType.CV_8UC1);
                    FBLog.v(TAG,"<- SetMatix");

                } break;
                default:
                {
                    super.onManagerConnected(status);
                } break;
            }
        }
    };
    /**
     * Starts true and is turned off on the first stage-1 call, because frameNumber then starts at
     * 0.
     */
    boolean SkipFrames = true;
    /**
     * Set by onFrameAvailable and cleared by awaitNewImage, always while holding mFrameSyncObject.
     */
    boolean mFrameAvailable;
    int[] mColorSwapBufCropped;
    int[] mColorSwapBuf;
    DBManager Maindb;
    /**
     * SumDiff2 gets one CalcSumDiff value per sampled frame; all three lists are cleared once
     * results are produced or the run fails.
     */
    ArrayList<Double>SumDiff1;
    ArrayList<Double>SumDiff2;
    ArrayList<Double>MeanDiff;
    Mat mainMat,DetSizes,currDetections,detMask;
    Mat GrayImage1, GrayImage2;

    Mat TempmGray1,TempmGray2,G2,max_G2,kernel;

    static {

        // Runs once per class load. System.loadLibrary is only reached when OpenCVLoader.initDebug
        // reports success.
        FBLog.i(TAG,"OpenCV library load");


        if (!OpenCVLoader.initDebug()) {
            FBLog.i(TAG,"OpenCV load not successfully");
        } else {
            System.loadLibrary("opencv_java4");
        }
    }
    int zoom;

    /**
     * Any exception thrown in this body, including the size check, is caught and only logged. A
     * failed construction therefore leaves an object whose later fields are still null.
     */
    public CodecOutputSurface(String Filepath,int width, int height,int FrameSize,int iterationMode,SurfaceHolder surfaceHolder1,int screenwidth1,int screenheight1,int zoom,Activity parentActivity, DBManager Maindb) {
        try {
            FBLog.addTagsToFile("CodecOutputSurface");
            FBLog.v(TAG,"-> CodecOutputSurface constructor");
            msurfaceHolder1 = surfaceHolder1;
            this.FRAME_SIZE=FrameSize;
            this.iteration=iterationMode;
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException();
            }

            mEgl = (EGL10) EGLContext.getEGL();

            mWidth = width;
            mHeight = height;
            frameWidth = width;
            frameHeight = height;
            startX = 0;
            startY = 0;

            mScreenwidth1 = screenwidth1;
            mScreenheight1 = screenheight1;
            this.parentActivity = parentActivity;
            GVC=(GlobalVarClass)parentActivity.getApplicationContext();
            this.Maindb=Maindb;
            // Keeps the last path segment and drops ".mp4", so "/data/run7.mp4" becomes "run7",
            // which names the analysis text file.
            String[] temp = Filepath.split("/");
            fileName = temp[temp.length - 1].replace(".mp4", "");
            // The mats are sized from mWidth and mHeight, so this call has to come after they are
            // assigned.
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
            SumDiff1=new ArrayList<Double>();
            SumDiff2=new ArrayList<Double>();
            MeanDiff=new ArrayList<Double>();
            // EGL has to exist and be current on this thread before setup() builds the renderer,
            // and zoom is assigned before setup() because setup passes it on.
            eglSetup();
            makeCurrent();
            this.zoom=zoom;
            setup();

            FBLog.v(TAG,"<- CodecOutputSurface constructor");


        }
        catch (Exception ex)
        {

            FBLog.v(TAG,"CodecOutputSurface constructor Exception -"+ex.getMessage());
        }
    }

    /**
     * Creates the renderer, wraps its texture id in a SurfaceTexture that reports frames back to
     * this object, and exposes that texture as the Surface returned by getSurface().
     */
    private void setup() {
        FBLog.v(TAG,"-> setup");

        mTextureRender = new STextureRender(this.zoom);
        mTextureRender.surfaceCreated();

        mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId());
        mSurfaceTexture.setOnFrameAvailableListener(this);

        mSurface = new Surface(mSurfaceTexture);


        // Four bytes per RGBA pixel, matching the glReadPixels call in saveFrame; 640x480 needs
        // 1,228,800 bytes.
        mPixelBuf = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
        mPixelBuf.order(ByteOrder.LITTLE_ENDIAN);
        // Only one of the two arrays is allocated, chosen by iterationMode; saveFrame reads into
        // mColorSwapBufCropped.
        if (iteration == 0) {
            mColorSwapBuf = new int[mWidth * mHeight];
        }
        else
        {
            mColorSwapBufCropped = new int[mWidth * mHeight];
        }
        FBLog.v(TAG,"<- setup");

    }
    /**
     * Builds the EGL state that the GL calls of this class run against: the default display, an
     * RGBA8888 ES2 config that can back a pbuffer, an ES2 context and an mWidth x mHeight pbuffer.
     * Each failed step throws a RuntimeException.
     */
    private void eglSetup() {
        FBLog.v(TAG,"-> egl setup");
        mEGLDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!mEgl.eglInitialize(mEGLDisplay, version)) {
            mEGLDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Eight bits per channel, so each pixel later reads back as exactly one int.
        int[] attribList = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE};
        // Only the first matching config is requested and used.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!mEgl.eglChooseConfig(mEGLDisplay, attribList, configs, configs.length,
                numConfigs)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        int[] attrib_list = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        mEGLContext = mEgl.eglCreateContext(mEGLDisplay, configs[0], EGL10.EGL_NO_CONTEXT,
                attrib_list);
        checkEglError("eglCreateContext");
        if (mEGLContext == null) {
            throw new RuntimeException("null context");
        }

        int[] surfaceAttribs = {
                EGL10.EGL_WIDTH, mWidth,
                EGL10.EGL_HEIGHT, mHeight,
                EGL14.EGL_NONE
        };
        // The pbuffer has the same size as mPixelBuf, so a full-size glReadPixels fits it exactly.
        mEGLSurface = mEgl.eglCreatePbufferSurface(mEGLDisplay, configs[0], surfaceAttribs);
        checkEglError("eglCreatePbufferSurface");
        if (mEGLSurface == null) {
            throw new RuntimeException("surface was null");
        }
        FBLog.v(TAG,"<- egl setup");
    }

    /**
     * Tears down the EGL objects and drops the renderer, Surface and SurfaceTexture references;
     * after this, methods that use them hit null fields.
     */
    public void release() {

        FBLog.v(TAG,"-> release");

        if (mEGLDisplay != EGL10.EGL_NO_DISPLAY) {
            mEgl.eglDestroySurface(mEGLDisplay, mEGLSurface);
            mEgl.eglDestroyContext(mEGLDisplay, mEGLContext);

            // Unbinding after the destroy calls lets EGL free the surface and context that were
            // still current.
            mEgl.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            mEgl.eglTerminate(mEGLDisplay);
        }
        // Resetting to the EGL sentinels makes a second release skip the EGL teardown.
        mEGLDisplay = EGL10.EGL_NO_DISPLAY;
        mEGLContext = EGL10.EGL_NO_CONTEXT;
        mEGLSurface = EGL10.EGL_NO_SURFACE;
        mSurface.release();
        // clear() resets position and limit but keeps the direct buffer's memory and contents.
        mPixelBuf.clear();

        mTextureRender=null;

        mSurface = null;
        mSurfaceTexture = null;

        mPixelBuf.clear();
        System.gc();
        FBLog.v(TAG,"<- release");

    }
    /**
     * EGL contexts are current per thread, so the GL work in awaitNewImage, drawImage and
     * saveFrame has to run on the thread that called this.
     */
    public void makeCurrent() {
        if (!mEgl.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }
    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Blocks until onFrameAvailable has flagged a frame, consumes the flag, then latches the frame
     * into the texture. It must run on the thread where the context is current.
     */
    public void awaitNewImage() {
        final int TIMEOUT_MS = 10000;

        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling the test if it doesn't arrive.
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        // TODO: if "spurious wakeup", continue while loop
                        FBLog.v(TAG,"awaitNewImage timeout ");
                        throw new RuntimeException("frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    FBLog.v(TAG,"error -"+ie.getMessage());
                    throw new RuntimeException(ie);
                }
            }
            // Clearing the flag inside the lock lets the next onFrameAvailable set it without
            // throwing.
            mFrameAvailable = false;
        }

        // Latch the data.
        mTextureRender.checkGlError("before updateTexImage");
        // Makes the newest queued frame the texture content read by drawImage and by glReadPixels
        // in saveFrame.
        mSurfaceTexture.updateTexImage();
    }

    public void drawImage(boolean invert) {
        mTextureRender.drawFrame(mSurfaceTexture, invert);
    }

    /**
     * Called by SurfaceTexture when a frame is queued, possibly on another thread. It raises the
     * flag and wakes awaitNewImage.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (mFrameSyncObject) {
            // A frame that arrives before awaitNewImage consumed the previous one raises an
            // exception instead of overwriting the flag.
            if (mFrameAvailable) {
                FBLog.v(TAG,"onFrameAvailable error ");
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }

    /**
     * Reads back the current pbuffer and advances the frameNumber schedule. With FRAME_SIZE 500,
     * frames 0 to 99 are skipped, frame 100 is the reference, frames 101, 102 and every multiple
     * of 5 up to 500 are diffed against it, frame 498 produces results, and any later call reports
     * unable to test.
     */
    public void saveFrame(int StageNumber,double cropC,double cropR) throws IOException {
            FBLog.d(TAG, "round number: " + StageNumber);
            FBLog.d(TAG, "frame number: " + frameNumber);
            // Only stage 1 does any work; other stages just count in TotalFrameCounter.
            if (StageNumber == 1) {
                // The early-return branch runs only if frameNumber was set negative beforehand.
                if (SkipFrames) {
                    if (frameNumber < 0) {
                        frameNumber++;
                        TotalFrameCounter++;
                        return;
                    }
                    else
                    {
                        SkipFrames=false;
                        frameNumber=0;
                    }
                }

                // No pixels are read during this warm-up.
                if (frameNumber < NumbersframesToSkip) {
                    frameNumber++;
                } else if (frameNumber <= FRAME_SIZE) {
                    try {

                        OUTcropCenter_C = cropC;
                        OUTcropCenter_R = cropR;

                        // The read window is centered on the crop point and clamped inside the
                        // pbuffer. Because the window is the full pbuffer size, startX and startY
                        // stay 0. GL reads from a bottom-left origin, so rows arrive bottom-up.
                        startX = Math.max(0, Math.min((int) cropC - mWidth / 2, 0));
                        startY = Math.max(0, Math.min((int) cropR - mHeight / 2, 0));
                        frameWidth = mWidth;
                        frameHeight = mHeight;

                        // The whole pbuffer is read at once; mPixelBuf receives width*height RGBA
                        // bytes.
                        GLES20.glReadPixels(startX, startY, frameWidth, frameHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixelBuf);
                        mPixelBuf.rewind();
                        // Little-endian order packs each pixel's R,G,B,A bytes into one int with R
                        // in the lowest byte, for example 0xAABBGGRR.
                        IntBuffer intBuffer=mPixelBuf.asIntBuffer();
                        int[] temp=mColorSwapBufCropped;
                        intBuffer.get(temp);

                        // GrayImage1 is handed to the native call here and is written nowhere else
                        // in this class, so every later CalcSumDiff compares against what this
                        // call leaves in it.
                        if(frameNumber == NumbersframesToSkip)
                        {
                            // The native result is divided by the pixel count and scaled by 100
                            // before the comparison with DARK_IMG_THRESHOLD.
                            BlackValueROI = NativeClass.GrayIntArrayToMat(temp,GrayImage1.getNativeObjAddr(),2) / (frameWidth * frameHeight) * 100.0;
                            FBLog.v(TAG,"BlackValueROI = " + BlackValueROI);
                            if(BlackValueROI >= DARK_IMG_THRESHOLD ){
                                FBLog.v(TAG,"Unable To Test - Black ROI Color Thresh");
                                IsQCOK=false;
                                IsUnableToTest=true;
                                GrayImage1.release();
                                // Returning here skips the frameNumber and TotalFrameCounter
                                // increments below.
                                return;
                            }
                            // The same frame is checked again with mode argument 1, and the run is
                            // rejected at 10.0 or above.
                            WhiteValueROI = NativeClass.GrayIntArrayToMat(temp,GrayImage1.getNativeObjAddr(),1) / (frameWidth * frameHeight) * 100.0;
                            FBLog.v(TAG,"WhiteValueROI = " + WhiteValueROI);
                            if(WhiteValueROI >= 10.0 ){
                                FBLog.v(TAG,"Unable To Test - White ROI Color Thresh");
                                IsQCOK=false;
                                IsUnableToTest=true;
                                GrayImage1.release();
                                return;
                            }
                        }

                        else if (frameNumber % 5 == 0 || frameNumber == NumbersframesToSkip + 1 || frameNumber == NumbersframesToSkip + 2) {
                            // Frame 100 is taken by the branch above, so sampling starts at 101
                            // and 102 and then follows the multiples of 5.
                            NativeClass.GrayIntArrayToMat(temp, GrayImage2.getNativeObjAddr(),0);
                            // Clones are passed because CalcSumDiff converts and overwrites its
                            // arguments in place.
                            SumDiff2.add(CalcSumDiff(GrayImage1.clone(), GrayImage2.clone()));
                        }
                        else if(frameNumber == FRAME_SIZE-2 ) {
                            // This branch runs only if FRAME_SIZE-2 is neither a multiple of 5 nor
                            // 101 or 102. With FRAME_SIZE 500 the samples are 101, 102 and 105 to
                            // 495 in steps of 5, exactly 81. Fewer leave trailing zeros, and more
                            // overflow into the catch.
                            double[] data = new double[81];
                            FBLog.v(TAG, "SumDiff2.size() =" + SumDiff2.size());
                            for (int i = 0; i < SumDiff2.size(); i++) {
                                data[i] = SumDiff2.get(i);
                            }

                            // The fit and the QC check each get their own copy of the 81 values.
                            Slope = NativeClass.LinearFit(data.clone());
                            FBLog.v(TAG, "before CheckQCTerms");
                            QCRSquare = NativeClass.CheckQCTerms(data.clone(), 0.85);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
                            Date date = new Date();
                            // One file per video name, overwritten on every run; sdf and date do
                            // not take part in the path.
                            String filePath = GVC.analyzesPath + "/" + this.fileName + ".txt";
                            writeArray(filePath, data);

                            FBLog.v(TAG, "QCRSquare = " + QCRSquare);
                            FBLog.v(TAG,"UnableToTestCounter = " + FragUnableToTest.getGlobalCurrentNumUnableToTest());
                            // Needs at least 20 samples. The compound += narrows each double to
                            // int, and the total feeds only the log line.
                            int SumOfSumDiff2 = 0;
                            for(int j = 0 ; j<20 ; j++){
                                SumOfSumDiff2+=SumDiff2.get(SumDiff2.size()-1 -j);

                            }
                            FBLog.v(TAG,"SumOfSumDiff2 = " + SumOfSumDiff2/20);

                            // Needs at least 10 samples for SCR and at least 2 for the index-1
                            // value.
                            calculateSCR_Vel();
                            IsQCOK = true;
                            // Blocks the calling thread, which is the GL thread, for 800 ms before
                            // the mats are released.
                            Thread.sleep(800);
                            GrayImage2.release();
                            GrayImage1.release();
                            SumDiff1.clear();
                            SumDiff2.clear();
                            MeanDiff.clear();
                            IsGetResults = true;

                        }

                    }
                    catch (Exception ex)
                    {
                        FBLog.v(TAG,"Error)"+ex.getMessage());
                    }
                    // Runs after a caught exception too, so the schedule keeps moving.
                    frameNumber++;
                }
                else
                {
                    // Past FRAME_SIZE, frameNumber stops growing, so every later stage-1 call
                    // lands here again and repeats the release and clear.
                    FBLog.v(TAG,"Unable To Test");
                    IsUnableToTest=true;
                    GrayImage2.release();
                    GrayImage1.release();
                    SumDiff1.clear();
                    SumDiff2.clear();
                    MeanDiff.clear();

                }
            }

        // Reached by every call that does not return early, whatever the stage.
        TotalFrameCounter++;
     }




    /**
     * Writes one value per line, each followed by a comma, for example "12.5,". FileWriter
     * replaces any existing file.
     */
    public static void writeArray(String filePath, double[] values) throws IOException {

        BufferedWriter writer = new BufferedWriter(
                new FileWriter(filePath));



        for(int i = 0; i < values.length; i++) {
            writer.write(values[i] + ",");
            writer.newLine();
        }
        writer.flush();
        writer.close();


    }

    /**
     * Coefficient of variation using the population standard deviation: for 2 and 4 the mean is 3
     * and the deviation 1, giving 33.3. An empty list gives NaN rather than an exception.
     */
    private double CalcCV(ArrayList<Double>Values)
    {
        FBLog.v(TAG,"-> CalcCV ");
        double Mean=0.0;
        try {

            double sum = 0.0;
            for (int i = 0; i < Values.size(); i++) {
                sum += Values.get(i);
            }
            Mean = sum / Values.size();

            double StandardDeviation = 0.0;
            for (int i = 0; i < Values.size(); i++) {
                StandardDeviation += (Values.get(i) - Mean) * (Values.get(i) - Mean);
            }
            StandardDeviation = Math.sqrt(StandardDeviation / Values.size());
            FBLog.v(TAG,"<- CalcCV ");
            //CV(%)=((standard deviation)÷(mean))×100
            return StandardDeviation / Mean * 100;
        }
        catch (Exception ex)
        {
            FBLog.v(TAG,"ex- "+ex.getMessage());
        }
        return 0.0;

    }
    /**
     * Arithmetic mean; an empty list gives 0.0/0, which is NaN.
     */
    private double CalcMean(List<Double> Values)
    {
        FBLog.v(TAG,"-> CalcMean ");
        double sum = 0.0;
        for (int i = 0; i < Values.size(); i++) {
            sum += Values.get(i);
        }
        double Mean = 0.0;
        Mean = sum / Values.size();
        FBLog.v(TAG,"<- CalcMean ");
        return Mean;
    }
    /**
     * Wraps the int pixels in an ARGB bitmap of the read size, scales it and posts it to the
     * surface holder passed to the constructor.
     */
    private void DrawToSurface(int[]mColorSwapBuf)
    {
        bmp = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        bmp.setPixels(mColorSwapBuf, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        // The target width is mScreenheight1 and the height is mScreenwidth1 - 100.
        bmp = Bitmap.createScaledBitmap(bmp, mScreenheight1, mScreenwidth1 - 100, true);
        canvas = msurfaceHolder1.lockCanvas();
        if (canvas !=null)
            canvas.drawBitmap(bmp, 0, 0,null);
        msurfaceHolder1.unlockCanvasAndPost(canvas);
    }

    /**
     * Turns the collected differences into the published scores: SCR is the mean of the last 10
     * samples, and a native routine chosen by the camera's USB id returns the four values copied
     * below.
     */
    private void calculateSCR_Vel()
    {
        SCR=CalcMean(SumDiff2.subList(SumDiff2.size()-10,SumDiff2.size()));
        FBLog.v(TAG,"Before Native MSC");
        double[] Values;
        String CameraDeviceId = GVC.getDeviceId_2();
        GlobalVarClass.UsbDeviceId usbDeviceId = GVC.getDeviceId(CameraDeviceId);

        FBLog.i(TAG, "usbDeviceId: " + usbDeviceId.name());

        // Unknown ids take the same call as ONE.
        switch(usbDeviceId) {
            case ONE:
                // Index 1 is the sample taken at frame 102, since index 0 is frame 101.
                Values = NativeClass.calculateVelMSCGlobal(SCR, SumDiff2.get(1));
                break;
            case TWO:
                Values = NativeClass.calculateVelMSCGlobalCameraVersion2(SCR, SumDiff2.get(1));
                break;
            default:
                Values = NativeClass.calculateVelMSCGlobal(SCR, SumDiff2.get(1));
                break;
        }

        FBLog.v(TAG,"Right After Native MSC");
        // The native result must hold at least four values, in the order Velocity, VSCR, MSC,
        // YO_Score.
        Velocity=Values[0];
        FBLog.v(TAG,"Get Velocity -"+Velocity);
        VSCR=Values[1];
        FBLog.v(TAG,"Get VSCR - "+VSCR);
        MSC=Values[2];
        FBLog.v(TAG,"Get MSC - "+MSC);
        YO_Score=Values[3];
        FBLog.v(TAG,"Get YO_Score - "+YO_Score);
        // YO_Score is not part of this check.
        if( (Velocity == 0) || (VSCR ==0) || (MSC == 0) || Double.isNaN(Velocity)|| Double.isNaN(VSCR)|| Double.isNaN(MSC))
        {
            FBLog.v(TAG,"Low result");
            ResultsLowFinished=true;
        }
        // Set whether or not the results were flagged low.
        MSCFinished=true;
        FBLog.v(TAG,"MSC Finished is true");
        FBLog.v(TAG,"MSC = " + MSC);
    }
    /**
     * Median of the list, which is sorted in place and so reordered for the caller: [3,1,2,4]
     * gives (2+3)/2 = 2.5. An empty list throws on get(-1).
     */
    private double CalcMHWScore(ArrayList<Double> MeanDiff){
    double mhw = 0.0;
    int size = MeanDiff.size();
    Collections.sort(MeanDiff);
    if (size % 2 == 0) {
        int idx = size/2;
        mhw = (MeanDiff.get(idx-1) +MeanDiff.get(idx))/2;
    } else {
        int m =size / 2;
        mhw = MeanDiff.get(m);
    }
    return mhw;
}
    /**
     * Scores how much two frames differ. Each pixel p becomes p^1.5 / 15.96871942, the absolute
     * differences are taken, those not above 10 are zeroed, and the rest are summed.
     */
    private double CalcSumDiff(Mat original,Mat blur) {
        int channel = 0;
        Mat Gray1_mat = new Mat(new Size(mWidth,mHeight),CvType.CV_32SC1);

        // Both arguments are converted and overwritten in place, which is why callers pass clones.
        original.convertTo(original, CvType.CV_32FC1);
        blur.convertTo(blur, CvType.CV_32FC1);
        // Example: 100 and 120 become 1000 and about 1314.5, then about 62.62 and 82.32, a
        // difference of 19.7 that survives the threshold. 100 and 101 differ by only about 0.94
        // and are dropped.
        Core.pow(original, 1.5, original);
        Core.pow(blur, 1.5, blur);
        Core.divide(original, Scalar.all(15.96871942),original);
        Core.divide(blur, Scalar.all(15.96871942), blur);
        Core.absdiff(original, blur, Gray1_mat);
        double threshold = 10.0;
        final double maxBinaryValue = 0;
        // In OpenCV, type 3 is THRESH_TOZERO: values above the threshold are kept and the rest set
        // to 0, so maxBinaryValue is not used.
        int thresholdType = 3;
        Imgproc.threshold(Gray1_mat, Gray1_mat, threshold, maxBinaryValue, thresholdType);
        // The mats have one channel, so channel 0 holds the whole sum.
        Scalar C1 = Core.sumElems(Gray1_mat);
        double SumRGB = C1.val[channel];

        return SumRGB;
    }
    /**
     * Throws with the pending EGL error code in hex if the last EGL call failed.
     */
    private void checkEglError(String msg) {
        int error;
        if ((error = mEgl.eglGetError()) != EGL10.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Accumulates a per-pixel maximum of gradient magnitude across calls. It needs a first call
     * with frameNumber 0 to allocate its working mats, and every Gray passed must keep the same
     * size.
     */
    public void Crop_Processing_Area_Automatically_2mmLens_Ver2(Mat Gray){
        FBLog.v(TAG, "-> Crop_Processing_Area_Automatically_2mmLens_Ver2 ");
        // Later calls reuse these mats, so max_G2 keeps its running maximum.
        if (frameNumber == 0){
            max_G2   = new Mat(new Size(Gray.width(),Gray.height()),CvType.CV_32FC1, Scalar.all(0));
            TempmGray1    = new Mat(new Size(Gray.width(),Gray.height()),1);
            TempmGray2    = new Mat(new Size(Gray.width(),Gray.height()),1);
            kernel       = new Mat(new Size(2,1),1);
            G2          = new Mat(Gray.size(), CvType.CV_32FC1);
        }

        // A 1x2 kernel [-1, 1]. With anchor (0,0) it gives I(x+1) - I(x), and its transpose gives
        // the vertical difference.
        kernel.put(0,0,-1);
        kernel.put(0,1,1);

        Point offset = new Point(0,0);
        // Replicated borders make the last column and row difference against themselves, giving 0.
        Imgproc.filter2D(Gray, TempmGray1, CvType.CV_32FC1, kernel, offset, 0, Core.BORDER_REPLICATE);
        Core.pow(TempmGray1,2,TempmGray1);
        Imgproc.filter2D(Gray, TempmGray2, CvType.CV_32FC1, kernel.t(), offset, 0, Core.BORDER_REPLICATE);
        Core.pow(TempmGray2,2,TempmGray2);
        Core.add(TempmGray1,TempmGray2,TempmGray1);
        // Example: a pixel of 10 with a right neighbor of 13 and a lower neighbor of 14 gets dx 3,
        // dy 4 and magnitude 5.
        Core.sqrt(TempmGray1,G2);

        // Per-element maximum of this frame's gradients and the running maximum.
        Core.max(G2,max_G2,max_G2);
        FBLog.v(TAG, "<- Crop_Processing_Area_Automatically_2mmLens_Ver2 ");
    }

    /**
     * Callback for testImgBlackCount. Exactly one method is meant to be called per run.
     */
    public static interface ImgBlackCountListener {
        void onFinished(double percentageOfBlack);
        void onFail(Exception e);
    }
    /**
     * Runs on a new thread, and the listener is called on that thread, not the UI thread. Images
     * larger than 640x480 in either dimension are cut to their top-left region of at most 640x480.
     */
    public static void testImgBlackCount(final String imgPath, final ImgBlackCountListener onFinishListener) {
        FBLog.dF(TAG, "->testImgBlackCount: " + imgPath);
        // All work, including OpenCV loading and bitmap decoding, happens on this new thread.
        new Thread(new Runnable() {
            private Mat mat;

            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();

                    // Checked again here because the static initializer only logs a failed load.
                    if (!OpenCVLoader.initDebug()) {
                        FBLog.eF(TAG, "testImgBlackCount: OpenCVLoader could not load");
                        onFinishListener.onFail(new Exception("OpenCVLoader loading fail"));
                        return;
                    }
                    File myfile = new File(imgPath);
                    Uri uri = Uri.fromFile(myfile);
                    // Decodes the file through the main activity's content resolver, so that
                    // activity must be available.
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(GlobalVarClass.getInstance().getMainActivity().getContentResolver(),uri);

                    mat = new Mat();
                    Utils.bitmapToMat(originalBitmap, mat);

                    Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2GRAY);
                    Size maxFrameSize = new Size(640, 480);
                    // The Rect submat is a view on the top-left region of the gray image.
                    if (mat.size().height > maxFrameSize.height || mat.size().width > maxFrameSize.width) {
                        mat = new Mat(mat,new Rect(0,0,(int)Math.min(mat.size().width, maxFrameSize.width),(int)Math.min(mat.size().height, maxFrameSize.height)));
                    }

                    FBLog.dF(TAG, "testImgBlackCount: analyzing sample size: " + mat.size());

                    int[] imgPixels = new int[(int) mat.size().area()];
                    int arrIndex = 0;
                    // Copies pixels row by row into a flat array.
                    for (int i = 0; i < mat.rows(); i++) {
                        for (int j = 0; j < mat.cols(); j++) {

                            // The byte cast keeps the low 8 bits as a signed value, so a gray
                            // value of 200 is stored as -56.
                            imgPixels[arrIndex] = (byte) mat.get(i, j)[0];
                            arrIndex++;
                        }
                    }
                    double blackPixels = NativeClass.GrayIntArrayToMat(imgPixels, mat.getNativeObjAddr(), 2);
                    // Both operands are double, so 30720 counted pixels over a 640x480 area gives
                    // 10.0.
                    double percentageOfBlack = blackPixels / mat.size().area() * 100;
                    long finish = System.currentTimeMillis();
                    long timeElapsed = finish - start;
                    FBLog.iF(TAG, "testImgBlackCount: percentageOfBlack: " + String.format("%.2f", percentageOfBlack) + "% | Total process time: " + timeElapsed + " ms");

                    // Release failures are ignored so they cannot stop the success callback.
                    try {
                        mat.release();
                    } catch (Exception e) {}

                    // An exception thrown by onFinished is caught below, so the listener then also
                    // receives onFail.
                    onFinishListener.onFinished(percentageOfBlack);

                } catch (Exception e) {
                    FBLog.eF(TAG, "testImgBlackCount error: " + e.getMessage());
                    // mat is still null if the failure came before it was created. The resulting
                    // exception lands in this empty catch, so onFail is still called.
                    try {
                        mat.release();
                    } catch (Exception ignored) {}
                    onFinishListener.onFail(e);
                }
            }
        }).start();
    }
}
