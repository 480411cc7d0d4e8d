/*
 * Tests that the bar chart screen, opened with fromDate and toDate extras, totals litres per day,
 * per month or per year depending on the length of the range.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

public class MilkRecordsBarChartsActivityTest extends AppTestBase {

    /** Each bar as label = value, sorted. */
    private static String bars(String fromDate, String toDate) {
        // The Intent carries the same two extras MainActivity passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MilkRecordsBarChartsActivity.class)
                .putExtra("fromDate", fromDate).putExtra("toDate", toDate);
        MilkRecordsBarChartsActivity screen =
                Robolectric.buildActivity(MilkRecordsBarChartsActivity.class, intent).setup().get();
        idle();
        BarData data = ((BarChart) screen.findViewById(R.id.chart)).getData();
        // The TreeMap sorts labels, so the returned string does not depend on the chart's order.
        // Checking its size against the entry count catches duplicate labels, which the map would
        // merge.
        Map<String, Float> bars = new TreeMap<>();
        for (int i = 0; i < data.getXVals().size(); i++) {
            bars.put(data.getXVals().get(i), data.getDataSets().get(0).getEntryForIndex(i).getVal());
        }
        assertEquals(data.getDataSets().get(0).getEntryCount(), bars.size());
        return bars.toString();
    }

    @Test
    public void groupsBarsByDayMonthOrYearFromTheRangeLength() {
        String uid = signIn();
        record(uid, "11/20/2022", 4f);
        record(uid, "01/05/2023", 10f);
        record(uid, "01/20/2023", 5.5f);
        record(uid, "02/01/2023", 3f);
        record(uid, "03/10/2024", 6f);

        // 1 January to 1 February 2023 still gets daily bars, and one more day switches to months:
        // JAN_2023 = 10 + 5.5 = 15.5. Over 2022–2024 the bars are yearly: 2023 = 10 + 5.5 + 3 =
        // 18.5. Records outside a range are left out.
        assertEquals("{01/05/2023=10.0, 01/20/2023=5.5, 02/01/2023=3.0}", bars("01/01/2023", "02/01/2023"));
        assertEquals("{FEB_2023=3.0, JAN_2023=15.5}", bars("01/01/2023", "02/02/2023"));
        assertEquals("{2022=4.0, 2023=18.5, 2024=6.0}", bars("01/01/2022", "12/31/2024"));
    }
}
