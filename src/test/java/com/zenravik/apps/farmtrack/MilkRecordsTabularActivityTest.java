/*
 * Tests that the tabular screen, opened with fromDate and toDate extras, lists litres per day, per
 * month or per year depending on the length of the range. The header row names the grouping it
 * used.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

public class MilkRecordsTabularActivityTest extends AppTestBase {

    /** Each row (the header too) as first cell = second cell, sorted. */
    private static String table(String fromDate, String toDate) {
        // The Intent carries the same extras MainActivity passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MilkRecordsTabularActivity.class)
                .putExtra("fromDate", fromDate).putExtra("toDate", toDate);
        MilkRecordsTabularActivity screen =
                Robolectric.buildActivity(MilkRecordsTabularActivity.class, intent).setup().get();
        idle();
        ViewGroup rows = screen.findViewById(R.id.tableView);
        // The header row is read like any other row, so DATE, MONTH or YEAR maps to LITRES.
        // Comparing the map size with the row count catches repeated first cells.
        Map<String, String> cells = new TreeMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            cells.put(((TextView) row.getChildAt(0)).getText().toString(),
                    ((TextView) row.getChildAt(1)).getText().toString());
        }
        assertEquals(rows.getChildCount(), cells.size());
        return cells.toString();
    }

    @Test
    public void groupsLitresByDayMonthOrYearFromTheRangeLength() {
        String uid = signIn();
        record(uid, "11/20/2022", 4f);
        record(uid, "01/05/2023", 10f);
        record(uid, "01/20/2023", 5.5f);
        record(uid, "02/01/2023", 3f);
        record(uid, "03/10/2024", 6f);

        // A range ending 1 February 2023 is grouped by day. Ending one day later it is grouped by
        // month: JAN_2023 = 10 + 5.5. Across 2022–2024 it is grouped by year: 2023 = 10 + 5.5 + 3
        // = 18.5.
        assertEquals("{01/05/2023=10.0, 01/20/2023=5.5, 02/01/2023=3.0, DATE=LITRES}",
                table("01/01/2023", "02/01/2023"));
        assertEquals("{FEB_2023=3.0, JAN_2023=15.5, MONTH=LITRES}", table("01/01/2023", "02/02/2023"));
        assertEquals("{2022=4.0, 2023=18.5, 2024=6.0, YEAR=LITRES}", table("01/01/2022", "12/31/2024"));
    }
}
