package com.pelnezo.ivms8700.platform;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in of the iVMS-8700 platform: the shared data set. Users, the resource tree (control units and their
 * regions), the devices, cameras and doors placed in it. These are fixed; what the app changes (passwords, door
 * states...) is kept per server by the area that changes it.
 */
public final class Data {

    /** A user; the app sends the MD5 of the password. */
    public static final class User {
        public final int id;
        public final String name;
        public final String password;

        User(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }
    }

    /** A control unit (tree node type 1); parent 0 is the root. cascade 1: a cascaded (NCG) platform. */
    public static final class Unit {
        public final int id;
        public final int parent;
        public final String name;
        public final int cascade;

        Unit(int id, int parent, String name, int cascade) {
            this.id = id;
            this.parent = parent;
            this.name = name;
            this.cascade = cascade;
        }
    }

    /** A region (tree node type 2) of a control unit; parent 0: directly under the unit, else a sub-region. */
    public static final class Region {
        public final int id;
        public final int unit;
        public final int parent;
        public final String name;

        Region(int id, int unit, int parent, String name) {
            this.id = id;
            this.unit = unit;
            this.parent = parent;
            this.name = name;
        }
    }

    /** An encoding device (DVR/NVR, door controller, alarm device: tree node type 4 of the device tree). */
    public static final class Device {
        public final int id;
        public final String name;
        public final String syscode;
        public final int region;
        public final int type;
        public final int port;
        public final boolean online;
        /** Arm state at start: 1 armed, 2 disarmed, 0 unknown. */
        public final int armState;

        Device(int id, String name, int region, int type, int port, boolean online, int armState) {
            this.id = id;
            this.name = name;
            this.syscode = String.format("dev%03d", id);
            this.region = region;
            this.type = type;
            this.port = port;
            this.online = online;
            this.armState = armState;
        }
    }

    /**
     * A camera (tree node type 3). type 0 bullet, 1 dome, 2 PTZ dome; userCapability "1" live, "2" playback, "4" PTZ;
     * recordPos the storages of its recordings (1 device, 2 PCNVR, 3 CVR); cascade 1 with gbSysCode: a camera of a
     * cascaded platform (NCG); ezvizId: an EZVIZ cloud camera.
     */
    public static final class Camera {
        public final int id;
        public final String name;
        public final String syscode;
        public final int type;
        public final int region;
        public final int device;
        public final int channel;
        public final boolean online;
        public final String userCapability;
        public final String recordPos;
        public final int cascade;
        public final String gbSysCode;
        public final String ezvizId;

        Camera(int id, String name, int type, int region, int device, int channel, boolean online, String userCapability,
                int cascade, String gbSysCode, String ezvizId) {
            this.id = id;
            this.name = name;
            this.syscode = String.format("cam%03d", id);
            this.type = type;
            this.region = region;
            this.device = device;
            this.channel = channel;
            this.online = online;
            this.userCapability = userCapability;
            this.recordPos = cascade == 1 ? "1" : "1,2";
            this.cascade = cascade;
            this.gbSysCode = gbSysCode;
            this.ezvizId = ezvizId;
        }
    }

    /**
     * A door (tree node type 3 of the door tree). userCapability: 1 open, 2 close, 3 always open, 4 always closed;
     * state at start: 0 unknown, 1 open, 2 closed, 3 always open, 4 always closed; cameras: syscodes of its cameras.
     */
    public static final class Door {
        public final int id;
        public final String name;
        public final String syscode;
        public final int region;
        public final String position;
        public final boolean online;
        public final String userCapability;
        public final int state;
        public final String cameras;
        public final int device;
        public final int channel;

        Door(int id, String name, int region, String position, boolean online, String userCapability, int state,
                String cameras, int channel) {
            this.id = id;
            this.name = name;
            this.syscode = String.format("door%03d", id);
            this.region = region;
            this.position = position;
            this.online = online;
            this.userCapability = userCapability;
            this.state = state;
            this.cameras = cameras;
            this.device = 4;
            this.channel = channel;
        }
    }

    /** "admin" logs in; "guest"'s password is weaker than the platform requires (platform.passwordLevel). */
    public static final List<User> USERS = List.of(new User(1, "admin", "Admin12345"), new User(2, "guest", "guest123"));

    public static final List<Unit> CONTROL_UNITS = List.of(new Unit(1, 0, "Headquarters", 0), new Unit(2, 1, "East Branch", 0),
            new Unit(3, 1, "Remote Site", 1));

    public static final List<Region> REGIONS = List.of(new Region(1, 1, 0, "Main Building"), new Region(2, 1, 1, "Lobby"),
            new Region(3, 1, 0, "Parking Lot"), new Region(4, 2, 0, "Warehouse"), new Region(5, 3, 0, "Remote Gate Area"));

    public static final List<Device> DEVICES = List.of(new Device(1, "Main Building NVR", 1, 0, 8000, true, 0),
            new Device(2, "Parking DVR", 3, 0, 8001, true, 1), new Device(3, "Warehouse NVR", 4, 0, 8002, false, 2),
            new Device(4, "Door Controller", 2, 1, 8003, true, 2));

    public static final List<Camera> CAMERAS = List.of(
            new Camera(1, "Entrance", 0, 2, 1, 1, true, "1,2", 0, "", ""),
            new Camera(2, "Reception Dome", 2, 2, 1, 2, true, "1,2,4", 0, "", ""),
            new Camera(3, "Corridor", 0, 1, 1, 3, false, "1,2", 0, "", ""),
            new Camera(4, "Parking Gate", 0, 3, 2, 1, true, "1,2", 0, "", ""),
            new Camera(5, "Parking West", 1, 3, 2, 2, true, "1", 0, "", ""),
            new Camera(6, "Loading Dock", 0, 4, 3, 1, true, "1,2", 0, "", ""),
            new Camera(7, "Shelf Aisle (EZVIZ)", 1, 4, 0, 1, true, "1,2,4", 0, "", "D12345678"),
            new Camera(8, "Remote Gate (NCG)", 2, 5, 0, 1, true, "1,2", 1, "34020000001310000008", ""));

    public static final List<Door> DOORS = List.of(
            new Door(1, "Main Entrance", 2, "Lobby, ground floor", true, "1,2,3,4", 2, "cam001,cam002", 1),
            new Door(2, "Back Door", 1, "Main Building, rear", true, "1,2", 2, "cam003", 2),
            new Door(3, "Parking Barrier", 3, "Parking Lot entry", false, "1,2,3,4", 0, "cam004", 3),
            new Door(4, "Warehouse Gate", 4, "Warehouse, north side", true, "1,2,3,4", 4, "", 4));

    private Data() {
    }

    public static <T> List<T> where(List<T> all, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : all) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    public static <T> T first(List<T> all, Predicate<T> p) {
        List<T> l = where(all, p);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The camera of the id ("3") or syscode ("cam003"), or null. */
    public static Camera camera(String idOrSyscode) {
        return first(CAMERAS, c -> String.valueOf(c.id).equals(idOrSyscode) || c.syscode.equals(idOrSyscode));
    }

    /** The door of the id ("3") or syscode ("door003"), or null. */
    public static Door door(String idOrSyscode) {
        return first(DOORS, d -> String.valueOf(d.id).equals(idOrSyscode) || d.syscode.equals(idOrSyscode));
    }

    /** MD5 in lower-case hex, as the app's StringUtil.MD5Encrypt. */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
