/*
 * Lays out a six-row, seven-column grid of day cells for one month and binds each cell to the day
 * it stands for. setStartDate fixes the start date and a weekday offset. A cell's position minus
 * that offset, added in days to the start date, gives its day, and the day's data comes from the
 * DayGrouper or a new empty bucket. A click first notifies the listener, then marks the clicked
 * cell as the only selected one, or clears every selection when the day lies outside the month.
 * Switching the marker style replaces every cell.
 */
package app.calendar.ui.grid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.calendar.DayGroup;
import app.calendar.DayGrouper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthGridView extends LinearLayout {

  private List<BaseDayCell> cells = new ArrayList<>();
  private List<View> rows = new ArrayList<>();
  private Calendar startDate;
  private DayGrouper dataSource;
  private int firstDayOffset;
  private OnDaySelectedListener listener;
  private int dividerSize;
  private boolean usesFullButtonMarkers;

  public MonthGridView(Context context, boolean usesFullButtonMarkers) {
    super(context);
    this.usesFullButtonMarkers = usesFullButtonMarkers;
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    setOrientation(LinearLayout.VERTICAL);

    // One density-independent pixel, floored to whole pixels, is used for the left and bottom grid
    // lines.
    dividerSize = (int) Math.floor(1f * context.getResources().getDisplayMetrics().density);

    buildGrid(context, usesFullButtonMarkers);
  }

  /**
   * This returns null until setDataSource has been called. Cells that receive null keep whatever
   * they showed before.
   */
  private DayGroup getDayData(int position) {
    if (dataSource == null) {
      return null;
    }

    long time = getMillisForOffset(position);

    DayGroup dayGroup = dataSource.getBucket(time);

    // A day with no bucket in the data source gets a new empty one, so every cell still shows its
    // date number.
    if (dayGroup == null) {
      dayGroup = DayGrouper.createBucket(time);
    }

    return dayGroup;
  }

  private Calendar getDateForOffset(int offset) {
    Calendar calendar = Calendar.getInstance();
    // The start date's time is copied into a new Calendar, so adding days never changes startDate
    // itself.
    calendar.setTime(startDate.getTime());
    calendar.add(Calendar.DAY_OF_YEAR, offset);

    return calendar;
  }

  private long getMillisForOffset(int position) {
    // If the month starts on a Wednesday and Monday is the first weekday, firstDayOffset is (4 - 2
    // + 7) % 7 = 2. Position 0 then maps to two days before the start (a Monday), and position 2
    // maps to the start date.
    return getDateForOffset(position - firstDayOffset).getTimeInMillis();
  }

  private void refreshCells(boolean keepSelection) {
    Calendar today = Calendar.getInstance();
    // Today is sampled once per refresh, so all 42 cells compare against the same moment.
    for (BaseDayCell cell : cells) {
      // keepSelection true keeps each cell's current selection. False clears it.
      cell.bindData(getDayData(cells.indexOf(cell)), startDate, today, keepSelection);
    }
  }

  private void buildGrid(Context context, boolean usesFullButtonMarkers) {
    // rows also holds the bottom divider, so that divider is removed here too. Without this step a
    // rebuild would append a second grid below the first.
    for (View row : rows) removeView(row);

    rows.clear();
    cells.clear();

    View.OnClickListener onDayClick = new OnClickListener() {
      @Override
      public void onClick(View view) {
        BaseDayCell selected = (BaseDayCell) view;

        int idx = cells.indexOf(selected);
        DayGroup dayGroup = getDayData(idx);
        // A day counts as past when its bucket time is earlier than the start date's instant, for
        // example the leading cells from the previous month.
        boolean isPast = dayGroup.getTimeMillis() < startDate.getTimeInMillis();

        // Should callback even if not in month
        if (listener != null) {
          listener.onDaySelected(dayGroup, selected.isInMonth(), isPast);
        }

        // A tap outside the month still reaches the listener but leaves no cell selected, because
        // the comparison with null below is false for every cell.
        if (!selected.isInMonth()) {
          selected = null;
        }

        for (BaseDayCell cell : cells) {
          cell.setSelected(cell == selected);
        }
      }
    };

    // Organize in a 6x7 grid (6 rows, 7 day cells per row)
    for (int i = 0; i < 6; i++) {
      LinearLayout row = new LinearLayout(context);
      row.setOrientation(HORIZONTAL);
      // Each row has weight 1, so the six rows share the view's height evenly.
      LayoutParams rowLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      rowLayout.weight = 1;
      row.setLayoutParams(rowLayout);

      // Add left divider
      View divider = new View(context);
      LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      dividerLayout.width = dividerSize;
      divider.setLayoutParams(dividerLayout);
      divider.setBackgroundColor(Color.DKGRAY);
      row.addView(divider);

      for (int j = 0; j < 7; j++) {
        FrameLayout dayCell;
        if(usesFullButtonMarkers) {
          dayCell = new MarkerDayCell(context);
        } else {
          dayCell = new PlainDayCell(context);
        }

        LinearLayout.LayoutParams cellLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cellLayout.weight = 1;
        dayCell.setLayoutParams(cellLayout);
        dayCell.setOnClickListener(onDayClick);
        row.addView(dayCell);
        // Cells are appended row by row, so the index in cells is row * 7 + column. That index is
        // the position used for the date lookup.
        cells.add((BaseDayCell) dayCell);
      }

      addView(row);
      rows.add(row);
    }

    // Add one more divider at the end of the grid
    View bDiv = new View(context);
    LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    dlp.height = dividerSize;
    bDiv.setLayoutParams(dlp);
    bDiv.setBackgroundColor(Color.DKGRAY);
    addView(bDiv);
    // The divider is tracked in rows so that buildGrid removes it on a rebuild.
    rows.add(bDiv);
  }

  public Calendar getStartDate() {
    return startDate;
  }

  /**
   * This rebinds every cell with fresh data while leaving each cell's current selection look
   * unchanged.
   */
  public void refreshKeepSelection() {
    refreshCells(true);
  }

  public void setDataSource(DayGrouper dataSource) {
    this.dataSource = dataSource;
  }

  public void setOnSelectionListener(OnDaySelectedListener listener) {
    this.listener = listener;
  }

  /**
   * Calendar.equals compares the millisecond time and calendar settings. A cell is selected only
   * when selectedDate matches its bucket's calendar exactly, including the time of day.
   */
  public void setSelectedDate(Calendar selectedDate) {
    for (BaseDayCell cell : cells) {
      DayGroup dayGroup = getDayData(cells.indexOf(cell));
      cell.setSelected(dayGroup != null && dayGroup.getCalendar().equals(selectedDate));
    }
  }

  /**
   * @param startDate Month to show
   */
  public void setStartDate(Calendar startDate) {
    // Day offset used in getMillisForOffset()
    this.firstDayOffset = (startDate.get(Calendar.DAY_OF_WEEK) - startDate.getFirstDayOfWeek() + 7) % 7;
    // The caller's Calendar is stored as is, not copied. refreshCells(false) then rebinds every
    // cell and resets its selection look.
    this.startDate = startDate;
    refreshCells(false);
  }

  public void setUsesFullButtonCategoryMarkers(boolean usesFullButton) {
    // Nothing is done when the style is unchanged, which avoids replacing all 42 cells.
    if(this.usesFullButtonMarkers == usesFullButton) return;

    this.usesFullButtonMarkers = usesFullButton;
    buildGrid(getContext(), usesFullButton);
    // The new cells start empty, so they are bound at once. With a data source set, this needs
    // setStartDate to have run first, because day lookup reads startDate.
    refreshCells(false);
  }

  /**
   * Receives every day tap, including taps on days outside the month, before the grid updates its
   * selection.
   */
  public interface OnDaySelectedListener {
    /**
     * @param datePressed DayGroup of pressed date.
     * @param inMonth     True if the date pressed was in the current month.
     *                    False if pressed the next/previous month light date
     * @param pastRefDate True if the date is precedent to the calendar ref date
     */
    void onDaySelected(DayGroup datePressed, boolean inMonth, boolean pastRefDate);
  }
}
