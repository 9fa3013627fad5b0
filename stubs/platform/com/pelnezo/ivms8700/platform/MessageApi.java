package com.pelnezo.ivms8700.platform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in of the iVMS-8700 platform: the message centre (lists by type, paging, keyword search, details old and
 * new with pictures, linked cameras and recordings, comments, marks, read state, event verify) and the chain-store
 * messages (detail and applying for a store tour).
 */
final class MessageApi {

    /** Chain-store message kinds (msgcentre/MsgBusiness CHAIN_APPLER_TYPE, CHAIN_VISIT_TYPE). */
    static final int CHAIN_APPLY = 1179905;
    static final int CHAIN_VISIT = 1179906;
    /** Event verify is refused for messages older than this. */
    static final long VERIFY_PERIOD = 30L * 24 * 3600000;

    /** One message; state 0 not handled / not verified, 1 handled / verified. */
    final class Msg {
        final int id;
        final int type;
        final String name;
        final String subType;
        final String subTypeDescribe;
        final int level;
        final long createTime;
        /** syscode of the camera, door or zone that raised it */
        final String source;
        final List<String> pictures = new ArrayList<>();
        /** linked cameras (Data's cameras) */
        final List<Data.Camera> cameras = new ArrayList<>();
        final List<Map<String, Object>> comments = new CopyOnWriteArrayList<>();
        String faceAlarmInfo = "";
        /** chain-store messages: subType, personName, storeName, comment, pictureUrl */
        Map<String, Object> ext;
        volatile int state;
        volatile boolean read;
        String submitMessage;
        String submitUser;
        String submitTime;

        Msg(int type, String name, String subType, String describe, int level, long createTime, String source) {
            this.id = messages.size() + 1;
            this.type = type;
            this.name = name;
            this.subType = subType;
            this.subTypeDescribe = describe;
            this.level = level;
            this.createTime = createTime;
            this.source = source;
            messages.add(this);
        }
    }

    /** This server's messages with the states the app changes. */
    final List<Msg> messages = new CopyOnWriteArrayList<>();
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private MessageApi(AlarmApi alarm) {
        long now = System.currentTimeMillis() / 60000 * 60000;
        List<Data.Camera> cams = Data.CAMERAS;
        // ids in the order made; lists sort by time
        Msg old = new Msg(1, "Motion detection", "131073", "Motion detection", 3, now - 40L * 24 * 3600000, cams.get(0).syscode);
        old.cameras.add(cams.get(0));
        for (int i = 24; i >= 1; i--) {
            Data.Camera cam = cams.get(i % cams.size());
            boolean face = i % 6 == 0;
            Msg m = new Msg(1, (face ? "Face alarm on " : i % 3 == 0 ? "Video loss on " : "Motion detection on ") + cam.name,
                    face ? "131615" : i % 3 == 0 ? "131074" : "131073", face ? "Face alarm" : i % 3 == 0 ? "Video loss" : "Motion detection",
                    1 + i % 3, now - i * 37L * 60000, cam.syscode);
            m.cameras.add(cam);
            m.cameras.add(cams.get((i + 1) % cams.size()));
            m.pictures.add(pic(m.id, 1));
            if (i % 2 == 0) {
                m.pictures.add(pic(m.id, 2));
            }
            if (face) {
                m.faceAlarmInfo = "0.9312##Zhang San##1##Blacklist";
            }
            m.state = i > 12 ? 1 : 0;
            m.read = i > 8;
        }
        for (int i = 0; i < Data.DOORS.size(); i++) {
            Data.Door d = Data.DOORS.get(i);
            Msg m = new Msg(2, (i == 0 ? "Door held open: " : "Forced entry: ") + d.name, i == 0 ? "196893" : "196892",
                    i == 0 ? "Door held open" : "Forced entry", 1 + i % 3, now - (20 + i * 11) * 60000L, d.syscode);
            for (String code : d.cameras.split(",")) {
                if (!code.isEmpty()) {
                    m.cameras.add(Data.camera(code));
                }
            }
        }
        new Msg(3, "Visitor Wang Fang arrived", "327681", "Visitor arrival", 3, now - 95 * 60000L, "VIS1001");
        new Msg(4, "Elevator 2 stopped between floors", "262145", "Elevator fault", 1, now - 130 * 60000L, "");
        new Msg(6, "Parking lot full", "393217", "Parking", 2, now - 140 * 60000L, "");
        new Msg(8, "Patrol point B missed", "524289", "Patrol", 2, now - 150 * 60000L, "");
        new Msg(9, "Call from gate intercom", "589825", "Video intercom", 3, now - 160 * 60000L, "");
        for (AlarmApi.Zone z : alarm.zones) {
            if (z.alarm) {
                Msg m = new Msg(7, "Zone alarm: " + z.name, "458753", "Zone alarm", 1, now - (5 + z.id) * 60000L, z.syscode);
                m.cameras.add(cams.get(z.id % cams.size()));
            }
        }
        chain(CHAIN_APPLY, "Store tour application", "Li Lei", "Store Xihu", "Shelves need a check", now - 70 * 60000L, cams.get(0));
        chain(CHAIN_VISIT, "Store visit reminder", "Han Meimei", "Store Binjiang", "Visit the store today", now - 80 * 60000L, Data.camera("4"));
        chain(CHAIN_APPLY, "Store tour application", "Zhang Wei", "Store Binjiang", "Cashier desk", now - 300 * 60000L, Data.camera("4")).state = 1;
    }

