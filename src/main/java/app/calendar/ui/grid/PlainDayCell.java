/*
 * Shows the date number above a horizontal strip of five category swatches, and marks selection
 * and today by recolouring backgrounds rather than by overlays. Its views are a vertical container
 * holding the text and the strip, with right and top divider lines drawn over them. bindData sets
 * the in-month and today flags that setSelected reads, so the colours follow the last bound day.
 */
package app.calendar.ui.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.agenda.model.AppConfig;
import app.base.BaseApplication;
import app.calendar.DayGroup;
import app.model.pickup.WasteCategory;
import app.ui.text.AutoSizeTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlainDayCell extends BaseDayCell {

  private final LinearLayout container;
  private final AutoSizeTextView dayText;
  private final ViewGroup markerRow;
  private final List<View> markerViews = new ArrayList<>();
  private boolean inMonth;
  private boolean selected;
  private boolean isToday;

  public PlainDayCell(Context context) {
    super(context);

    // This is one density-independent pixel floored to whole pixels, used for the right and top
    // divider lines.
    int dividerSize = (int) Math.floor(1f * context.getResources().getDisplayMetrics().density);

    // Main cell background
    container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(container);

    // Date text
    dayText = new AutoSizeTextView(context);
    dayText.setBackground(null);
    LinearLayout.LayoutParams dateTextLP = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
    );
    dateTextLP.weight = 1;

    dayText.setLayoutParams(dateTextLP);
    dayText.setGravity(Gravity.CENTER);
    dayText.setTypeface(null, Typeface.BOLD);
    dayText.setAutoSizingFor(22);

    container.addView(dayText);

    // With HORIZONTAL orientation the five swatches sit side by side along the strip.
    markerRow = createMarkerRow(context, markerViews, LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams markerRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    markerRowLayoutParams.weight = 3;
    markerRow.setLayoutParams(markerRowLayoutParams);
    container.addView(markerRow);

    // Divider
    View divider = new View(context);
    View topDivider = new View(context);
    divider.setBackgroundColor(Color.DKGRAY);
    topDivider.setBackgroundColor(Color.DKGRAY);
    LayoutParams dividerLP = new LayoutParams(dividerSize, LayoutParams.MATCH_PARENT);
    dividerLP.gravity = Gravity.RIGHT;
    divider.setLayoutParams(dividerLP);
    addView(divider);

    dividerLP = new LayoutParams(LayoutParams.MATCH_PARENT, dividerSize);
    dividerLP.gravity = Gravity.TOP;
    topDivider.setLayoutParams(dividerLP);
    addView(topDivider);

    // This runs before any data is bound, while inMonth and isToday are false, so the text starts
    // gray on a white container.
    setSelected(false);
  }

  @Override
  public boolean isInMonth() {
    return inMonth;
  }

  @Override
  public void bindData(DayGroup dayGroup, Calendar startDate, Calendar today, boolean selected) {
    if (dayGroup == null) {
      return;
    }

    // Set date number
    dayText.setText(dayGroup.getDayOfMonth() + "");

    // Set if is in month
    inMonth = startDate.get(Calendar.MONTH) == dayGroup.getCalendar().get(Calendar.MONTH);

    // Month, day and year are compared separately, so any time of day on today's date counts as
    // today.
    isToday = today.get(Calendar.MONTH) == dayGroup.getCalendar().get(Calendar.MONTH)
        && today.get(Calendar.DAY_OF_MONTH) == dayGroup.getCalendar().get(Calendar.DAY_OF_MONTH)
        && today.get(Calendar.YEAR) == dayGroup.getCalendar().get(Calendar.YEAR);

    // A true flag keeps the current background colours even if the newly bound day changes inMonth
    // or isToday.
    if (!selected) {
      setSelected(false);
    }

    // Clear marker views background colors
    for (int i = 0; i < markerViews.size(); i++) {
      // Swatches are only cleared here, never hidden, so unused slots show the strip's background
      // colour.
      View markerView = markerViews.get(i);
      markerView.setBackground(null);
    }

    List<WasteCategory> categories = dayGroup.getUniqueItems();

    // Set marker views background colors
    int maxMarkers = Math.min(categories.size(), markerViews.size());
    // Swatches fill from slot 0 onward. For example, three categories colour slots 0 to 2 and
    // leave slots 3 and 4 clear.
    for (int j = 0; j < maxMarkers; j++) {
      WasteCategory category = categories.get(j);
      View markerView = markerViews.get(j);
      markerView.setBackgroundColor(category.getColor());
    }
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public void setSelected(boolean selected) {
    Context context = getContext();
    // This light gray is the strip background for unselected days. Selected days turn the strip
    // white.
    int markerStroke = Color.parseColor("#CBCBCB");
    this.selected = selected;

    // Selected days get a gray container with white text, or gray text outside the month. Today,
    // when not selected, takes its container and text colours from the app config. Other days are
    // black or gray text on white.
    if (selected) {
      markerRow.setBackgroundColor(Color.WHITE);
      // Text == white if in month
      int txtColor = inMonth ? Color.WHITE : Color.GRAY;
      dayText.setTextColor(txtColor);
      int containerColor = Color.parseColor("#A9A9A9");
      container.setBackgroundColor(containerColor);
    } else {
      markerRow.setBackgroundColor(markerStroke);
      if (isToday) {
        // Config colours are read on each call rather than kept in fields.
        AppConfig cfg = BaseApplication.from(context).getComponent().getStore();
        int containerColor = cfg.getBaseStartColor();
        container.setBackgroundColor(containerColor);
        int txtColor = cfg.getForegroundColor();
        dayText.setTextColor(txtColor);
      } else {
        int txtColor = inMonth ? Color.BLACK : Color.GRAY;
        dayText.setTextColor(txtColor);
        container.setBackgroundColor(Color.WHITE);
      }
    }
  }
}
