// Stand-in for SortableTableView (not served here): a plain table, the header row on top and
// one row of TextViews per String[] below it; no sorting or scrolling.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.codecrafters.tableview.toolkit.SimpleTableDataAdapter;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

public class TableView<T> extends LinearLayout {
    private int columnCount, headerColor;
    private SimpleTableHeaderAdapter headerAdapter;
    private SimpleTableDataAdapter dataAdapter;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        render();
    }

    public void setHeaderBackgroundColor(int color) {
        headerColor = color;
        render();
    }

    public void setHeaderAdapter(SimpleTableHeaderAdapter adapter) {
        headerAdapter = adapter;
        render();
    }

    public void setDataAdapter(SimpleTableDataAdapter adapter) {
        dataAdapter = adapter;
        render();
    }

    /**
     * Each setter call rebuilds every row; unlike the library, whose data rows sit in a scrolling
     * list, these rows never scroll.
     */
    private void render() {
        removeAllViews();
        if (headerAdapter != null) {
            addRow(headerAdapter.getHeaders()).setBackgroundColor(headerColor);
        }
        if (dataAdapter != null) {
            for (String[] row : dataAdapter.getData()) {
                addRow(row);
            }
        }
    }

    private LinearLayout addRow(String[] values) {
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < columnCount; i++) {
            TextView cell = new TextView(getContext());
            cell.setText(i < values.length ? values[i] : "");
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
        return row;
    }
}
