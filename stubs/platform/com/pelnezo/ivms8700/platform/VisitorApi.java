package com.pelnezo.ivms8700.platform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in of the iVMS-8700 platform: visitors (identities, hosts and their departments, appointments found by QR
 * code or visit code, registration of an appointment's arrival and quick registration of a new visitor).
 */
final class VisitorApi {

    /** id, name */
    static final List<Map<String, Object>> IDENTITIES = Arrays.asList(PlatformServer.map("id", "1", "name", "Guest"),
            PlatformServer.map("id", "2", "name", "Contractor"), PlatformServer.map("id", "3", "name", "Courier"));
    /** Hosts: id, department name, personName (written as the app's name filter allows: no spaces), room */
    static final List<Map<String, Object>> MASTERS = Arrays.asList(
            PlatformServer.map("id", "101", "name", "R&D", "personName", "\u674e\u96f7", "room", "A-301"),
            PlatformServer.map("id", "102", "name", "Sales", "personName", "\u97e9\u6885\u6885", "room", "B-105"),
            PlatformServer.map("id", "103", "name", "R&D", "personName", "\u5f20\u4f1f", "room", "A-302"));
    /**
     * Visitors by the elements of the answer (guest/bean/VisitorInfoParam); Code is the visit code, VisitorSyscode
     * the QR code's text, Registered the time of arrival (null until registered).
     */
    final List<Map<String, String>> visitors = new CopyOnWriteArrayList<>();
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private VisitorApi() {
        long now = System.currentTimeMillis();
        appointment("Wang Fang", "2", "1", "0", "13900000001", "\u6caaC24680", MASTERS.get(0), "Project review", now, "357911");
        appointment("Zhao Min", "1", "3", "1", "13900000002", "", MASTERS.get(1), "Parcel delivery", now, "246810");
    }

    static VisitorApi of(PlatformServer s) {
        return (VisitorApi) s.areas.computeIfAbsent("visitor", k -> new VisitorApi());
    }

    private Map<String, String> appointment(String name, String sex, String identity, String vip, String phone,
            String car, Map<String, Object> master, String reason, long start, String code) {
        Map<String, String> v = new LinkedHashMap<>();
        String id = String.valueOf(visitors.size() + 1);
        v.put("VisitorID", id);
        v.put("VisitorName", name);
        v.put("VisitorSex", sex);
        v.put("IdentityID", identity);
        v.put("IdentityName", "");
        for (Map<String, Object> i : IDENTITIES) {
            if (i.get("id").equals(identity)) {
                v.put("IdentityName", (String) i.get("name"));
            }
        }
        v.put("IsVip", vip);
        v.put("Population", "1");
        v.put("PhoneNumber", phone);
        v.put("CarNumber", car);
        v.put("MasterID", master == null ? "-1" : (String) master.get("id"));
        v.put("MasterName", master == null ? "" : (String) master.get("personName"));
        v.put("MasterRoomNumber", master == null ? "" : (String) master.get("room"));
        v.put("Reason", reason);
        synchronized (TIME) {
            v.put("StartTime", TIME.format(new Date(start)));
            v.put("EndTime", TIME.format(new Date(start + 4 * 3600000L)));
        }
        v.put("VisitorSyscode", "VIS" + (1000 + visitors.size() + 1));
        v.put("Code", code);
        v.put("CardNum", "");
        visitors.add(v);
        return v;
    }

    static void register(PlatformServer s) {
        VisitorApi a = of(s);
        s.routeSession("/msp/getVisitorIdentity", c -> PlatformServer.xml(200, "ok",
                PlatformServer.tags("VisitorIdentitys", PlatformServer.toJson(IDENTITIES))));
        s.routeSession("/msp/getDepartment", c -> {
            String key = c.get("masterName", "").trim().toLowerCase();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : MASTERS) {
                if (((String) m.get("personName")).toLowerCase().contains(key) || ((String) m.get("name")).toLowerCase().contains(key)) {
                    list.add(PlatformServer.map("id", m.get("id"), "name", m.get("name"), "personName", m.get("personName")));
                }
            }
            return PlatformServer.xml(200, "ok", PlatformServer.tags("Department", PlatformServer.toJson(list)));
        });
        // cardType 3: QR code (the visitor's syscode), 4: visit code
        s.routeSession("/msp/getVisitorInfo", c -> {
            Map<String, String> v = a.find(c.getInt("cardType", 0) == 3 ? "VisitorSyscode" : "Code", c.get("cardCode", "").trim());
            return v == null ? PlatformServer.xml(404, "No visitor with this code", null) : PlatformServer.xml(200, "ok", params(v));
        });
        s.routeSession("/msp/visitorRegister", a::visitorRegister);
    }

    /** operateType 1: quick registration of a new visitor; otherwise the arrival of an appointment (visitorID or code). */
    private synchronized PlatformServer.Reply visitorRegister(PlatformServer.Call c) {
        String now;
        synchronized (TIME) {
            now = TIME.format(new Date());
        }
        Map<String, String> v;
        if (c.getInt("operateType", 0) == 1) {
            if (c.get("visitorName", "").isEmpty()) {
                return PlatformServer.xml(400, "The visitor's name is missing", null);
            }
            Map<String, Object> master = null;
            for (Map<String, Object> m : MASTERS) {
                if (m.get("id").equals(c.get("masterID"))) {
                    master = m;
                }
            }
            if (master == null) {
                return PlatformServer.xml(400, "No such host", null);
            }
            v = appointment(c.get("visitorName"), c.get("visitorSex", "3"), c.get("visitorIdentityID", "0"), c.get("isVip", "0"),
                    c.get("phoneNumber", ""), c.get("carNumber", ""), master, c.get("reason", ""), System.currentTimeMillis(),
                    String.valueOf(100000 + visitors.size() + 1));
            v.put("Population", String.valueOf(c.getInt("visitorPopulation", 1)));
            v.put("StartTime", c.get("startTime", v.get("StartTime")));
            v.put("EndTime", c.get("endTime", v.get("EndTime")));
        } else {
            v = find("VisitorID", c.get("visitorID", ""));
            if (v == null) {
                v = find("VisitorSyscode", c.get("code", ""));
            }
            if (v == null) {
                return PlatformServer.xml(404, "No such appointment", null);
            }
            if (v.get("Registered") != null) {
                return PlatformServer.xml(409, "This visitor was registered at " + v.get("Registered"), null);
            }
        }
        v.put("CardNum", c.get("cardNum", ""));
        v.put("Registered", now);
        return PlatformServer.xml(200, "ok", PlatformServer.tags("VisitorID", v.get("VisitorID"), "Code", v.get("Code")));
    }

    private Map<String, String> find(String key, String value) {
        for (Map<String, String> v : visitors) {
            if (v.get(key).equalsIgnoreCase(value)) {
                return v;
            }
        }
        return null;
    }

    private static String params(Map<String, String> v) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : v.entrySet()) {
            b.append(PlatformServer.tags(e.getKey(), e.getValue()));
        }
        return b.toString();
    }
}
