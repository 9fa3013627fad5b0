package com.pelnezo.ivms8700.platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the iVMS-8700 platform: maps. The static map tree, and map details with markers of cameras, doors,
 * alarm zones, buildings with floors and parks (sub-area maps), each with its messages and alarm state. The GIS map
 * ("gis", type 0) places its markers in Mercator metres; the other maps in pixels of their picture (served by getPic).
 */
final class MapApi {

    /** A marker: 1 park, 2 building, 3 camera, 4 door, 5 alarm zone; ref is the map, building, camera, door or zone. */
    static final class Mark {
        final int type;
        final Object ref;
        final double x;
        final double y;

        Mark(int type, Object ref, double x, double y) {
            this.type = type;
            this.ref = ref;
            this.x = x;
            this.y = y;
        }
    }

    /** A map with its picture (width x height pixels) and markers. */
    static final class MapInfo {
        final String id;
        final String pId;
        final String name;
        final int width;
        final int height;
        final List<Mark> marks = new ArrayList<>();

        MapInfo(String id, String pId, String name, int width, int height) {
            this.id = id;
            this.pId = pId;
            this.name = name;
            this.width = width;
            this.height = height;
        }

        String url() {
            return "/pic/map_" + id + ".jpg";
        }
    }

    /** A building with its floor maps. */
    static final class Building {
        final String id;
        final String name;
        final List<MapInfo> floors;

        Building(String id, String name, MapInfo... floors) {
            this.id = id;
            this.name = name;
            this.floors = Arrays.asList(floors);
        }
    }

    /** The static map tree; parks and floors are reached through their markers. */
    final Map<String, MapInfo> maps = new LinkedHashMap<>();
    /** The GIS map (not in the static tree). */
    final MapInfo gis;
    /** This server's messages (markers' messages and alarm state). */
    final MessageApi messages;

    private MapApi(PlatformServer s) {
        messages = MessageApi.of(s);
        List<AlarmApi.Zone> zones = AlarmApi.of(s).zones;
        MapInfo root = new MapInfo("root", "", "Headquarters", 1600, 1000);
        MapInfo lobby = new MapInfo("m1", "root", "Main Building lobby", 1200, 800);
        MapInfo warehouse = new MapInfo("m2", "root", "Warehouse", 1200, 800);
        MapInfo park = new MapInfo("p1", "", "Parking Lot", 1000, 700);
        MapInfo f1 = new MapInfo("f1", "", "1F", 1000, 700);
        MapInfo f2 = new MapInfo("f2", "", "2F", 1000, 700);
        for (MapInfo m : new MapInfo[] {root, lobby, warehouse}) {
            maps.put(m.id, m);
        }
        Building main = new Building("b1", "Main Building", f1, f2);
        root.marks.add(new Mark(2, main, 420, 380));
        root.marks.add(new Mark(1, park, 1200, 640));
        root.marks.add(new Mark(3, Data.camera("1"), 300, 200));
        root.marks.add(new Mark(5, zones.get(0), 520, 300));
        lobby.marks.add(new Mark(3, Data.camera("2"), 200, 300));
        lobby.marks.add(new Mark(4, Data.door("1"), 600, 420));
        lobby.marks.add(new Mark(5, zones.get(1), 900, 500));
        warehouse.marks.add(new Mark(3, Data.camera("6"), 400, 400));
        warehouse.marks.add(new Mark(3, Data.camera("7"), 700, 250));
        warehouse.marks.add(new Mark(4, Data.door("4"), 1000, 600));
        warehouse.marks.add(new Mark(5, zones.get(5), 800, 300));
        park.marks.add(new Mark(3, Data.camera("4"), 500, 350));
        park.marks.add(new Mark(3, Data.camera("5"), 800, 200));
        park.marks.add(new Mark(4, Data.door("3"), 150, 600));
        park.marks.add(new Mark(5, zones.get(3), 600, 500));
        f1.marks.add(new Mark(3, Data.camera("3"), 500, 300));
        f1.marks.add(new Mark(4, Data.door("2"), 300, 300));
        f1.marks.add(new Mark(5, zones.get(2), 700, 200));
        f2.marks.add(new Mark(5, zones.get(1), 200, 600));
        // Mercator metres around 120.15E 30.28N
        gis = new MapInfo("gis", "", "GIS", 0, 0);
        gis.marks.add(new Mark(2, main, 13375460, 3538230));
        gis.marks.add(new Mark(1, park, 13375620, 3538120));
        gis.marks.add(new Mark(3, Data.camera("1"), 13375380, 3538300));
        gis.marks.add(new Mark(4, Data.door("1"), 13375500, 3538360));
        gis.marks.add(new Mark(5, zones.get(0), 13375300, 3538180));
    }

