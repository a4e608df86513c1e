/*
 * Base for one day square in the month grid. Subclasses report whether their day falls in the
 * shown month and redraw themselves from a day's data, and createMarkerRow gives them a shared row
 * of equal colour slots.
 */
package app.calendar.ui.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.calendar.DayGroup;

import java.util.Calendar;
import java.util.List;

public abstract class BaseDayCell extends FrameLayout {

  public BaseDayCell(Context context) {
    super(context);
  }

  abstract boolean isInMonth();

  abstract void bindData(DayGroup dayGroup, Calendar startDate, Calendar today, boolean selected);

  protected ViewGroup createMarkerRow(Context context, List<View> markerViews, int orientation) {
    LinearLayout markerRow = new LinearLayout(context);
    markerRow.setOrientation(orientation);

    // Five slots are always made, each with weight 1, so they split the row's length evenly. They
    // are appended to markerViews so the caller can colour them later by index.
    for (int i = 0; i < 5; i++) {
      View markerView = new View(context);
      LinearLayout.LayoutParams markerLayout = new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT
      );
      markerLayout.weight = 1;

      markerView.setLayoutParams(markerLayout);
      markerRow.addView(markerView);
      markerViews.add(markerView);
    }
    return markerRow;
  }
}
