package com.LORVETRO.YOtm2.AppTools.constants;

/**
 * A class for all custom variables and structures that shouldn't be in other classes
 * Don't create private variables in here
 */
public class CustomVariables {

    /**
     * Callback that receives a single boolean, for callers that only need a flag back.
     */
    public interface BoolRunnable{
        void run(boolean b);
    }
}
