/*
 * Declares static methods implemented in a native library. That library is loaded once, when the
 * class is first initialised, and every call passes its arrays and numbers straight to it.
 */
package com.LORVETRO.YOtm2.AppTools.AnalyzingAdapter;

/**
 * Self-defined Java interface to native modules of our algorithms
 */
public class NativeClass {
    static {
        // Runs before any native method can be called. If the library cannot be loaded,
        // initialising this class fails and none of its methods can be used.
        System.loadLibrary("AlgFunctions");
    }

    public native static String getEcryptKey();

    public native static double LinearFit(double[] inReference);

    public native static double GrayIntArrayToMat(int[] intArray, long mat_addr, int frame_size);

    public native static double CheckQCTerms(double[] QCTerms, double R_Color);

    public native static double[] calculateVelMSC(double valueR, double valueG);

    /**
     * The calculateVelMSC variants from here down share one signature, taking two doubles and
     * returning a double array, so callers can switch between them without changing their
     * arguments.
     */
    public native static double[] calculateVelMSCGlobal(double valueC, double valueR);

    public native static double[] calculateVelMSCGlobalCameraVersion2(double valueC, double valueR);

    public native static double[] calculateVelMSCLGG6(double valueC, double valueR);

    public native static double[] calculateVelMSCLGG5(double valueC, double valueR);

    public native static double[] calculateVelMSCG7(double valueC, double valueR);

    public native static double[] calculateVelMSCG8(double valueC, double valueR);

    public native static double[] calculateVelMSCG7Edge(double valueC, double valueR);

    public native static double[] calculateVelMSCG8Plus(double valueC, double valueR);

    public native static double[] calculateVelMSCHonor6x(double valueC, double valueR);

    public native static double[] calculateVelMSCRedmiNote4(double valueC, double valueR);

    public native static double[] calculateVelMSCMate9(double valueC, double valueR);

}
