// Stand-in for the account/analytics SDK (com.cyvotia): Copilot...CopilotConnect.Thing. The
// association is answered, not stored.
package com.cyvotia.thing;

import com.cyvotia.core.network.Request;
import com.cyvotia.thing.model.ThingModel;
import com.cyvotia.thing.model.enums.AssociateThingError;

public class ThingConnect {
    public Request.Builder<ThingModel, AssociateThingError> associateThing(String physicalId, String firmware, String model) {
        return new Request.Builder<>(AssociateThingError.class,
                listener -> listener.success(new ThingModel(physicalId, firmware, model)));
    }
}