    static void register(PlatformServer s) {
        MapApi a = new MapApi(s);
        s.routeSession("/msp/getStaticMapTree", c -> {
            List<Object> list = new ArrayList<>();
            for (MapInfo m : a.maps.values()) {
                list.add(PlatformServer.map("id", m.id, "pId", m.pId, "name", m.name, "mapUrl", m.url(), "imgUrl", m.url(),
                        "hasAlarm", a.alarm(m)));
            }
            return PlatformServer.json(200, "ok", list);
        });
        // type 0: the GIS map ("gis"); 1: a park's map; 2: a static map or a floor
        s.routeSession("/msp/getMapDetail", c -> {
            int type = c.getInt("type", -1);
            MapInfo m = type == 0 ? a.gis : a.find(c.get("id", ""));
            if (m == null || (type == 1) != m.id.startsWith("p")) {
                return PlatformServer.json(404, "no such map", null);
            }
            return PlatformServer.json(200, "ok", a.detail(m));
        });
    }

    private MapInfo find(String id) {
        for (MapInfo m : maps.values()) {
            if (m.id.equals(id)) {
                return m;
            }
            for (Mark k : m.marks) {
                if (k.ref instanceof MapInfo && ((MapInfo) k.ref).id.equals(id)) {
                    return (MapInfo) k.ref;
                } else if (k.ref instanceof Building) {
                    for (MapInfo f : ((Building) k.ref).floors) {
                        if (f.id.equals(id)) {
                            return f;
                        }
                    }
                }
            }
        }
        return null;
    }

    private Map<String, Object> detail(MapInfo m) {
        List<Object> cameras = new ArrayList<>();
        List<Object> doors = new ArrayList<>();
        List<Object> alarms = new ArrayList<>();
        List<Object> buildings = new ArrayList<>();
        List<Object> parks = new ArrayList<>();
        for (Mark k : m.marks) {
            Map<String, Object> o = PlatformServer.map("type", k.type, "hasAlarm", alarm(k), "x", k.x, "y", k.y);
            if (k.type == 1) {
                MapInfo p = (MapInfo) k.ref;
                o.put("id", p.id);
                o.put("name", p.name);
                o.put("mapUrl", p.url());
                parks.add(o);
            } else if (k.type == 2) {
                Building b = (Building) k.ref;
                List<Object> floors = new ArrayList<>();
                for (MapInfo f : b.floors) {
                    floors.add(PlatformServer.map("id", f.id, "name", f.name, "mapUrl", f.url(), "hasAlarm", alarm(f)));
                }
                o.put("id", b.id);
                o.put("name", b.name);
                o.put("floorList", floors);
                buildings.add(o);
            } else if (k.type == 3) {
                Data.Camera cam = (Data.Camera) k.ref;
                o.putAll(PlatformServer.map("id", String.valueOf(cam.id), "name", cam.name, "syscode", cam.syscode,
                        "imgUrl", "/pic/camera_" + cam.id + ".jpg", "userCapability", cam.userCapability,
                        "msgList", msgs(cam.syscode), "OblatixCameraID", cam.ezvizId, "OblatixFlag", cam.ezvizId.isEmpty() ? 0 : 1));
                cameras.add(o);
            } else if (k.type == 4) {
                Data.Door door = (Data.Door) k.ref;
                o.putAll(PlatformServer.map("id", String.valueOf(door.id), "name", door.name, "syscode", door.syscode,
                        "userCapability", door.userCapability, "msgList", msgs(door.syscode)));
                doors.add(o);
            } else {
                AlarmApi.Zone z = (AlarmApi.Zone) k.ref;
                o.putAll(PlatformServer.map("id", String.valueOf(z.id), "name", z.name, "syscode", z.syscode,
                        "userCapability", z.resControl == 1 ? "1" : "", "msgList", msgs(z.syscode)));
                alarms.add(o);
            }
        }
        return PlatformServer.map("width", m.width, "height", m.height, "cameraList", cameras, "alarmList", alarms,
                "buildingList", buildings, "parkList", parks, "doorList", doors);
    }

    private List<Object> msgs(String syscode) {
        List<Object> list = new ArrayList<>();
        for (MessageApi.Msg m : messages.from(syscode)) {
            list.add(PlatformServer.map("name", m.name, "time", MessageApi.time(m.createTime)));
        }
        return list;
    }

    /** A zone in alarm, a camera or door with a message not handled, a map, park or building holding one. */
    private boolean alarm(Mark k) {
        if (k.ref instanceof AlarmApi.Zone) {
            return ((AlarmApi.Zone) k.ref).alarm;
        } else if (k.ref instanceof MapInfo) {
            return alarm((MapInfo) k.ref);
        } else if (k.ref instanceof Building) {
            for (MapInfo f : ((Building) k.ref).floors) {
                if (alarm(f)) {
                    return true;
                }
            }
            return false;
        }
        for (MessageApi.Msg m : messages.from(k.ref instanceof Data.Camera ? ((Data.Camera) k.ref).syscode : ((Data.Door) k.ref).syscode)) {
            if (m.state == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean alarm(MapInfo m) {
        for (Mark k : m.marks) {
            if (alarm(k)) {
                return true;
            }
        }
        return false;
    }
}
