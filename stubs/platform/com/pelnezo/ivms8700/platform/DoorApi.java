package com.pelnezo.ivms8700.platform;

import java.util.List;

import static com.pelnezo.ivms8700.platform.PlatformServer.page;
import static com.pelnezo.ivms8700.platform.PlatformServer.tags;
import static com.pelnezo.ivms8700.platform.PlatformServer.xml;

/**
 * Stand-in of the iVMS-8700 platform: doors. The old interface's door list (getDoor, paged), door details and
 * door control; a control changes the door's state (kept in server.states by the door's syscode), which the lists,
 * the details and the new interface's door tree (VideoApi, sysType 2) show.
 */
final class DoorApi {

    /** controlFlag -> new state: 0 always open (3), 1 close (2), 2 open (1), 3 always closed (4). */
    private static final int[] STATE_OF_FLAG = {3, 2, 1, 4};
    /** controlFlag -> the right it needs in userCapability: 3 always open, 2 close, 1 open, 4 always closed. */
    private static final String[] RIGHT_OF_FLAG = {"3", "2", "1", "4"};

    private DoorApi() {
    }

    static void register(PlatformServer s) {
        s.routeSession("/msp/getDoor", c -> {
            int region = c.getInt("curRegionID", -1);
            List<Data.Door> doors = Data.where(Data.DOORS, d -> d.region == region);
            StringBuilder b = new StringBuilder();
            for (Data.Door d : page(doors, c.getInt("curPage", 1), c.getInt("numPerPage", 20))) {
                b.append("<Door>").append(tags("ID", d.id, "Name", d.name, "Type", 0, "IsOnline", d.online ? 1 : 0,
                        "UserCapability", d.userCapability, "CollectedFlag", 0, "GroupID", 1, "CascadeFlag", 0,
                        "DoorPosition", d.position, "State", state(s, d), "SysCode", d.syscode)).append("</Door>");
            }
            return xml(200, "ok", tags("DoorNum", doors.size()) + "<DoorList>" + b + "</DoorList>");
        });
        s.routeSession("/msp/getDoorInfo", c -> {
            Data.Door d = Data.door(c.get("doorID", ""));
            return d == null ? xml(404, "No such door", null) : xml(200, "ok", detail(s, d));
        });
        s.routeSession("/msp/controlDoor", c -> {
            Data.Door d = Data.door(c.get("doorID", ""));
            int flag = c.getInt("controlFlag", -1);
            if (d == null || flag < 0 || flag > 3) {
                return xml(400, "No such door or control", null);
            }
            if (!("," + d.userCapability + ",").contains("," + RIGHT_OF_FLAG[flag] + ",")) {
                return xml(403, "No permission for this control", null);
            }
            if (!d.online) {
                return xml(500, "The door is offline", null);
            }
            s.states.put(d.syscode, STATE_OF_FLAG[flag]);
            return xml(200, "ok", detail(s, d));
        });
    }

    static int state(PlatformServer s, Data.Door d) {
        return s.states.getOrDefault(d.syscode, d.state);
    }

    /** DoorDetail; CameraID lists the syscodes of the door's cameras. */
    private static String detail(PlatformServer s, Data.Door d) {
        return tags("ID", d.id, "SysCode", d.syscode, "Name", d.name, "DoorPosition", d.position, "IsOnline", d.online ? 1 : 0,
                "DeviceId", d.device, "ChannelNo", d.channel, "State", state(s, d), "UserCapability", d.userCapability,
                "DAGIp", s.host(), "DAGPort", s.port(), "CollectedFlag", 0, "GroupID", 1, "CascadeFlag", 0, "CameraID", d.cameras);
    }
}
