/*
 * Serves the video paths from in-memory data rather than live devices: the Data lists plus the
 * extra cameras that platform.cameras asks for, kept in the server's areas so that every route
 * reads the same camera list. The old-interface XML routes and the version-gated new-interface
 * routes build their trees from units, regions and resources. Recording queries compute segments
 * from the fixed DAY pattern instead of looking up stored video. PTZ only records commands and
 * presets, and the talk port reads the app's audio and drops it. Paths added with route rather
 * than routeSession skip the session check, except ptzControl, which checks SessionID itself.
 */
package com.pelnezo.ivms8700.platform;

import com.pelnezo.ivms8700.platform.PlatformServer.Call;
import com.pelnezo.ivms8700.platform.PlatformServer.Reply;
import com.pelnezo.ivms8700.platform.PlatformServer.Route;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static com.pelnezo.ivms8700.platform.AccountApi.tag;
import static com.pelnezo.ivms8700.platform.PlatformServer.json;
import static com.pelnezo.ivms8700.platform.PlatformServer.map;
import static com.pelnezo.ivms8700.platform.PlatformServer.page;
import static com.pelnezo.ivms8700.platform.PlatformServer.tags;
import static com.pelnezo.ivms8700.platform.PlatformServer.xml;

/**
 * Stand-in of the iVMS-8700 platform: video resources. The old interface (getControlUnit, getRegion, getCamera,
 * XML, paged), the resource tree of the new interface for every sysType (1 cameras, 2 doors, 7 alarm: units and
 * regions only, 8 devices), camera search, camera and device info, pictures, play logs, and the MAG's recording
 * queries (VRM and cascaded NCG), PTZ control and talk port.
 */
final class VideoApi {

    private static final DateTimeFormatter VRM_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter NCG_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
    /** A day's recordings of a camera: start minute, end minute, record type (1 timed, 4 motion). */
    private static final int[][] DAY = {{0, 360, 1}, {510, 525, 4}, {540, 1050, 1}, {1200, 1440, 1}};

    /** A recording segment. */
    private record Segment(LocalDateTime begin, LocalDateTime end, int type) {
    }

    private VideoApi() {
    }

