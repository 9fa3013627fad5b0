/*
 * Keeps one AlarmApi per PlatformServer in s.areas under "alarm", created on the first of() call
 * with four sub-systems and seven zones, so routes and tests share the same mutable objects.
 * Disarming or clearing a sub-system drops the alarm flag of every one of its zones, and the
 * sub-system list counts those flags back as alarmZoneNum. Zone control is refused while the
 * zone's sub-system is armed. Device arm states live in s.states: sendDeviceState and setArmConf's
 * SET write them, and its GET reads them, falling back to the device's armState.
 */
package com.pelnezo.ivms8700.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the iVMS-8700 platform: alarm hosts' sub-systems and zones (arm, disarm, clear alarm, bypass, restore)
 * and the device alarm (arm/disarm of Data's devices through the platform and the MAG's setArmConf, kept in
 * server.states).
 */
final class AlarmApi {

    /** A sub-system of an alarm host; state 1 armed, 2 disarmed, 0 unknown (offline). */
    static final class Subsystem {
        final int id;
        final String syscode;
        final String name;
        final String host;
        final int controlUnit;
        final boolean online;
        int state;

        Subsystem(int id, String name, String host, int controlUnit, boolean online, int state) {
            this.id = id;
            this.syscode = String.format("subsys%03d", id);
            this.name = name;
            this.host = host;
            this.controlUnit = controlUnit;
            this.online = online;
            this.state = state;
        }
    }

    /** A zone (defence) of a sub-system, placed in a region; state 1 bypassed, 2 normal. */
    static final class Zone {
        final int id;
        final String syscode;
        final String name;
        final Subsystem sub;
        final int region;
        final int resControl;
        int state = 2;
        boolean alarm;

        Zone(int id, String name, Subsystem sub, int region, boolean alarm, int resControl) {
            this.id = id;
            this.syscode = String.format("zone%03d", id);
            this.name = name;
            this.sub = sub;
            this.region = region;
            this.alarm = alarm;
            this.resControl = resControl;
        }
    }

    /** This server's sub-systems and zones, with the states the app changes. */
    final List<Subsystem> subsystems = new ArrayList<>();
    final List<Zone> zones = new ArrayList<>();

    private AlarmApi() {
        Subsystem a = new Subsystem(1, "Main Building", "Alarm host A", 1, true, 2);
        Subsystem b = new Subsystem(2, "Parking", "Alarm host A", 1, true, 1);
        Subsystem c = new Subsystem(3, "Warehouse", "Alarm host B", 2, true, 1);
        Subsystem d = new Subsystem(4, "Remote Gate", "Alarm host C", 3, false, 0);
        subsystems.addAll(List.of(a, b, c, d));
        zones.add(new Zone(1, "Front door contact", a, 2, true, 1));
        zones.add(new Zone(2, "Lobby PIR", a, 2, false, 1));
        zones.add(new Zone(3, "Server room smoke", a, 1, false, 0));
        zones.add(new Zone(4, "Gate beam", b, 3, true, 1));
        zones.add(new Zone(5, "Ramp PIR", b, 3, false, 1));
        zones.add(new Zone(6, "Loading bay beam", c, 4, true, 1));
        zones.add(new Zone(7, "Gate contact", d, 5, false, 1));
    }

    static AlarmApi of(PlatformServer s) {
        return (AlarmApi) s.areas.computeIfAbsent("alarm", k -> new AlarmApi());
    }