    static MessageApi of(PlatformServer s) {
        AlarmApi alarm = AlarmApi.of(s);
        return (MessageApi) s.areas.computeIfAbsent("message", k -> new MessageApi(alarm));
    }

    private Msg chain(int kind, String name, String person, String store, String comment, long time, Data.Camera cam) {
        Msg m = new Msg(5, name, String.valueOf(kind), kind == CHAIN_APPLY ? "Tour application" : "Store visit", 2, time, cam.syscode);
        m.ext = PlatformServer.map("subType", kind, "personName", person, "storeName", store, "comment", comment, "pictureUrl", pic(m.id, 1));
        return m;
    }

    /** A picture url that getPic serves. */
    static String pic(int msgId, int n) {
        return "/pic/msg" + msgId + "_" + n + ".jpg";
    }

    static void register(PlatformServer s) {
        MessageApi a = of(s);
        s.routeSession("/msp/getUnreadMsgCount", c -> {
            int n = 0;
            for (Msg m : a.messages) {
                n += m.read ? 0 : 1;
            }
            return PlatformServer.xml(200, "ok", PlatformServer.tags("TotalCount", n));
        });
        // newest `number` messages of the type (keyword from platform 2.6)
        s.routeSession("/msp/getMsgList", c -> listReply(PlatformServer.page(a.list(c.getInt("type", 0), c.get("keyword", "")), 1, c.getInt("number", 20))));
        // the `number` messages of the type older than msgID
        s.routeSession("/msp/getMsgHistoryList", c -> {
            Msg ref = a.msg(c.get("msgID", ""));
            List<Msg> older = new ArrayList<>();
            for (Msg m : a.list(c.getInt("type", 0), "")) {
                if (ref == null || m.createTime < ref.createTime || (m.createTime == ref.createTime && m.id < ref.id)) {
                    older.add(m);
                }
            }
            return listReply(PlatformServer.page(older, 1, c.getInt("number", 20)));
        });
        s.routeSession("/msp/getMsgLogList", c -> listReply(PlatformServer.page(a.list(c.getInt("type", 0), c.get("keyWord", "")),
                c.getInt("curPage", 1), c.getInt("numPerPage", 20))));
        s.routeSession("/msp/getMsgDetailList", c -> detail(a.msg(c.get("msgID", ""))));
        // chain-store message detail: read as XML although the app sends mimeType=json
        s.route("/msp/getStoreMsgDetail", c -> c.user() == null ? PlatformServer.xml(206, "session expired", null) : detail(a.msg(c.get("msgID", ""))));
        s.routeSession("/msp/getMsgNewDetail", c -> {
            Msg m = a.msg(c.get("msgID", ""));
            if (m == null) {
                return PlatformServer.json(404, "no such message", null);
            }
            m.read = true;
            List<Object> previews = new ArrayList<>();
            List<Object> records = new ArrayList<>();
            for (Data.Camera cam : m.cameras) {
                Map<String, Object> p = PlatformServer.map("name", cam.name, "cameraID", String.valueOf(cam.id), "sysCode", cam.syscode,
                        "userCapability", cam.userCapability, "isOnline", cam.online ? 1 : 0, "OblatixFlag", cam.ezvizId.isEmpty() ? 0 : 1, "OblatixCameraID", cam.ezvizId);
                previews.add(p);
                Map<String, Object> r = new java.util.LinkedHashMap<>(p);
                r.remove("isOnline");
                r.put("storageType", cam.recordPos);
                r.put("guid", "rec-" + m.id + "-" + cam.id);
                r.put("startTime", m.createTime - 15000);
                r.put("endTime", m.createTime + 15000);
                records.add(r);
            }
            return PlatformServer.json(200, "ok", PlatformServer.map("name", m.name, "subType", m.subType,
                    "subTypeDescribe", m.subTypeDescribe, "level", m.level, "state", m.state, "createTime", m.createTime,
                    "endTime", m.createTime + 30000, "faceAlarmInfo", m.faceAlarmInfo, "chainPictures", m.pictures,
                    "chainPreviews", previews, "chainRecords", records));
        });
        // newest first
        s.routeSession("/msp/getMsgCommentList", c -> {
            Msg m = a.msg(c.get("msgID", ""));
            if (m == null) {
                return PlatformServer.json(404, "no such message", null);
            }
            List<Map<String, Object>> list = new ArrayList<>(m.comments);
            java.util.Collections.reverse(list);
            return PlatformServer.json(200, "ok", PlatformServer.page(list, c.getInt("curPage", 1), c.getInt("numPerPage", 20)));
        });
        // state 2: a comment; 0 / 1: mark not handled / handled (kept in the comment list too)
        s.routeSession("/msp/addComment", c -> a.comment(c, c.getInt("state", 2)));
        s.routeSession("/msp/markMsg", c -> a.comment(c, c.getInt("state", 1) == 0 ? 0 : 1));
        // read state of one message (msgID) or of all messages of a type
        s.routeSession("/msp/checkMsg", c -> {
            Msg one = a.msg(c.get("msgID", ""));
            int type = c.getInt("type", -1);
            for (Msg m : a.messages) {
                if (m == one || (one == null && m.type == type)) {
                    m.read = true;
                }
            }
            return PlatformServer.xml(200, "ok", null);
        });
        // Params State: 0 out of the verify period, 1 verified now, 2 verified already (by SubmitUser)
        s.routeSession("/msp/eventVerify", c -> {
            Msg m = a.msg(c.get("messageID", ""));
            if (m == null) {
                return PlatformServer.xml(404, "no such message", null);
            }
            int state;
            synchronized (m) {
                if (m.submitUser != null) {
                    state = 2;
                } else if (System.currentTimeMillis() - m.createTime > VERIFY_PERIOD) {
                    state = 0;
                } else {
                    state = 1;
                    m.state = 1;
                    m.submitMessage = c.get("eventDescription", "");
                    m.submitUser = c.user();
                    m.submitTime = time(System.currentTimeMillis());
                }
            }
            return PlatformServer.xml(200, "ok", PlatformServer.tags("State", state, "SubmitMessage", m.submitMessage,
                    "SubmitUser", m.submitUser, "SubmitTime", m.submitTime));
        });
        // 231: the tour was applied for already
        s.routeSession("/msp/applyTourStore", c -> {
            Msg m = a.msg(c.get("messageID", ""));
            if (m == null || m.ext == null || !Integer.valueOf(CHAIN_APPLY).equals(m.ext.get("subType"))) {
                return PlatformServer.json(404, "no such tour application", null);
            }
            synchronized (m) {
                if (m.state != 0) {
                    return PlatformServer.json(231, "applied already", null);
                }
                m.state = 1;
            }
            return PlatformServer.json(200, "ok", null);
        });
    }

