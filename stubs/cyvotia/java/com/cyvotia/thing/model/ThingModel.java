// Stand-in for the account/analytics SDK (com.cyvotia): the app only passes it on.
package com.cyvotia.thing.model;

public class ThingModel {
    private final String mPhysicalId;
    private final String mFirmware;
    private final String mModel;

    public ThingModel(String physicalId, String firmware, String model) {
        mPhysicalId = physicalId;
        mFirmware = firmware;
        mModel = model;
    }
}
