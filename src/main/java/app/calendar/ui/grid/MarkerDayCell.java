/*
 * Draws a day's category colours as full-size bands behind the date number, and when a day has
 * exactly two categories it tints an overlay image with the first one. Child views stack in the
 * FrameLayout in the order they are added: bands, the two-category icon, the selection ring, the
 * outlined date text, then the right and top divider lines. bindData sets the in-month and today
 * flags that setSelected reads, so the selection colours reflect the last bound day. bindData
 * resets the selection look only when it is told not to keep it.
 */
package app.calendar.ui.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.R;
import app.agenda.model.AppConfig;
import app.base.BaseApplication;
import app.calendar.DayGroup;
import app.model.pickup.WasteCategory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MarkerDayCell extends BaseDayCell {

  private final LinearLayout container;
  private final OutlinedDayText dayText;
  private final ViewGroup markerRow;
  private final List<View> markerViews = new ArrayList<>();
  private final ImageView markerIcon;
  private final ImageView selectionIndicator;
  private boolean inMonth;
  private boolean selected;
  private boolean isToday;

  public MarkerDayCell(Context context) {
    super(context);

    // This is one density-independent pixel, floored to whole pixels. For example, density 2.75
    // gives 2 px, and any density below 1 gives 0.
    int dividerSize = (int) Math.floor(1f * context.getResources().getDisplayMetrics().density);

    // Category markers
    markerRow = createMarkerRow(context, markerViews, LinearLayout.VERTICAL);
    // With VERTICAL orientation the five weighted slots share the cell's height as stacked bands
    // and fill the whole cell behind the text.
    markerRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(markerRow);

    markerIcon = new ImageView(context);
    markerIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    markerIcon.setImageResource(R.drawable.image_cal_date_mixed_3);
    markerIcon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(markerIcon);

    selectionIndicator = new ImageView(context);
    selectionIndicator.setScaleType(ImageView.ScaleType.FIT_XY);
    selectionIndicator.setImageResource(R.drawable.image_cal_date_1);
    selectionIndicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(selectionIndicator);

    // Text container
    container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(container);

    // Date text
    dayText = new OutlinedDayText(context);
    // This is a stroke width in sp that OutlinedDayText converts to pixels and draws around the
    // digits in the outline colour.
    dayText.setOutlineWidth(2f);
    LinearLayout.LayoutParams dateTextLP = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    dateTextLP.weight = 1;

    dayText.setLayoutParams(dateTextLP);
    dayText.setGravity(Gravity.CENTER);
    dayText.setTypeface(null, Typeface.BOLD);
    dayText.setAutoSizingFor(22);

    container.addView(dayText);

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


    // This runs before any data is bound, while inMonth and isToday are still false, so the cell
    // starts with gray text and a hidden selection ring.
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

    // Month, day and year are compared separately instead of the instants, so a bucket at any time
    // of day on today's date counts as today.
    isToday = today.get(Calendar.MONTH) == dayGroup.getCalendar().get(Calendar.MONTH)
        && today.get(Calendar.DAY_OF_MONTH) == dayGroup.getCalendar().get(Calendar.DAY_OF_MONTH)
        && today.get(Calendar.YEAR) == dayGroup.getCalendar().get(Calendar.YEAR);

    // When the flag is true, the current selection look is left as it is, even though inMonth or
    // isToday may have just changed for the new day.
    if (!selected) {
      setSelected(false);
    }

    // Clear marker views background colors
    for (int i = 0; i < markerViews.size(); i++) {
      View markerView = markerViews.get(i);
      markerView.setBackground(null);
      markerView.setVisibility(GONE);
    }

    List<WasteCategory> categories = dayGroup.getUniqueItems();

    // Set marker views background colors
    int maxMarkers = Math.min(categories.size(), markerViews.size());

    // With exactly two categories the first one is shown by the marker icon
    int first = 1;
    // For categories A and B, the icon is tinted with A and the loop below starts at 1, so band 1
    // shows B and band 0 stays hidden. With one or three categories the icon is hidden and bands
    // from 0 onward are filled.
    if (categories.size() == 2) {
      markerIcon.setVisibility(VISIBLE);
      WasteCategory category = categories.get(0);
      markerIcon.setColorFilter(category.getColor());
    } else {
      markerIcon.setVisibility(GONE);
      first = 0;
    }

    for (int j = first; j < maxMarkers; j++) {
      WasteCategory category = categories.get(j);
      View markerView = markerViews.get(j);
      markerView.setBackgroundColor(category.getColor());
      markerView.setVisibility(VISIBLE);
    }
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public void setSelected(boolean selected) {
    Context context = getContext();
    this.selected = selected;
    int markerStroke;

    // There are three looks. Selected uses a fixed gray ring with white text, or gray text outside
    // the month. Today, when not selected, uses the app config colours. Every other day returns
    // early with the ring hidden and a white outline.
    if (selected) {
      // Text == white if in month
      int txtColor = inMonth ? Color.WHITE : Color.GRAY;
      dayText.setTextColor(txtColor);
      markerStroke = Color.parseColor("#A9A9A9");
    } else {
      if (isToday) {
        // Colours are read from the app config on each call rather than kept in fields.
        AppConfig cfg = BaseApplication.from(context).getComponent().getStore();
        int txtColor = cfg.getForegroundColor();
        dayText.setTextColor(txtColor);
        markerStroke = cfg.getBaseStartColor();
      } else {
        int txtColor = inMonth ? Color.BLACK : Color.GRAY;
        dayText.setTextColor(txtColor);
        dayText.setOutlineColor(Color.WHITE);
        selectionIndicator.setColorFilter(Color.WHITE);
        selectionIndicator.setVisibility(GONE);
        return;
      }

    }

    // This is reached only by the selected and today branches: the same colour strokes the digits
    // and tints the ring.
    dayText.setOutlineColor(markerStroke);
    selectionIndicator.setColorFilter(markerStroke);
    selectionIndicator.setVisibility(VISIBLE);
  }
}