    private PlatformServer.Reply comment(PlatformServer.Call c, int type) {
        Msg m = msg(c.get("msgID", ""));
        if (m == null) {
            return PlatformServer.json(404, "no such message", null);
        }
        if (type == 2 && c.get("content", "").trim().isEmpty()) {
            return PlatformServer.json(400, "The comment is empty", null);
        }
        if (type != 2) {
            m.state = type;
        }
        m.comments.add(PlatformServer.map("name", c.user(), "content", c.get("content", ""), "handleTime", System.currentTimeMillis(), "type", type));
        return PlatformServer.json(200, "ok", null);
    }

    /** Messages of the type whose name or kind holds the keyword, newest first. */
    List<Msg> list(int type, String keyword) {
        String key = keyword.trim().toLowerCase();
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            if (m.type == type && (m.name.toLowerCase().contains(key) || m.subTypeDescribe.toLowerCase().contains(key))) {
                list.add(m);
            }
        }
        list.sort((a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime) : b.id - a.id);
        return list;
    }

    /** Messages raised by the resource (syscode), newest first (the map's markers). */
    List<Msg> from(String source) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            if (m.source.equals(source) && m.type != 5) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return list;
    }

    Msg msg(String id) {
        for (Msg m : messages) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static PlatformServer.Reply listReply(List<Msg> list) {
        StringBuilder b = new StringBuilder();
        for (Msg m : list) {
            b.append("<Message>").append(PlatformServer.tags("ID", m.id, "Name", m.name, "Type", m.type, "SubTypeDescribe",
                    m.subTypeDescribe, "Level", m.level, "State", m.state, "CreateTime", m.createTime)).append("</Message>");
        }
        return PlatformServer.xml(200, "ok", b.toString());
    }

    /** The old detail (and the chain-store detail, whose Content is the message's extension as JSON). */
    private static PlatformServer.Reply detail(Msg m) {
        if (m == null) {
            return PlatformServer.xml(404, "no such message", null);
        }
        m.read = true;
        StringBuilder cams = new StringBuilder();
        for (Data.Camera cam : m.cameras) {
            cams.append(cams.length() > 0 ? "," : "").append(cam.id);
        }
        return PlatformServer.xml(200, "ok", "<MessageDetail>" + PlatformServer.tags("Name", m.name, "SubTypeDescribe", m.subTypeDescribe,
                "Level", m.level, "State", m.state, "CreateTime", m.createTime, "SourceID", m.source,
                "Content", m.ext != null ? PlatformServer.toJson(m.ext) : m.name + " (" + m.subTypeDescribe + ")",
                "PictureUrl", String.join(",", m.pictures), "RecordCameraID", cams.toString(), "SubmitMessage", m.submitMessage,
                "SubmitUser", m.submitUser, "SubmitTime", m.submitTime) + "</MessageDetail>");
    }

    static String time(long t) {
        synchronized (TIME) {
            return TIME.format(new Date(t));
        }
    }
}
