/*
 * Drives the passenger-flow screen through each period (day, week, month, year), then narrows the
 * scope from all stores to an area and then to one store, checking after each change that the
 * screen agrees with the test platform. assertShows asks the platform's /msp/getFlowChart for the
 * resource, type and start the screen should be showing. It then waits until the chart's line
 * holds the platform's numberIn figures, and checks the label text and the total. pick presses a
 * period button and turns its wheel picker, and line reads the chart's values by reflection. The
 * test assigns platform, and stop() shuts it down afterwards.
 */
package com.pelnezo.ivms8700.chainstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.pelnezo.ivms8700.AppDriver;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.platform.PlatformServer;

import java.text.DecimalFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: the passenger-flow chart by day, week, month and year, for all stores, an area or a store. */
@RunWith(RobolectricTestRunner.class)
public class FlowChartTest {

    /**
     * The test platform the app talks to; assertShows queries it directly for the expected
     * figures.
     */
    private PlatformServer platform;

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void theTotalAndTheLineFollowThePlatformsFiguresForEachPeriodAndScope() throws Exception {
        platform = ChainStore.platform();
        Activity home = ChainStore.login(platform);
        AppDriver.until(() -> AppDriver.texts(home).contains("Passenger flow"));
        Activity flow = AppDriver.openModule(home, "Passenger flow");
        LocalDate today = LocalDate.now();
        String year = String.valueOf(today.getYear());
        // The screen opens on today for all stores, so the first chart is resource "-1" with type
        // 1 (day) starting today, labelled with today's full date.
        assertShows(flow, "-1", 1, today.toString(), year + "\u5e74" + today.getMonthValue() + "\u6708" + today.getDayOfMonth() + "\u65e5");

        // One row back on the day wheel selects yesterday, which is still type 1.
        pick(flow, R.id.rb_day, R.id.chain_wheel_day, 1);
        LocalDate yesterday = today.minusDays(1);
        assertShows(flow, "-1", 1, yesterday.toString(),
                yesterday.getYear() + "\u5e74" + yesterday.getMonthValue() + "\u6708" + yesterday.getDayOfMonth() + "\u65e5");
        pick(flow, R.id.rb_week, R.id.chain_wheel_week, 1);
        // with(MONDAY) gives this week's Monday, and one week back gives the start of last week,
        // which is what one row back on the week wheel selects; the label shows it zero-padded,
        // e.g. month 3, day 4 gives "(03.04-".
        LocalDate monday = today.with(DayOfWeek.MONDAY).minusWeeks(1);
        assertShows(flow, "-1", 2, monday.toString(), String.format("(%02d.%02d-", monday.getMonthValue(), monday.getDayOfMonth()));
        // Month and year pickers are confirmed without turning, so they keep the current month and
        // year; the month start is the "yyyy-MM" prefix of today's ISO date, and wheel id 0 is
        // never looked up because rows is 0.
        pick(flow, R.id.rb_month, 0, 0);
        assertShows(flow, "-1", 3, today.toString().substring(0, 7), year + "\u5e74" + today.getMonthValue() + "\u6708");
        pick(flow, R.id.rb_year, 0, 0);
        assertShows(flow, "-1", 4, year, year + "\u5e74");
        // another period's picker is cancelled: the year stays the period of the next chart (type 4, not 1)
        AppDriver.click(flow, R.id.rb_day);
        ShadowDialog.getLatestDialog().cancel();
        AppDriver.idle(0);

        AppDriver.click(flow, R.id.ll_select_area);
        // The area list opens as another activity; the second element of the returned array is
        // that activity, which the test waits on before tapping.
        Object[] areas = ChainStore.open(flow);
        Activity areaList = (Activity) areas[1];
        assertTrue(AppDriver.until(() -> AppDriver.texts(areaList).contains("\u6d59\u6c5f\u7701")));
        ExpandableListView provinces = ChainStore.find(areaList.getWindow().getDecorView(), ExpandableListView.class);
        // Row 1 expands the province and row 3 is the city under it; the resource becomes CU_11
        // while the type stays 4 from the year period.
        ChainStore.tap(provinces, 1);
        ChainStore.tap(provinces, 3); // Zhejiang's Hangzhou
        ChainStore.result(flow, areas);
        assertShows(flow, "CU_11", 4, year, "\u676d\u5dde\u5e02");

        AppDriver.click(flow, R.id.ll_select_store);
        Object[] stores = ChainStore.open(flow);
        Activity storeList = (Activity) stores[1];
        assertTrue(AppDriver.until(() -> AppDriver.texts(storeList).contains("Store Binjiang")));
        // Row 2 of the store list is the store whose resource is R_102, still charted by year.
        ChainStore.tap((ListView) storeList.findViewById(R.id.chain_flow_store_list), 2);
        ChainStore.result(flow, stores);
        assertShows(flow, "R_102", 4, year, "Store Binjiang");
    }

    /** Presses the period's button and in its picker turns the wheel back by the rows, then OK. */
    private static void pick(Activity flow, int period, int wheel, int rows) {
        AppDriver.click(flow, period);
        Dialog picker = ShadowDialog.getLatestDialog();
        // With zero rows no drag is made, so callers may pass 0 for the wheel id; each row is a
        // 40-unit drag, e.g. rows 1 drags 40.
        if (rows > 0) {
            ChainStore.drag(picker.findViewById(wheel), 10, 100, 40 * rows);
        }
        picker.findViewById(R.id.chain_date_ok).performClick();
        // Idling lets the picker's result reach the screen and start its chart request before the
        // next assertion.
        AppDriver.idle(0);
    }

    /** The screen shows the text, the platform's total for the scope and period, and its figures as the line. */
    private void assertShows(Activity flow, String resource, int type, String start, String text) throws Exception {
        // The same query the app makes for this scope and period; its Params carries TotalFlow and
        // the Flow points in chart order.
        JSONObject figures = ChainStore.ask(platform, "/msp/getFlowChart", "resourceID=" + resource + "&type=" + type + "&startTime=" + start)
                .getJSONObject("Params");
        long total = figures.getLong("TotalFlow");
        List<Long> expected = new ArrayList<>();
        JSONArray points = figures.getJSONArray("Flow");
        for (int i = 0; i < points.length(); i++) {
            expected.add(points.getJSONObject(i).getLong("numberIn"));
        }
        // The chart arrives asynchronously, so this waits for it; the assertEquals at the end
        // reports the difference if the wait ran out.
        AppDriver.until(() -> expected.equals(line(flow)));
        String texts = AppDriver.texts(flow);
        assertTrue(texts, texts.contains(text));
        // The total sits on its own line. From 1,000,000 up it is shown in units of ten thousand
        // with at most two decimals plus a suffix, e.g. 1234567 gives "123.46" and the suffix.
        // Below that the plain number is shown, e.g. 999999.
        assertTrue(texts, texts.contains("\n" + (total >= 1000000 ? new DecimalFormat("#.##").format(total / 10000.) + "\u4e07" : total) + "\n"));
        assertEquals(expected, line(flow));
    }

    /**
     * Takes the chart's mData field; a chart with no data yet gives an empty list, and only the
     * first data set's y values are read, each cast to long.
     */
    private static List<Long> line(Activity flow) {
        List<Long> line = new ArrayList<>();
        LineData data = ReflectionHelpers.getField(flow.findViewById(R.id.flow_chart), "mData");
        for (Entry e : data == null ? new ArrayList<Entry>() : data.getDataSets().get(0).getYVals()) {
            line.add((long) e.getVal());
        }
        return line;
    }
}
