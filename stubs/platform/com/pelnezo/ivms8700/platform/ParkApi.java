/*
 * Answers the car search from three fixed cars, then from VisitorApi's visitors with a Registered
 * entry, matching plates case-insensitively after trimming; no live parking data is read.
 */
package com.pelnezo.ivms8700.platform;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Stand-in of the iVMS-8700 platform: parking lot car search by plate (registered cars and visitors' cars). */
final class ParkApi {

    /** licensePlate, owner, roomNumber, phoneNumber, carType (0 registered, 1 temporary) */
    static final List<Map<String, Object>> CARS = Arrays.asList(
            PlatformServer.map("licensePlate", "\u6d59A12345", "owner", "Li Lei", "roomNumber", "3-1-502", "phoneNumber", "13800000001", "carType", 0),
            PlatformServer.map("licensePlate", "\u6d59B67890", "owner", "Han Meimei", "roomNumber", "5-2-1101", "phoneNumber", "13800000002", "carType", 0),
            PlatformServer.map("licensePlate", "\u82cfE13579", "owner", "Chen Jie", "roomNumber", "", "phoneNumber", "", "carType", 1));

    private ParkApi() {
    }

    static void register(PlatformServer s) {
        VisitorApi visitors = VisitorApi.of(s);
        s.routeSession("/msp/searchCar", c -> {
            String plate = c.get("licensePlate", "").trim();
            for (Map<String, Object> car : CARS) {
                if (plate.equalsIgnoreCase((String) car.get("licensePlate"))) {
                    return PlatformServer.json(200, "ok", car);
                }
            }
            // a registered visitor's car is a temporary car
            for (Map<String, String> v : visitors.visitors) {
                if (v.get("Registered") != null && plate.equalsIgnoreCase(v.get("CarNumber"))) {
                    return PlatformServer.json(200, "ok", PlatformServer.map("licensePlate", v.get("CarNumber"),
                            "owner", v.get("VisitorName"), "roomNumber", v.get("MasterRoomNumber"),
                            "phoneNumber", v.get("PhoneNumber"), "carType", 1));
                }
            }
            return PlatformServer.json(200, "no car with this plate", null);
        });
    }
}
