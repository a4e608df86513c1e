package app.calendar.ui.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.ui.text.AutoSizeTextView;

/**
 * Draws the text twice: a stroke pass in outlineColor, then the normal fill on top. Only the outer
 * half of the stroke stays visible.
 */
public class OutlinedDayText extends AutoSizeTextView {

  private int outlineColor;
  private float outlineWidth;
  private boolean drawingOutline;

  public OutlinedDayText(Context context) {
    super(context);
    outlineColor = getCurrentTextColor();
    // outlineWidth is still 0 here, so the outline starts switched off, in the text's own color.
    setOutlineWidth(outlineWidth);
  }

  private int spToPx(Context context, float sp) {
    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    // Rounds to the nearest pixel: 2 sp at scaledDensity 3 gives 6 px.
    return Math.round(sp * scaledDensity);
  }

  @Override
  public void invalidate() {
    // setTextColor inside onDraw calls invalidate. Letting that through would schedule one redraw
    // after another.
    if (drawingOutline) {
      return;
    }

    super.invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (outlineWidth > 0) {
      // Prevent invalidation while drawing the outline on the canvas
      drawingOutline = true;

      // Remember the current text color
      int currentTextColor = getCurrentTextColor();
      // Setup paint for stroke
      Paint paint = getPaint();
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(outlineWidth);
      setTextColor(outlineColor);
      super.onDraw(canvas);

      // Restore default to draw the text also
      setTextColor(currentTextColor);
      paint.setStyle(Paint.Style.FILL);
      super.onDraw(canvas);

      // Validate again
      drawingOutline = false;

    } else {
      super.onDraw(canvas);
    }
  }

  public void setOutlineColor(int outlineColor) {
    this.outlineColor = outlineColor;
    invalidate();
  }

  public void setOutlineWidth(float width) {
    this.outlineWidth = spToPx(getContext(), width);
    invalidate();
  }
}
