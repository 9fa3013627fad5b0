package com.pelnezo.ivms8700.platform;

import static com.pelnezo.ivms8700.platform.PlatformServer.json;
import static com.pelnezo.ivms8700.platform.PlatformServer.map;
import static com.pelnezo.ivms8700.platform.PlatformServer.page;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the iVMS-8700 platform: the chain store. Provinces and cities, stores with their cameras (Data's),
 * passenger flow computed per store and hour, assessment phrases and rating items, picture uploads (kept in the
 * server's pictures, served by getPic), visit plans with their stores, planned and temporary visits and their history.
 * All calls are JSON (the app sends mimeType=json). Changes are kept per server.
 */
final class ChainStoreApi {

    /** A province (parent 0) or a city. */
    private static final class Area {
        final int id;
        final int parent;
        final String name;

        Area(int id, int parent, String name) {
            this.id = id;
            this.parent = parent;
            this.name = name;
        }
    }

    private static final class Store {
        final int id;
        final int city;
        final String name;
        final String address;
        final List<Data.Camera> cameras = new ArrayList<>();

        Store(int id, int city, String name, String address, int... cameras) {
            this.id = id;
            this.city = city;
            this.name = name;
            this.address = address;
            for (int cam : cameras) {
                this.cameras.add(Data.camera(String.valueOf(cam)));
            }
        }
    }

    /** A rating item of a category, scored 0..max. */
    private static final class Item {
        final int id;
        final int category;
        final String name;
        final int max;

        Item(int id, int category, String name, int max) {
            this.id = id;
            this.category = category;
            this.name = name;
            this.max = max;
        }
    }

    /** A visit plan (a period): job id -> store id. */
    private static final class Plan {
        final int id;
        final String name;
        final Map<Integer, Integer> jobs = new LinkedHashMap<>();

        Plan(int id, LocalDate from, LocalDate to, int... jobStore) {
            this.id = id;
            this.name = from + "~" + to;
            for (int i = 0; i < jobStore.length; i += 2) {
                jobs.put(jobStore[i], jobStore[i + 1]);
            }
        }
    }

    /** A submitted visit: planned (job > 0, scores by item, suggestion) or temporary (job 0, assessment). */
    private static final class Result {
        final int id;
        final int store;
        final int job;
        final String text;
        final List<String> urls;
        final Map<Integer, Integer> scores;
        final LocalDateTime time;

        Result(int id, int store, int job, String text, List<String> urls, Map<Integer, Integer> scores, LocalDateTime time) {
            this.id = id;
            this.store = store;
            this.job = job;
            this.text = text;
            this.urls = urls;
            this.scores = scores;
            this.time = time;
        }
    }

    // Chinese names: the app's area search matches Chinese only (Zhejiang: Hangzhou, Ningbo; Jiangsu: Nanjing, Suzhou; Anhui)
    private final List<Area> areas = Arrays.asList(new Area(1, 0, "\u6d59\u6c5f\u7701"), new Area(2, 0, "\u6c5f\u82cf\u7701"),
            new Area(3, 0, "\u5b89\u5fbd\u7701"), new Area(11, 1, "\u676d\u5dde\u5e02"), new Area(12, 1, "\u5b81\u6ce2\u5e02"),
            new Area(21, 2, "\u5357\u4eac\u5e02"), new Area(22, 2, "\u82cf\u5dde\u5e02"));
    private final List<Store> stores = Arrays.asList(new Store(101, 11, "Store Xihu", "1 Xihu Avenue, Hangzhou", 1, 2),
            new Store(102, 11, "Store Binjiang", "88 Jiangnan Road, Hangzhou", 4, 5),
            new Store(103, 12, "Store Tianyi", "6 Tianyi Square, Ningbo", 6, 7),
            new Store(104, 21, "Store Xinjiekou", "2 Zhongshan Road, Nanjing", 3),
            new Store(105, 22, "Store Guanqian", "15 Guanqian Street, Suzhou", 8),
            new Store(106, 22, "Store Jinji Lake", "9 Xinggang Street, Suzhou"));
    // phrases hold no spaces: the app's assessment check refuses them (shelves tidy, entrance needs cleaning, staff
    // out of uniform, price tags missing, cashier queue too long, display out of order)
    private final List<String> phrases = Arrays.asList("\u8d27\u67b6\u6574\u9f50", "\u95e8\u53e3\u9700\u6e05\u6d01",
            "\u5458\u5de5\u672a\u7a7f\u5de5\u670d", "\u4ef7\u7b7e\u7f3a\u5931", "\u6536\u94f6\u6392\u961f\u8fc7\u957f",
            "\u9648\u5217\u4e0d\u89c4\u8303");
    private final String[] categories = {"", "Store appearance", "Service", "Goods"};
    private final List<Item> items = Arrays.asList(new Item(11, 1, "Entrance clean", 10), new Item(12, 1, "Signboard lit", 5),
            new Item(13, 1, "Window display", 10), new Item(21, 2, "Greeting customers", 10), new Item(22, 2, "Uniform worn", 5),
            new Item(31, 3, "Shelves stocked", 15), new Item(32, 3, "Prices labelled", 10), new Item(33, 3, "Stock rotation", 10));
    private final List<Plan> plans;
    private final List<Result> results = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(10);

    private ChainStoreApi() {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        LocalDate month = today.withDayOfMonth(1);
        plans = new ArrayList<>(Arrays.asList(new Plan(1, monday, monday.plusDays(6), 1, 101, 2, 102, 3, 103, 4, 104),
                new Plan(2, month, month.plusMonths(1).minusDays(1), 5, 101, 6, 103, 7, 104, 8, 105),
                new Plan(3, month.minusMonths(1), month.minusDays(1), 9, 105, 10, 106)));
        // the weekly plans of the 22 weeks before, each with a store left to visit: the plans fill more than a page (20)
        for (int w = 1; w <= 22; w++) {
            plans.add(new Plan(3 + w, monday.minusWeeks(w), monday.minusWeeks(w).plusDays(6), 10 + w, 101 + w % 6));
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        // suggestions hold no spaces either (the app's suggestion check refuses them): keep the entrance clean, well
        // kept, restock the shelves
        results.add(new Result(1, 101, 1, "\u4fdd\u6301\u95e8\u53e3\u6e05\u6d01", Arrays.asList("/pic/store_101_1.jpg"),
                scores(11, 6, 12, 5, 13, 8, 21, 9, 22, 5, 31, 12, 32, 10, 33, 7), now.minusDays(1)));
        results.add(new Result(2, 105, 9, "\u6574\u4f53\u826f\u597d", Arrays.asList("/pic/store_105_1.jpg", "/pic/store_105_2.jpg"),
                scores(11, 10, 12, 5, 13, 9, 21, 10, 22, 5, 31, 14, 32, 10, 33, 9), now.minusDays(40)));
        results.add(new Result(3, 106, 10, "\u53ca\u65f6\u8865\u8d27", new ArrayList<>(),
                scores(11, 7, 12, 3, 13, 6, 21, 8, 22, 5, 31, 6, 32, 8, 33, 5), now.minusDays(38)));
        results.add(new Result(4, 104, 0, "\u6536\u94f6\u6392\u961f\u8fc7\u957f", Arrays.asList("/pic/store_104_1.jpg"), null, now.minusDays(5)));
        results.add(new Result(5, 102, 0, "\u8d27\u67b6\u6574\u9f50", new ArrayList<>(), null, now.minusDays(2)));
    }

    private static Map<Integer, Integer> scores(int... idScore) {
        Map<Integer, Integer> m = new LinkedHashMap<>();
        for (int i = 0; i < idScore.length; i += 2) {
            m.put(idScore[i], idScore[i + 1]);
        }
        return m;
    }

    static void register(PlatformServer s) {
        ChainStoreApi a = new ChainStoreApi();
        s.routeSession("/msp/getAllProvincesAndCities", c -> {
            List<Object> list = new ArrayList<>();
            for (Area p : a.children(0)) {
                List<Object> cities = new ArrayList<>();
                for (Area city : a.children(p.id)) {
                    cities.add(node(city));
                }
                list.add(map("province", node(p), "cities", cities));
            }
            return list.isEmpty() ? json(201, "no area", null) : json(200, "ok", page(list, c.getInt("curPage", 1), c.getInt("numPerPage", 20)));
        });
        // resourceID -1: the provinces; a province: its cities
        s.routeSession("/msp/getAreaList", c -> {
            List<Object> list = new ArrayList<>();
            for (Area area : a.children(Math.max(0, c.getInt("resourceID", -1)))) {
                list.add(node(area));
            }
            return json(200, "ok", map("NodeList", page(list, c.getInt("curPage", 1), c.getInt("numPerPage", 20))));
        });
        // the stores of the area (-1: all), with their cameras counted
        s.routeSession("/msp/getStoreList", c -> {
            List<Object> list = new ArrayList<>();
            for (Store st : a.storesIn(c.getInt("resourceID", -1))) {
                list.add(map("id", st.id, "name", st.name, "nodeType", 2, "pid", String.valueOf(st.city), "cameraTotal", st.cameras.size(),
                        "cameraOnline", Data.where(st.cameras, cam -> cam.online).size()));
            }
            return json(200, "ok", map("NodeList", page(list, c.getInt("curPage", 1), c.getInt("numPerPage", 20))));
        });
        s.routeSession("/msp/getFlowChart", a::flowChart);
        s.routeSession("/msp/getAssessment", c -> {
            List<Object> list = new ArrayList<>();
            for (String p : a.phrases) {
                list.add(map("description", p));
            }
            return json(200, "ok", map("Assessment", list));
        });
        // a check from a store camera's live view: kept as a temporary visit of the camera's store
        s.routeSession("/msp/uploadAssessment", c -> {
            Store st = Data.first(a.stores, x -> Data.first(x.cameras, cam -> cam.syscode.equals(c.get("sysCode", ""))) != null);
            if (st == null) {
                return json(231, "The camera belongs to no store", null);
            }
            List<String> urls = new ArrayList<>();
            if (!c.get("img", "").isEmpty()) {
                urls.add(c.get("img"));
            }
            a.results.add(new Result(a.ids.incrementAndGet(), st.id, 0, c.get("assessment", ""), urls, null, LocalDateTime.now().withNano(0)));
            return json(200, "ok", null);
        });
        // one picture in Base64 (Image): Params.url
        s.routeSession("/msp/uploadImg", c -> c.get("Image", "").isEmpty() ? json(400, "no picture", null)
                : json(200, "ok", map("url", a.keep(s, Base64.getMimeDecoder().decode(c.get("Image"))))));
        // pictures in Base64 (imgs, a JSON array) or as multipart files pic0, pic1...: Params.url, a list
        s.routeSession("/msp/uploadImgs", c -> {
            List<String> urls = new ArrayList<>();
            for (String img : strings(c.get("imgs", ""))) {
                urls.add(a.keep(s, Base64.getMimeDecoder().decode(img)));
            }
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                if (e.getKey().matches("pic\\d+")) {
                    urls.add(a.keep(s, e.getValue().getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
            return urls.isEmpty() ? json(400, "no picture", null) : json(200, "ok", map("url", urls));
        });
        s.routeSession("/msp/getAssessmentItems", c -> {
            List<Object> list = new ArrayList<>();
            for (int cat = 1; cat < a.categories.length; cat++) {
                List<Object> subs = new ArrayList<>();
                for (Item it : a.items) {
                    if (it.category == cat) {
                        subs.add(map("subCategoryID", String.valueOf(it.id), "subCategoryName", it.name, "subCategoryScore", it.max));
                    }
                }
                list.add(map("categoryID", String.valueOf(cat), "categoryName", a.categories[cat], "subCategories", subs));
            }
            return json(200, "ok", list);
        });
        // 253: the store is not in the plan's job; 251: the job was rated already. A rated job leaves the plan's list.
        s.routeSession("/msp/submitPlanAssessment", c -> {
            int job = c.getInt("jobID", 0);
            Plan plan = a.planOf(job);
            if (plan == null || plan.jobs.get(job) != c.getInt("storeID", -1)) {
                return json(253, "The store is not in the plan", null);
            }
            synchronized (a) {
                if (a.result(job) != null) {
                    return json(251, "The store has already been rated", null);
                }
                Map<Integer, Integer> scores = new LinkedHashMap<>();
                Matcher m = Pattern.compile("\"(\\d+)\"\\s*:\\s*(-?\\d+)").matcher(c.get("scores", ""));
                while (m.find()) {
                    Item it = Data.first(a.items, x -> String.valueOf(x.id).equals(m.group(1)));
                    if (it != null) {
                        scores.put(it.id, Math.max(0, Math.min(it.max, Integer.parseInt(m.group(2)))));
                    }
                }
                a.results.add(new Result(a.ids.incrementAndGet(), plan.jobs.get(job), job, c.get("suggestion", ""), strings(c.get("urls", "")),
                        scores, LocalDateTime.now().withNano(0)));
            }
            return json(200, "ok", null);
        });
        s.routeSession("/msp/submitTempAssessment", c -> {
            Store st = a.store(c.getInt("storeID", -1));
            if (st == null) {
                return json(404, "no such store", null);
            }
            a.results.add(new Result(a.ids.incrementAndGet(), st.id, 0, c.get("assessment", ""), strings(c.get("urls", "")), null,
                    LocalDateTime.now().withNano(0)));
            return json(200, "ok", null);
        });
        // the plans with stores left to visit, page by page
        s.routeSession("/msp/getOverviewInspectionJobPage", c -> a.plans(c, false));
        // the stores left to visit in the plan
        s.routeSession("/msp/getInspectionJobPage", c -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, Integer> job : a.jobs(c.getInt("planID", 0))) {
                Store st = a.store(job.getValue());
                if (a.result(job.getKey()) == null) {
                    list.add(map("storeID", String.valueOf(st.id), "name", st.name, "jobID", String.valueOf(job.getKey()), "address", st.address));
                }
            }
            return list.isEmpty() ? json(201, "no store to visit", null) : json(200, "ok", list);
        });
        // the plans with rated stores, page by page
        s.routeSession("/msp/getOverviewOfflineInspectionResultList", c -> a.plans(c, true));
        // the rated stores of the plan with their total score
        s.routeSession("/msp/getOfflineInspectionResultList", c -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, Integer> job : a.jobs(c.getInt("planID", 0))) {
                Result r = a.result(job.getKey());
                if (r != null) {
                    list.add(map("storeID", String.valueOf(r.store), "name", a.store(r.store).name, "jobID", String.valueOf(r.job),
                            "resultID", String.valueOf(r.id), "score", r.scores.values().stream().mapToInt(Integer::intValue).sum()));
                }
            }
            return list.isEmpty() ? json(201, "no rated store", null) : json(200, "ok", list);
        });
        // temporary visits, newest first (results are kept in time order)
        s.routeSession("/msp/getTempInspectionHistoryList", c -> {
            List<Object> list = new ArrayList<>();
            for (Result r : a.results) {
                if (r.job == 0) {
                    list.add(0, map("storeID", String.valueOf(r.store), "name", a.store(r.store).name, "resultID", String.valueOf(r.id),
                            "date", r.time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
                }
            }
            return list.isEmpty() ? json(201, "no temporary visit", null)
                    : json(200, "ok", map("counts", list.size(), "stores", page(list, c.getInt("curPage", 1), c.getInt("numPerPage", 20))));
        });
        s.routeSession("/msp/getTempHistoryDetail", c -> {
            Result r = a.result(c, false);
            return r == null ? json(404, "no such visit", null) : json(200, "ok", map("assessment", r.text, "urls", r.urls));
        });
        s.routeSession("/msp/getPlanHistoryDetail", c -> {
            Result r = a.result(c, true);
            if (r == null) {
                return json(404, "no such visit", null);
            }
            List<Object> cats = new ArrayList<>();
            int total = 0;
            for (int cat = 1; cat < a.categories.length; cat++) {
                List<Object> subs = new ArrayList<>();
                int sum = 0;
                for (Item it : a.items) {
                    if (it.category == cat) {
                        int score = r.scores.getOrDefault(it.id, 0);
                        sum += score;
                        subs.add(map("subCategoryName", it.name, "subCategoryScore", score));
                    }
                }
                total += sum;
                cats.add(map("categoryName", a.categories[cat], "categoryScore", String.valueOf(sum), "subCategories", subs));
            }
            return json(200, "ok", map("scores", total, "suggestion", r.text, "urls", r.urls, "categories", cats));
        });
    }

    private static Map<String, Object> node(Area a) {
        return map("id", a.id, "name", a.name, "nodeType", 1, "pid", String.valueOf(a.parent));
    }

    /** The strings of a JSON array of strings. */
    private static List<String> strings(String json) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]++|\\\\.)*+)\"").matcher(json);
        while (m.find()) {
            Matcher u = Pattern.compile("\\\\u([0-9a-fA-F]{4})|\\\\(.)").matcher(m.group(1));
            StringBuffer b = new StringBuffer();
            while (u.find()) {
                u.appendReplacement(b, Matcher.quoteReplacement(u.group(1) != null ? String.valueOf((char) Integer.parseInt(u.group(1), 16)) : u.group(2)));
            }
            out.add(u.appendTail(b).toString());
        }
        return out;
    }

    /** Keeps an uploaded picture in the server's pictures; its url (getPic serves it). */
    private String keep(PlatformServer s, byte[] img) {
        String url = "/pic/upload_" + ids.incrementAndGet() + (img.length > 0 && img[0] == (byte) 0x89 ? ".png" : ".jpg");
        s.pictures.put(url, img);
        return url;
    }

    private List<Area> children(int parent) {
        return Data.where(areas, x -> x.parent == parent);
    }

    private Store store(int id) {
        return Data.first(stores, x -> x.id == id);
    }

    /** The stores of the area: -1 all, a province, a city. */
    private List<Store> storesIn(int area) {
        return Data.where(stores, x -> area == -1 || x.city == area || Data.first(areas, y -> y.id == x.city).parent == area);
    }

    private Plan planOf(int job) {
        return Data.first(plans, p -> p.jobs.containsKey(job));
    }

    private List<Map.Entry<Integer, Integer>> jobs(int plan) {
        Plan p = Data.first(plans, x -> x.id == plan);
        return p == null ? new ArrayList<>() : new ArrayList<>(p.jobs.entrySet());
    }

    /** The planned visit of the job, or null. */
    private Result result(int job) {
        return Data.first(results, r -> r.job == job);
    }

    /** The planned (or temporary) visit of the call's storeID and resultID, or null. */
    private Result result(PlatformServer.Call c, boolean planned) {
        return Data.first(results, r -> String.valueOf(r.id).equals(c.get("resultID")) && String.valueOf(r.store).equals(c.get("storeID"))
                && (r.job > 0) == planned);
    }

    /** The plans with stores rated (rated) or left to visit: {planCounts, plans: [{planID, planName}]}; 201 when none. */
    private PlatformServer.Reply plans(PlatformServer.Call c, boolean rated) {
        List<Object> list = new ArrayList<>();
        for (Plan p : plans) {
            if (Data.first(new ArrayList<>(p.jobs.keySet()), job -> (result(job) != null) == rated) != null) {
                list.add(map("planID", String.valueOf(p.id), "planName", p.name));
            }
        }
        return list.isEmpty() ? json(201, "no plan", null)
                : json(200, "ok", map("planCounts", list.size(), "plans", page(list, c.getInt("curPage", 1), c.getInt("numPerPage", 20))));
    }

    /**
     * Passenger flow of all stores (resourceID -1), an area (CU_id) or a store (R_id): type 1 a day (startTime
     * yyyy-MM-dd) by hour, 2 a week from startTime by day, 3 a month (yyyy-MM) by day, 4 a year (yyyy) by month.
     * Params {TotalFlow, Flow: [{time, numberIn}]}; 201 when no store is in the scope.
     */
    private PlatformServer.Reply flowChart(PlatformServer.Call c) {
        String res = c.get("resourceID", "-1");
        String start = c.get("startTime", "");
        List<Store> scope;
        LocalDate from;
        try {
            scope = res.startsWith("R_") ? Data.where(stores, x -> ("R_" + x.id).equals(res))
                    : storesIn(Integer.parseInt(res.startsWith("CU_") ? res.substring(3) : res));
            from = start.length() == 4 ? LocalDate.of(Integer.parseInt(start), 1, 1)
                    : start.length() == 7 ? YearMonth.parse(start).atDay(1) : LocalDate.parse(start);
        } catch (Exception e) {
            return json(400, "bad resourceID or startTime", null);
        }
        if (scope.isEmpty()) {
            return json(201, "no store", null);
        }
        int type = c.getInt("type", 1);
        List<Object> points = new ArrayList<>();
        long total = 0;
        int n = type == 1 ? 24 : type == 2 ? 7 : type == 3 ? from.lengthOfMonth() : 12;
        for (int i = 0; i < n; i++) {
            LocalDate d = type == 1 ? from : type == 4 ? from.plusMonths(i) : from.plusDays(i);
            LocalDate to = type == 4 ? d.plusMonths(1) : d.plusDays(1);
            long count = 0;
            for (Store st : scope) {
                for (LocalDate day = d; day.isBefore(to); day = day.plusDays(1)) {
                    for (int h = type == 1 ? i : 0; h < (type == 1 ? i + 1 : 24); h++) {
                        count += people(st.id, day, h);
                    }
                }
            }
            total += count;
            points.add(map("time", type == 1 ? String.format("%02d:00", i) : type == 4 ? d.toString().substring(0, 7) : d.toString().substring(5),
                    "numberIn", count));
        }
        return json(200, "ok", map("TotalFlow", total, "Flow", points));
    }

    /** People entering the store in the hour: 0 outside the opening hours (9-22) and in the future; more at rush hours and weekends. */
    private static long people(int store, LocalDate day, int hour) {
        if (hour < 9 || hour > 21 || day.atTime(hour, 0).isAfter(LocalDateTime.now())) {
            return 0;
        }
        long x = ((store * 1000003L + day.toEpochDay()) * 31 + hour) * 0x9E3779B97F4A7C15L;
        return ((hour == 12 || hour == 13 || hour >= 18 && hour <= 20 ? 30 : 10) + store % 10 * 2 + Math.floorMod(x >>> 40, 12))
                * (day.getDayOfWeek().getValue() > 5 ? 2 : 1);
    }
}
