/*
 * Maps printer capability constants to and from the snake_case strings used in JSON. Jackson calls
 * forValue when reading and toValue when writing. Both go through one static map, filled once when
 * the enum class loads.
 */
package com.briverel.gcprint.model.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum PrinterCapability {
    CanSupplyProgress,
    CanCancel,
    CanEstimate,
    CanViewLoadedMaterials,
    CanViewQueue,
    CanReorderQueuedJobs,
    CanDeleteQueuedJobs,
    CanPrint,
    CanDisplayCameraImage;

    /**
     * Holds exactly one key for each of the nine constants, so the initial capacity matches the
     * entries.
     */
    private static Map<String, PrinterCapability> jsonMap = new HashMap<>(9);

    static {

        jsonMap.put("can_supply_progress", PrinterCapability.CanSupplyProgress);
        jsonMap.put("can_cancel", PrinterCapability.CanCancel);
        jsonMap.put("can_estimate", PrinterCapability.CanEstimate);
        jsonMap.put("can_view_loaded_materials", PrinterCapability.CanViewLoadedMaterials);
        jsonMap.put("can_view_queue", PrinterCapability.CanViewQueue);
        jsonMap.put("can_reorder_queued_jobs", PrinterCapability.CanReorderQueuedJobs);
        jsonMap.put("can_delete_queued_jobs", PrinterCapability.CanDeleteQueuedJobs);
        jsonMap.put("can_print", PrinterCapability.CanPrint);
        jsonMap.put("can_display_camera_image", PrinterCapability.CanDisplayCameraImage);
    }

    /**
     * An unknown or differently spelled string gives null, not an exception; "can_print" gives
     * CanPrint.
     */
    @JsonCreator
    public static PrinterCapability forValue(String value) {
        return jsonMap.get(value);
    }

    @JsonValue
    public String toValue() {
        // Reverse lookup by a linear scan over the nine entries. The null below is reached only
        // for a constant that has no map entry.
        for (Map.Entry<String, PrinterCapability> entry : jsonMap.entrySet()) {
            if (entry.getValue() == this)
                return entry.getKey();
        }

        return null;
    }
}
