// Stand-in for SortableTableView (not served here): holds the table's rows.
package de.codecrafters.tableview.toolkit;

import android.content.Context;

public class SimpleTableDataAdapter {
    private final String[][] data;

    public SimpleTableDataAdapter(Context context, String[][] data) {
        this.data = data;
    }

    public String[][] getData() {
        return data;
    }
}