    static void register(PlatformServer s) {
        AlarmApi a = of(s);
        s.routeSession("/msp/getSubsystemFromControlUnit", c -> {
            List<Object> list = new ArrayList<>();
            int unit = c.getInt("curControlUnitID", -1);
            for (Subsystem sub : a.subsystems) {
                if (sub.controlUnit == unit) {
                    list.add(a.subsystem(sub));
                }
            }
            return PlatformServer.json(200, "ok", PlatformServer.map("total", list.size(),
                    "list", PlatformServer.page(list, c.getInt("curPage", 1), c.getInt("numPerPage", 20))));
        });
        s.routeSession("/msp/getZoneFromSubsystem", c -> a.zones(c, c.get("subsystemSyscode", ""), -1));
        s.routeSession("/msp/getZoneFromRegion", c -> a.zones(c, null, c.getInt("curRegionID", -1)));
        s.routeSession("/msp/getStatusBySyscode", c -> {
            Subsystem sub = a.subsystem(c.get("syscode", ""));
            return sub == null ? PlatformServer.json(404, "no such sub-system", null)
                    : PlatformServer.json(200, "ok", PlatformServer.map("state", sub.state));
        });
        // controlFlag 1 arm, 2 disarm, 3 clear alarm; answers the new state
        s.routeSession("/msp/controlSubsystem", c -> {
            Subsystem sub = a.subsystem(c.get("subsystemSyscode", ""));
            int flag = c.getInt("controlFlag", 0);
            if (sub == null || flag < 1 || flag > 3) {
                return PlatformServer.json(400, "no such sub-system or control", null);
            }
            if (!sub.online) {
                return PlatformServer.json(500, "The alarm host is offline", null);
            }
            synchronized (a) {
                if (flag != 3) {
                    sub.state = flag;
                }
                if (flag != 1) {
                    for (Zone z : a.zones) {
                        if (z.sub == sub) {
                            z.alarm = false;
                        }
                    }
                }
            }
            return PlatformServer.json(200, "ok", PlatformServer.map("state", sub.state));
        });
        // controlFlag 2 bypass, 1 restore; refused while the zone's sub-system is armed; answers the flag
        s.routeSession("/msp/controlZone", c -> {
            Zone z = a.zone(c.get("zoneSyscode", ""));
            int flag = c.getInt("controlFlag", 0);
            if (z == null || (flag != 1 && flag != 2)) {
                return PlatformServer.json(400, "no such zone or control", null);
            }
            if (z.resControl == 0) {
                return PlatformServer.json(403, "No permission to control this zone", null);
            }
            if (z.sub.state == 1) {
                return PlatformServer.json(500, "The sub-system is armed: disarm it before bypassing or restoring a zone", null);
            }
            z.state = flag == 2 ? 1 : 2;
            return PlatformServer.json(200, "ok", PlatformServer.map("state", flag));
        });
        // device alarm arm (1) / disarm (2), read back as XML (devicealarm/ControlCallBackBean)
        s.routeSession("/msp/sendDeviceState", c -> {
            String code = c.get("deviceSyscode", "");
            int state = c.getInt("deviceState", 0);
            Data.Device d = device(code);
            if (d == null || (state != 1 && state != 2)) {
                return PlatformServer.xml(400, "no such alarm device or state", null);
            }
            if (!d.online) {
                return PlatformServer.xml(500, "The device is offline", null);
            }
            s.states.put(code, state);
            return PlatformServer.xml(200, "ok", null);
        });
        s.route("/mag/setArmConf", c -> setArmConf(s, c));
    }

    /**
     * MAG transmit to an alarm device: GETDEVICECONFIG answers its alarm-in config (IsUseAlarmIn from the device's
     * state), SETDEVICECONFIG arms or disarms it by the IsUseAlarmIn of the ConfigXML sent.
     */
    private static PlatformServer.Reply setArmConf(PlatformServer s, PlatformServer.Call c) {
        Data.Device d = device(between(c.body, "<IndexCode>", "</IndexCode>"));
        String inner;
        if (d == null) {
            inner = "<Status>404</Status><Description>no such alarm device</Description>";
        } else if (c.body.contains("SETDEVICECONFIG")) {
            s.states.put(d.syscode, c.body.contains("<IsUseAlarmIn>1</IsUseAlarmIn>") ? 1 : 2);
            inner = "<Status>200</Status><Description>ok</Description>";
        } else {
            inner = "<Status>200</Status><Description>ok</Description><Params><ALARMININFO><AlarmInName>" + d.name
                    + "</AlarmInName><IsUseAlarmIn>" + (s.states.getOrDefault(d.syscode, d.armState) == 1 ? 1 : 0)
                    + "</IsUseAlarmIn></ALARMININFO></Params>";
        }
        return PlatformServer.mag(20, 200, "<PPVSPMessage>" + inner + "</PPVSPMessage>");
    }

    private PlatformServer.Reply zones(PlatformServer.Call c, String subCode, int region) {
        List<Object> list = new ArrayList<>();
        for (Zone z : zones) {
            if (subCode != null ? z.sub.syscode.equals(subCode) : z.region == region) {
                list.add(PlatformServer.map("ID", z.id, "sysCode", z.syscode, "name", z.name, "state", z.state,
                        "isOnline", z.sub.online ? 1 : 0, "userCapability", "1", "nodeType", 9, "pID", z.sub.id,
                        "pSysCode", z.sub.syscode, "subsystemSysCode", z.sub.syscode, "resControl", z.resControl));
            }
        }
        return PlatformServer.json(200, "ok", PlatformServer.page(list, c.getInt("curPage", 1), c.getInt("numPerPage", 999)));
    }

    private Map<String, Object> subsystem(Subsystem s) {
        int alarms = 0;
        for (Zone z : zones) {
            if (z.sub == s && z.alarm) {
                alarms++;
            }
        }
        return PlatformServer.map("ID", s.id, "sysCode", s.syscode, "name", s.name, "hostName", s.host,
                "alarmZoneNum", alarms, "state", s.state, "isOnline", s.online ? 1 : 0, "userCapability", "1",
                "nodeType", 8, "cascadeFlag", 0, "resControl", 1);
    }

    Subsystem subsystem(String syscode) {
        for (Subsystem s : subsystems) {
            if (s.syscode.equals(syscode)) {
                return s;
            }
        }
        return null;
    }

    Zone zone(String syscode) {
        for (Zone z : zones) {
            if (z.syscode.equals(syscode)) {
                return z;
            }
        }
        return null;
    }

    /** An alarm device: a device of Data (its arm state is kept in server.states by its syscode). */
    static Data.Device device(String syscode) {
        return Data.first(Data.DEVICES, d -> d.syscode.equals(syscode));
    }

    static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        int j = i < 0 ? -1 : s.indexOf(b, i + a.length());
        return j < 0 ? "" : s.substring(i + a.length(), j);
    }
}
