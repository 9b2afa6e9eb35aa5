/*
 * Plays the H.264 video track of a file on a background thread and hands decoded frames to a
 * CodecOutputSurface, which captures them. run() opens the file with MediaExtractor and builds an
 * output surface for each track it checks. It picks the first "video/avc" track and sets up a
 * MediaCodec decoder that renders into that surface. The decode loop feeds samples in, paces
 * output by presentation time, and has the surface await, draw and save frames until its limits or
 * flags stop it. The shared active flag, cleared by cancelDecoder(), and the thread's interrupt
 * status end the loop.
 */
package com.LORVETRO.YOtm2.AppTools.AnalyzingAdapter;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.DBManager;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DecoderThread extends Thread {

    private static final String TAG = "DecoderThread";

    MediaCodec decoder;
    MediaExtractor extractor;
    /**
     * Stays 0 until the first saved frame triggers a reset, then becomes 1; each new
     * CodecOutputSurface receives it in its constructor.
     */
    public int iteration = 0;
    public CodecOutputSurface outputSurface = null;

    /**
     * Copied from the output surface when the first round of saved frames completes, just before
     * the decoder restarts.
     */
    double cropCenter_C = 0;
    double cropCenter_R = 0;

    /**
     * Passed to every CodecOutputSurface this thread creates.
     */
    int saveWidth = 640;
    int saveHeight = 480;

    /**
     * Never changed in this class, so the reset check below fires when counter reaches 1.
     */
    int START_FRAME = 0;
    int CURRENT_FRAME = 0;
    /**
     * Counts frames handed to saveFrame; ResetDecoder does not clear it, so it keeps counting
     * across rounds and is checked against the surface's FRAME_SIZE.
     */
    public int counter = 0;
    /**
     * Passed to saveFrame and incremented once per reset.
     */
    int roundNumber = 0;
    /**
     * Counts every real output buffer; it appears only in the frame log.
     */
    private int sparsecounter = 0;

    /**
     * Cleared by cancelDecoder() and set again at the start of run(); the decode loop returns as
     * soon as it reads false.
     */
    public boolean active = true;

    SurfaceHolder msurfaceHolder;
    Surface mSurface;
    String mFilePath;
    int mframesize;
    Activity parentActivity;
    int mScreenheight;
    int mScreenwidth;
    DBManager Maindb;
    private int zoom;


    /**
     * Only stores its arguments; decoding begins when start() runs run() on the new thread.
     */
    public DecoderThread(Surface surface,
                         String FilePath,
                         int frame_size,
                         SurfaceHolder surfaceHolder,
                         int Screenwidth, int Screenheight, int _zoom, Activity paActivity, DBManager maindb) {
        FBLog.addTagsToFile(TAG);
        FBLog.v(TAG,"-> DecoderThread constructor");
        msurfaceHolder = surfaceHolder;
        mSurface = surface;
        mFilePath = FilePath;
        mframesize = frame_size;
        FBLog.d(TAG, String.format("got output path %s" , FilePath));

        iteration = 0;
        parentActivity = paActivity;
        mScreenheight = Screenheight;
        mScreenwidth = Screenwidth;
        Maindb = maindb;
        zoom = _zoom;
        FBLog.v(TAG,"<- DecoderThread constructor");
    }


    @Override
    public void run() {
        FBLog.v(TAG, "-> Run");
        active = true;
        extractor = null;
        extractor = new MediaExtractor();
        try {

            // If the file cannot be opened, cancelDecoder() releases whatever exists and the
            // thread ends without decoding.
            FileInputStream fis = new FileInputStream(mFilePath);
            FileDescriptor fd = fis.getFD();
            extractor.setDataSource(fd);
            fis.close();
        } catch (IOException e) {
            FBLog.printStackTrace(TAG, e);
            cancelDecoder();
            return;
        }

        // Stays 0 when no track reports "video/avc", so track 0's format is passed to the decoder
        // below.
        int trackIndex = 0;
        FBLog.v(TAG, "-> For loop track index; Track count = " + extractor.getTrackCount());
        for (int ti = 0; ti < extractor.getTrackCount(); ti++) {
            if(!active)
                return;
            FBLog.v(TAG, "0");
            MediaFormat format = extractor.getTrackFormat(ti);
            FBLog.v(TAG, "1");

            // Releases the surface made for the previous track before making the next one, so the
            // thread holds only one surface.
            if (ti > 0) {
                try {
                    outputSurface.release();
                }
                catch(Exception ignored ){}
            }
            outputSurface = new CodecOutputSurface(mFilePath, saveWidth, saveHeight,
                    mframesize, iteration, msurfaceHolder, mScreenwidth, mScreenheight,
                    zoom, parentActivity, Maindb);

            FBLog.v(TAG, "2");
            // whether to be decoded audio or video
            String mime = format.getString(MediaFormat.KEY_MIME);
            FBLog.v(TAG, "3");
            if (mime == null)
                continue;
            FBLog.v(TAG, "4");

            // Breaks at the first AVC track, so later tracks are never checked and outputSurface
            // belongs to the chosen track.
            if (mime.equals("video/avc")) {
                FBLog.v(TAG, "5");
                trackIndex = ti;
                extractor.selectTrack(ti);
                FBLog.v(TAG, "6");
                FBLog.v(TAG, "7");
                break;
            }
        }
        FBLog.v(TAG, "<- For loop track index");

        try {
            FBLog.e(TAG, "decoder Step 8");
            extractor.getTrackFormat(trackIndex);
            FBLog.e(TAG, "decoder Step 9");

            decoder = MediaCodec.createDecoderByType("video/avc");
            FBLog.e(TAG, "decoder Step 10");

            // Decoded frames go straight to outputSurface's Surface instead of being copied out of
            // output buffers; any failure here marks the surface unusable and stops the thread.
            decoder.configure(extractor.getTrackFormat(trackIndex), outputSurface.getSurface(), null, 0);
            FBLog.e(TAG, "decoder Step 11");

            decoder.start();
            FBLog.e(TAG, "decoder Step 12");
        } catch (Exception e) {
            FBLog.printStackTrace(TAG, e);
            if (outputSurface != null)
                outputSurface.IsUnableToTest = true;
            cancelDecoder();
            return;
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean sawInputEOS = false;
        long start = System.currentTimeMillis();
        // These are the older buffer arrays, indexed by the numbers the dequeue calls return. The
        // output array is fetched again on INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] decoderOutBuffers = decoder.getOutputBuffers();
        FBLog.d(TAG, String.format("Got ibuffers %d and o buffers %d", decoderInputBuffers.length, decoderOutBuffers.length));
            // Thread.interrupted() and interrupted() both clear the interrupt flag, so each check
            // consumes it. The checks inside the loop return whenever active is false.
            while (!Thread.interrupted() || !active) {
                try {
                    if(interrupted() && active || !active)
                        return;
                    int inIndex;
                    int outIndex;
                    // Once the end-of-stream marker has been queued, no more input is fed, but the
                    // loop keeps draining output until the decoder echoes that flag.
                    if (!sawInputEOS) {
                        // try to dequeue an input buffer from the decoder,
                        // waiting up to 10 ms
                        inIndex = decoder.dequeueInputBuffer(10000);
                        FBLog._v(TAG, String.format("Start | inIndex = %d", inIndex));
                        if (inIndex >= 0) {
                            ByteBuffer buffer = decoderInputBuffers[inIndex];
                            // it returns the size of the sample, it return -1 if no data is available.
                            int sampleSize = extractor.readSampleData(buffer, 0);
                            // A negative size means the extractor has no samples left, so an empty
                            // buffer carrying only the EOS flag is queued.
                            if (sampleSize < 0) { // we have reached the end of the stream, we can no longer extract data
                                FBLog.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                                // queue an input on the decoder with EOS
                                decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                sawInputEOS = true;
                                FBLog.v(TAG,"End1");
                            } else { // get the presentation time
                                FBLog._d(TAG, "InputBuffer " + "ADVANCING");
                                // queue the sample on the decoder and advance the extractor to the next one
                                decoder.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                                extractor.advance();
                                FBLog._v(TAG,"End2");
                            }
                        }
                    }
                    if(interrupted() && active || !active)
                        return;
                    // try to dequeue an output buffer from the decoder,
                    // waiting up to 10 ms
                    outIndex = decoder.dequeueOutputBuffer(info, 10000);
                    // Throttles the loop by 50 ms per pass. If the thread is interrupted during
                    // the sleep, the InterruptedException lands in the outer catch, which tears
                    // everything down.
                    sleep(50);
                    if(interrupted() && active || !active)
                        return;

                    FBLog.v(TAG, "outIndex = " + outIndex);
                    switch (outIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            FBLog.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                            decoderOutBuffers = decoder.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            FBLog.d(TAG, "New format " + decoder.getOutputFormat());
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            FBLog.d(TAG, "dequeueOutputBuffer timed out!");
                            break;
                        default:
                            // The buffer's contents are never read, because the pixels reach the
                            // output surface when the buffer is released with render set to true.
                            ByteBuffer buffer = decoderOutBuffers[outIndex];
                            FBLog._v(TAG, "We can't use this buffer but render it due to the API limit, " + buffer);

                            sparsecounter++;
                            // Holds each frame until its timestamp is due. For example, a frame at
                            // 2,000,000 µs is due at 2000 ms; if 1500 ms have passed since start,
                            // it sleeps in 10 ms steps for about 500 ms.
                            while (info.presentationTimeUs / 1000 > System.currentTimeMillis() - start) {
                                try {
                                    sleep(10);
                                    if(active && !interrupted())
                                        continue;
                                    else
                                        return;
                                } catch (InterruptedException e) {
                                    FBLog.v(TAG, "error -" + e.getMessage());
                                    if(interrupted() || !active)
                                        return;
                                    else
                                        break;
                                }
                            }
                                // Rendering must happen before awaitNewImage(), which waits for
                                // this frame to arrive on the output surface.
                                decoder.releaseOutputBuffer(outIndex, true);
                                CURRENT_FRAME++;
                                FBLog.d(TAG, String.format("sparsecounter = %d | START_FRAME = %d | CURRENT_FRAME = %d", sparsecounter, START_FRAME, CURRENT_FRAME));
                                if(CURRENT_FRAME >= START_FRAME && (interrupted() || !active))
                                    return;

                                    try {
                                        // Saves frames only while counter is at most FRAME_SIZE +
                                        // 1 and the surface reports neither finished results nor a
                                        // failure. Otherwise the else branch stops the thread.
                                        if (counter <= (outputSurface.FRAME_SIZE + 1) && !outputSurface.IsGetResults && !outputSurface.IsUnableToTest) {
                                            FBLog.d(TAG, "save frame");
                                            // Surface decoder output to renderScript for rgb conversion
                                            outputSurface.awaitNewImage();
                                            // Render output from renderScript intrinsic to the VideoView surface
                                            outputSurface.drawImage(false);
                                            // Save frame to file for each frame that is needed
                                            outputSurface.saveFrame(roundNumber, 320d, 240d);
                                            counter++;
                                            if(outputSurface.IsUnableToTest){
                                                FBLog.d(TAG, "IsUnableToTest From Decoder decoder");
                                                interrupt();
                                                cancelDecoder();
                                                return;
                                            }
                                            // With START_FRAME at 0, this runs after the first
                                            // saved frame. ResetDecoder() then re-runs run() on
                                            // this same thread, reopening the file from the start
                                            // with a new surface, a new decoder, iteration 1 and
                                            // the next roundNumber.
                                            if (counter == START_FRAME + 1) {
                                                iteration = 1;
                                                cropCenter_C = outputSurface.cropCenter_C;
                                                cropCenter_R = outputSurface.cropCenter_R;
                                                roundNumber++;
                                                CURRENT_FRAME = 0;
                                                if(interrupted() || !active)
                                                    return;

                                                ResetDecoder();
                                            }
                                        } else {
                                            // Reached when the frame limit is passed or the
                                            // surface has results or has failed, so decoding is
                                            // cancelled.
                                            FBLog.v(TAG, "dismiss decoder");
                                            interrupt();
                                            cancelDecoder();
                                            return;
                                        }
                                    } catch (IOException e) {
                                        FBLog.v(TAG, "error -" + e.getMessage());
                                        if(interrupted() || !active)
                                            return;
                                    }
                            break;
                    }

                    // The output EOS flag ends the loop normally, and the cleanup after the loop
                    // then releases the resources.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        FBLog.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                        break;
                    }
                } catch (Exception e) {
                    // Any other failure marks the surface unusable and releases the surface, codec
                    // and extractor. Each release is guarded so one failure does not skip the
                    // rest.
                    FBLog.v(TAG, "run Error2 = " + e.getMessage());
                if(outputSurface != null) {
                    try {
                        if (interrupted() || !active)
                            return;
                        outputSurface.IsUnableToTest = true;
                        outputSurface.release();
                        decoder.stop();
                        decoder.release();
                        extractor.release();
                    } catch (Exception ignored) {
                    }
                    outputSurface = null;
                    break;
                }
                    return;
                }
            }
        FBLog.v(TAG, "exit 1");
        // When the thread was stopped, it returns without the releases below; cancelDecoder()
        // performs them on its stop paths.
        if(interrupted() || !active)
            return;

        if(outputSurface != null){
            try {
                outputSurface.release();
            }
            catch(Exception ignored){}
        }

        outputSurface = null;
        if(decoder != null){
            try {
                decoder.release();
            }
            catch(Exception ignored){}
        }

        if(extractor != null){
            try {
                extractor.release();
            }
            catch(Exception ignored){}
        }
    }

    /**
     * Runs synchronously on the calling thread. cancelDecoder() clears active, and run() sets it
     * again before decoding from the start of the file.
     */
    public void ResetDecoder(){
        cancelDecoder();
        run();
    }

    /**
     * Each release sits in its own try, so a field that is still null or already released does not
     * stop the remaining releases.
     */
    public void cancelDecoder(){
        active = false;
        try {
            decoder.stop();
        }
        catch(Exception ignored ){}
        try {
            decoder.release();
        }
        catch(Exception ignored ){}
        try {
            extractor.release();
        }
        catch(Exception ignored ){}
        try {
            outputSurface.release();
        }
        catch(Exception ignored ){}
    }
}