    static void register(PlatformServer s) throws IOException {
        List<Map<String, Object>> playLog = new ArrayList<>();
        Map<String, Set<Integer>> presets = new ConcurrentHashMap<>();
        s.areas.put("playLog", playLog);
        // platform.cameras: this many more cameras ("Aisle 01"...) in the Warehouse, for lists longer than a page
        List<Data.Camera> cams = new ArrayList<>(Data.CAMERAS);
        for (int i = 1; i <= Integer.parseInt(s.settings.getOrDefault("platform.cameras", "0")); i++) {
            cams.add(new Data.Camera(100 + i, String.format("Aisle %02d", i), 0, 4, 3, i, true, "1,2", 0, "", ""));
        }
        s.areas.put("cameras", cams);
        s.settings.put("platform.talkPort", String.valueOf(s.listen(0, socket -> talk(s, socket))));

        // old interface (platform 2.1 and before; still served)
        s.routeSession("/msp/getControlUnit", c -> {
            int parent = c.getInt("curControlUnitID", 0);
            List<Data.Unit> units = Data.where(Data.CONTROL_UNITS, u -> u.parent == parent);
            StringBuilder b = new StringBuilder();
            for (Data.Unit u : page(units, c.getInt("curPage", 1), c.getInt("numPerPage", 20))) {
                List<Object> res = unitResources(s, u.id);
                b.append("<ControlUnit>").append(tags("ID", u.id, "Name", u.name, "ParentID", u.parent, "CascadeFlag", u.cascade,
                        "CurrentOnlineNum", online(res), "TotalNum", res.size(),
                        "SubControlUnitNum", Data.where(Data.CONTROL_UNITS, x -> x.parent == u.id).size(),
                        "SubRegionNum", topRegions(u.id).size())).append("</ControlUnit>");
            }
            return xml(200, "ok", tags("ControlUnitNum", units.size()) + "<ControlUnitList>" + b + "</ControlUnitList>");
        });
        s.routeSession("/msp/getRegion", c -> {
            int unit = c.getInt("curControlUnitID", -1);
            int parent = c.getInt("curRegionID", -1);
            List<Data.Region> regions = parent >= 0 ? Data.where(Data.REGIONS, r -> r.parent == parent && parent > 0) : topRegions(unit);
            StringBuilder b = new StringBuilder();
            for (Data.Region r : page(regions, c.getInt("curPage", 1), c.getInt("numPerPage", 20))) {
                List<Object> res = resources(s, r.id, 0);
                b.append("<Region>").append(tags("ID", r.id, "Name", r.name, "ParentId", r.parent, "CascadeFlag", unit(r.unit).cascade,
                        "CurrentOnlineNum", online(res), "TotalNum", res.size(),
                        "SubRegionNum", Data.where(Data.REGIONS, x -> x.parent == r.id).size())).append("</Region>");
            }
            return xml(200, "ok", tags("RegionNum", regions.size()) + "<RegionList>" + b + "</RegionList>");
        });
        s.routeSession("/msp/getCamera", c -> {
            int region = c.getInt("curRegionID", -1);
            List<Data.Camera> cameras = Data.where(cameras(s), x -> x.region == region);
            StringBuilder b = new StringBuilder();
            for (Data.Camera x : page(cameras, c.getInt("curPage", 1), c.getInt("numPerPage", 20))) {
                b.append("<Camera>").append(tags("ID", x.id, "Name", x.name, "Type", x.type, "IsOnline", x.online ? 1 : 0,
                        "UserCapability", x.userCapability, "CollectedFlag", 0, "GroupID", 1, "CascadeFlag", x.cascade,
                        "SysCode", x.syscode)).append("</Camera>");
            }
            return xml(200, "ok", tags("CameraNum", cameras.size()) + "<CameraList>" + b + "</CameraList>");
        });
        // camera by sysCode (when given) or by cameraID
        s.routeSession("/msp/getCameraInfo", c -> {
            String sysCode = c.get("sysCode", "");
            Data.Camera x = camera(s, sysCode.isEmpty() ? c.get("cameraID", "") : sysCode);
            if (x == null) {
                return xml(404, "No such camera", null);
            }
            StringBuilder guids = new StringBuilder();
            for (String pos : x.recordPos.split(",")) {
                guids.append(guids.length() > 0 ? "," : "").append("guid-").append(x.syscode).append('-').append(pos);
            }
            return xml(200, "ok", tags("ID", x.id, "Name", x.name, "DeviceID", x.device > 0 ? x.device : null, "DeviceNetID", 0,
                    "ChannelNo", x.channel, "Type", x.type, "IsOnline", x.online ? 1 : 0, "UserCapability", x.userCapability,
                    "CollectedFlag", 0, "GroupID", 1, "RecordPos", x.recordPos, "CascadeFlag", x.cascade,
                    "Longitude", String.format(Locale.ROOT, "%.6f", 120.15 + x.id * 0.001), "Latitude",
                    String.format(Locale.ROOT, "%.6f", 30.28 + x.id * 0.001), "Guid", guids, "SysCode", x.syscode,
                    "GbSysCode", x.gbSysCode, "OblatixFlag", x.ezvizId.isEmpty() ? 0 : 1, "OblatixCameraID", x.ezvizId));
        });
        s.routeSession("/msp/getDeviceInfo", c -> {
            Data.Device d = Data.first(Data.DEVICES, x -> String.valueOf(x.id).equals(c.get("deviceID", "")));
            if (d == null) {
                return xml(404, "No such device", null);
            }
            return xml(200, "ok", tags("DeviceID", d.id, "DeviceName", d.name, "DeviceType", d.type, "DevicePort", d.port,
                    "UserName", "admin", "Password", "device" + d.id, "Supplier", "Generic", "IndexCode", d.syscode,
                    "DeviceIP", s.host(), "DigitVoiceChannelNum", 1, "AnalogVoiceChannelNum", d.id == 1 ? 1 : 0));
        });

        // new interface (platform 2.2 and later): one tree per sysType
        s.routeSession("/msp/getRootNodeBySyscode", since(s, 2.2, c -> {
            Data.Unit root = Data.first(Data.CONTROL_UNITS, u -> u.parent == 0);
            Map<String, Object> node = map("id", root.id, "name", root.name, "nodeType", 1);
            return c.wantsJson() ? json(200, "ok", node) : xml(200, "ok", tags("id", root.id, "name", root.name, "nodeType", 1));
        }));
        s.routeSession("/msp/getResourceFromRegion", since(s, 2.2, c -> {
            int id = c.getInt("pId", -1);
            int sysType = c.getInt("sysType", 1);
            List<Object> units = new ArrayList<>();
            List<Object> regions = new ArrayList<>();
            List<Object> res = new ArrayList<>();
            if (c.getInt("parentNodeType", 1) == 1) {
                for (Data.Unit u : Data.where(Data.CONTROL_UNITS, u -> u.parent == id)) {
                    units.add(unitNode(s, u));
                }
                for (Data.Region r : topRegions(id)) {
                    regions.add(regionNode(s, r));
                }
            } else {
                for (Data.Region r : Data.where(Data.REGIONS, r -> r.parent == id)) {
                    regions.add(regionNode(s, r));
                }
                res = nodes(s, resources(s, id, sysType));
            }
            List<Object> all = new ArrayList<>(units);
            all.addAll(regions);
            all.addAll(res);
            all = page(all, c.getInt("curPage", 1), c.getInt("numPerPage", 999));
            if (c.wantsJson()) {
                return json(200, "ok", map("controlUnitNum", units.size(), "regionNum", regions.size(), "resourceNum", res.size(), "NodeList", all));
            }
            StringBuilder b = new StringBuilder();
            for (Object n : all) {
                b.append("<Node>").append(tagsOf((Map<?, ?>) n)).append("</Node>");
            }
            return xml(200, "ok", tags("controlUnitNum", units.size(), "regionNum", regions.size(), "resourceNum", res.size())
                    + "<NodeList>" + b + "</NodeList>");
        }));
        // keyWord comes URL-encoded inside the form (the app encodes it once more); no hit: an empty list
        s.routeSession("/msp/searchResource", since(s, 2.4, c -> {
            String key = URLDecoder.decode(c.get("keyWord", ""), StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
            int sysType = c.getInt("sysType", 1);
            List<Object> hits = new ArrayList<>();
            for (Object r : nodes(s, sysType == 2 ? new ArrayList<Object>(Data.DOORS) : new ArrayList<Object>(cameras(s)))) {
                if (String.valueOf(((Map<?, ?>) r).get("name")).toLowerCase(Locale.ROOT).contains(key)) {
                    hits.add(r);
                }
            }
            return json(200, "ok", map("total", hits.size(), "list", page(hits, c.getInt("curPage", 1), c.getInt("numPerPage", 20))));
        }));
        // live/playback start and stop logs of the user
        s.routeSession("/msp/sendPlayRecord", c -> {
            synchronized (playLog) {
                playLog.add(map("user", c.user(), "cameraID", c.get("cameraID"), "cameraName",
                        URLDecoder.decode(c.get("cameraName", ""), StandardCharsets.UTF_8), "controlType", c.getInt("controlType", 0),
                        "controlState", c.getInt("controlState", 0), "ezFlag", c.getInt("ezFlag", 0), "time", System.currentTimeMillis()));
            }
            return c.wantsJson() ? json(200, "ok", map("count", playLog.size())) : xml(200, "ok", null);
        });
        // a picture by its url: an uploaded one, else one drawn for the url
        s.route("/msp/getPic", c -> {
            String url = c.get("url", "");
            byte[] pic = s.pictures.get(url);
            return new Reply(200, "image/jpeg", pic != null ? pic : picture(url));
        });

        // MAG: recordings of the asked time (a day), PTZ
        s.route("/mag/queryVrmRecording", c -> {
            Data.Camera x = camera(s, tag(c.body, "cameraindexcode"));
            if (x == null || x.cascade == 1 || !x.userCapability.contains("2")) {
                return PlatformServer.mag(13, x == null ? 404 : 403, "<BComplete>0</BComplete>");
            }
            List<String> types = new ArrayList<>();
            for (String t : c.body.split("<RecType>")) {
                if (t.contains("</RecType>")) {
                    types.add(t.substring(0, t.indexOf("</RecType>")).trim());
                }
            }
            String base = "rtsp://" + s.host() + ":" + s.port() + "/vrm/" + x.syscode + "?guid=" + tag(c.body, "Guid");
            StringBuilder b = new StringBuilder();
            List<Segment> segments = segments(x, time(tag(c.body, "BeginTime")), time(tag(c.body, "EndTime")), types);
            for (Segment seg : segments) {
                b.append("<RecordSegment>").append(tags("BeginTime", VRM_TIME.format(seg.begin()) + ".000Z", "EndTime",
                        VRM_TIME.format(seg.end()) + ".000Z", "RecordType", seg.type(), "MediaDataLen",
                        java.time.Duration.between(seg.begin(), seg.end()).getSeconds() * 256 * 1024, "IsLocked", 0, "PlayURL",
                        base + "&begin=" + NCG_TIME.format(seg.begin()) + "Z&end=" + NCG_TIME.format(seg.end()) + "Z"))
                        .append("</RecordSegment>");
            }
            return PlatformServer.mag(13, 200, "<BComplete>1</BComplete><QueryResult>" + tags("QueryType", 0, "bRecvAll", 1,
                    "ErrorCode", 0, "SegmentCount", segments.size(), "SegmentListPlayUrl", base) + "<SegmentList>" + b
                    + "</SegmentList>" + tags("queryuuid", UUID.randomUUID()) + "</QueryResult>");
        });
        // cascaded cameras by their GB code, FromIndex..ToIndex of the segments
        s.route("/mag/queryNcgRecording", c -> {
            String gb = tag(c.body, "CameraIndexcode");
            Data.Camera x = Data.first(Data.CAMERAS, k -> k.cascade == 1 && k.gbSysCode.equals(gb));
            if (x == null) {
                return PlatformServer.mag(10, 404, "<BComplete>0</BComplete>");
            }
            List<Segment> segments = segments(x, time(tag(c.body, "BeginTime")), time(tag(c.body, "EndTime")), null);
            int from = Math.max(1, Integer.parseInt(tag(c.body, "FromIndex").isEmpty() ? "1" : tag(c.body, "FromIndex")));
            int to = Math.min(segments.size(), Integer.parseInt(tag(c.body, "ToIndex").isEmpty() ? "10" : tag(c.body, "ToIndex")));
            StringBuilder b = new StringBuilder();
            for (int i = from - 1; i < to; i++) {
                Segment seg = segments.get(i);
                b.append("<Message><Pack><File><FileInfolist><Item>").append(tags("BeginTime", NCG_TIME.format(seg.begin()) + "Z",
                        "EndTime", NCG_TIME.format(seg.end()) + "Z", "RecordType", seg.type()))
                        .append("</Item></FileInfolist></File></Pack></Message>");
            }
            return PlatformServer.mag(10, 200, "<BComplete>1</BComplete><Messages>" + b + "</Messages>");
        });
        // PTZ commands as "camera action command preset" (ptzLog); presets set per camera; talks (see talk)
        List<String> ptzLog = new java.util.concurrent.CopyOnWriteArrayList<>();
        s.areas.put("ptzLog", ptzLog);
        s.areas.put("presets", presets);
        s.areas.put("talks", new java.util.concurrent.CopyOnWriteArrayList<String>());
        s.route("/mag/ptzControl", c -> {
            if (!s.sessions.containsKey(tag(c.body, "SessionID"))) {
                return xml(206, "session expired", null);
            }
            String gb = tag(c.body, "GbSysCode");
            Data.Camera x = gb.isEmpty() ? Data.camera(tag(c.body, "CameraID"))
                    : Data.first(Data.CAMERAS, k -> k.gbSysCode.equals(gb));
            if (x == null || !x.online) {
                return xml(404, "No such camera online", null);
            }
            if (x.type != 2) {
                return xml(403, "The camera has no PTZ", null);
            }
            String cmd = tag(c.body, "Command");
            // No camera moves here. The command is only added to ptzLog, and presets are kept as
            // numbers per syscode, so GOTO_PRESET answers 404 only for a preset never set through
            // this server.
            ptzLog.add(x.syscode + " " + tag(c.body, "Action") + " " + cmd + " " + tag(c.body, "PresetIndex"));
            int preset = Integer.parseInt(tag(c.body, "PresetIndex").isEmpty() ? "0" : tag(c.body, "PresetIndex"));
            Set<Integer> set = presets.computeIfAbsent(x.syscode, k -> ConcurrentHashMap.newKeySet());
            if ("SET_PRESET".equals(cmd)) {
                set.add(preset);
            } else if ("CLE_PRESET".equals(cmd)) {
                set.remove(preset);
            } else if ("GOTO_PRESET".equals(cmd) && !set.contains(preset)) {
                return xml(404, "The preset is not set", null);
            }
            return xml(200, "ok", null);
        });
    }

    /** This server's cameras: the data set's and those of platform.cameras. */
    @SuppressWarnings("unchecked")
    private static List<Data.Camera> cameras(PlatformServer s) {
        return (List<Data.Camera>) s.areas.get("cameras");
    }

    /** This server's camera of the id ("3") or syscode ("cam003"), or null. */
    private static Data.Camera camera(PlatformServer s, String idOrSyscode) {
        return Data.first(cameras(s), c -> String.valueOf(c.id).equals(idOrSyscode) || c.syscode.equals(idOrSyscode));
    }

    /** The route when the platform version is at least v; before it the path does not exist. */
    private static Route since(PlatformServer s, double v, Route r) {
        return c -> s.version() < v ? new Reply(404, "text/plain", new byte[0]) : r.handle(c);
    }

    private static Data.Unit unit(int id) {
        return Data.first(Data.CONTROL_UNITS, u -> u.id == id);
    }

    private static List<Data.Region> topRegions(int unit) {
        return Data.where(Data.REGIONS, r -> r.unit == unit && r.parent == 0);
    }

    /** The resources of a region for the sysType (1 cameras, 2 doors, 8 devices; 0 cameras and doors). */
    private static List<Object> resources(PlatformServer s, int region, int sysType) {
        List<Object> list = new ArrayList<>();
        if (sysType == 0 || sysType == 1) {
            list.addAll(Data.where(cameras(s), x -> x.region == region));
        }
        if (sysType == 0 || sysType == 2) {
            list.addAll(Data.where(Data.DOORS, x -> x.region == region));
        }
        if (sysType == 8) {
            list.addAll(Data.where(Data.DEVICES, x -> x.region == region));
        }
        return list;
    }

    /** Cameras and doors in all regions of the unit. */
    private static List<Object> unitResources(PlatformServer s, int unit) {
        List<Object> list = new ArrayList<>();
        for (Data.Region r : Data.where(Data.REGIONS, r -> r.unit == unit)) {
            list.addAll(resources(s, r.id, 0));
        }
        return list;
    }

    private static int online(List<Object> resources) {
        int n = 0;
        for (Object o : resources) {
            n += (o instanceof Data.Camera ? ((Data.Camera) o).online : ((Data.Door) o).online) ? 1 : 0;
        }
        return n;
    }

    private static List<Object> cameras(List<Object> resources) {
        List<Object> list = new ArrayList<>();
        for (Object o : resources) {
            if (o instanceof Data.Camera) {
                list.add(o);
            }
        }
        return list;
    }

    private static Map<String, Object> unitNode(PlatformServer s, Data.Unit u) {
        List<Object> cams = cameras(unitResources(s, u.id));
        return map("id", u.id, "name", u.name, "nodeType", 1, "pid", String.valueOf(u.parent), "cascadeFlag", u.cascade,
                "cameraTotal", cams.size(), "cameraOnline", online(cams));
    }

    private static Map<String, Object> regionNode(PlatformServer s, Data.Region r) {
        List<Object> cams = cameras(resources(s, r.id, 1));
        return map("id", r.id, "name", r.name, "nodeType", 2, "pid", String.valueOf(r.parent), "cascadeFlag", unit(r.unit).cascade,
                "cameraTotal", cams.size(), "cameraOnline", online(cams));
    }

    /** Tree nodes (type 3 cameras and doors, type 4 devices with their arm state). */
    private static List<Object> nodes(PlatformServer s, List<Object> resources) {
        List<Object> list = new ArrayList<>();
        for (Object o : resources) {
            if (o instanceof Data.Camera) {
                Data.Camera x = (Data.Camera) o;
                list.add(map("id", x.id, "name", x.name, "nodeType", 3, "pid", String.valueOf(x.region), "isOnline", x.online ? 1 : 0,
                        "sysCode", x.syscode, "groupId", 1, "userCapability", x.userCapability, "cascadeFlag", x.cascade,
                        "oblatixCameraID", x.ezvizId, "oblatixFlag", x.ezvizId.isEmpty() ? 0 : 1));
            } else if (o instanceof Data.Door) {
                Data.Door d = (Data.Door) o;
                list.add(map("id", d.id, "name", d.name, "nodeType", 3, "pid", String.valueOf(d.region), "isOnline", d.online ? 1 : 0,
                        "sysCode", d.syscode, "groupId", 1, "state", s.states.getOrDefault(d.syscode, d.state),
                        "userCapability", d.userCapability));
            } else {
                Data.Device d = (Data.Device) o;
                list.add(map("id", d.id, "name", d.name, "nodeType", 4, "pid", String.valueOf(d.region), "isOnline", d.online ? 1 : 0,
                        "sysCode", d.syscode, "state", s.states.getOrDefault(d.syscode, d.armState)));
            }
        }
        return list;
    }

    private static String tagsOf(Map<?, ?> m) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<?, ?> e : m.entrySet()) {
            b.append(tags(String.valueOf(e.getKey()), e.getValue()));
        }
        return b.toString();
    }

    /** A time of a recording query: "2024-05-01T00:00:00.000Z" (VRM), "20240501T000000Z" (NCG) or epoch seconds. */
    private static LocalDateTime time(String t) {
        if (t.matches("\\d+")) {
            return LocalDateTime.ofInstant(java.time.Instant.ofEpochSecond(Long.parseLong(t)), ZoneId.systemDefault());
        }
        return t.contains("-") ? LocalDateTime.parse(t.substring(0, 19), VRM_TIME) : LocalDateTime.parse(t.substring(0, 15), NCG_TIME);
    }

    /**
     * The camera's recordings between begin and end, of the types asked (null: all): each day holds the DAY
     * segments, shifted by a few minutes per camera.
     */
    private static List<Segment> segments(Data.Camera x, LocalDateTime begin, LocalDateTime end, List<String> types) {
        List<Segment> list = new ArrayList<>();
        for (LocalDate day = begin.toLocalDate(); !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
            for (int[] d : DAY) {
                // Segments are computed, not stored: each DAY row is shifted by 3 minutes per
                // camera id, unless it starts at midnight or ends at 1440. For example, camera 2's
                // motion row becomes 08:36 to 08:51, and a row ending at 1440 stops at 23:59:59.
                LocalDateTime from = day.atTime(LocalTime.MIDNIGHT).plusMinutes(d[0] == 0 ? 0 : d[0] + x.id * 3);
                LocalDateTime to = day.atTime(LocalTime.MIDNIGHT).plusMinutes(d[1] == 1440 ? 1440 : d[1] + x.id * 3).minusSeconds(d[1] == 1440 ? 1 : 0);
                if (from.isBefore(begin)) {
                    from = begin;
                }
                if (to.isAfter(end)) {
                    to = end;
                }
                if (from.isBefore(to) && (types == null || types.isEmpty() || types.contains(String.valueOf(d[2])))) {
                    list.add(new Segment(from, to, d[2]));
                }
            }
        }
        return list;
    }

    /** A JPEG drawn for the url: colours and shapes from its hash. */
    static byte[] picture(String url) throws IOException {
        int h = url.hashCode();
        BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(h & 0xffffff));
        g.fillRect(0, 0, 800, 600);
        g.setColor(new Color(~h & 0xffffff));
        g.fillOval(Math.floorMod(h, 500), Math.floorMod(h >> 8, 300), 250, 250);
        g.fillRect(Math.floorMod(h >> 16, 600), Math.floorMod(h >> 4, 450), 180, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /**
     * The MAG's talk port: the first line "TALK session device channel type" is answered "OK" when the session is
     * known and the device online, then the app's audio is taken until it closes. Areas "talks" keeps
     * "device channel talking" and "device channel ended" of each talk.
     */
    private static void talk(PlatformServer s, Socket socket) {
        try (Socket sk = socket) {
            InputStream in = sk.getInputStream();
            OutputStream out = sk.getOutputStream();
            StringBuilder line = new StringBuilder();
            for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) {
                line.append((char) ch);
            }
            String[] p = line.toString().trim().split(" ");
            Data.Device d = p.length < 5 ? null : Data.first(Data.DEVICES, x -> x.syscode.equals(p[2]));
            boolean ok = p.length >= 5 && "TALK".equals(p[0]) && s.sessions.containsKey(p[1]) && d != null && d.online;
            out.write((ok ? "OK\n" : "ERROR\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (ok) {
                @SuppressWarnings("unchecked")
                List<String> talks = (List<String>) s.areas.get("talks");
                talks.add(p[2] + " " + p[3] + " talking");
                byte[] buf = new byte[4096];
                try {
                    while (in.read(buf) > 0) {
                        // the app's voice goes to the device
                    }
                } finally {
                    talks.add(p[2] + " " + p[3] + " ended");
                }
            }
        } catch (IOException e) {
            // talk ended
        }
    }
}
