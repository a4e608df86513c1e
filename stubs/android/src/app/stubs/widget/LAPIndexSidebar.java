// Stands in for the maker's index sidebar (a library no registry serves): a narrow View that
// shows the first letters of a list's entries and, when one is touched, scrolls the RecyclerView
// to the first entry with that letter.
package app.stubs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LAPIndexSidebar extends View {

    /** An entry of the indexed list; its title gives the index letter. */
    public interface IndexEntry {
        String getTitle();
    }

    /** The adapter of an indexed list: it hands out its entries. */
    public interface IndexAdapter {
        int getItemCount();

        IndexEntry getItem(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private RecyclerView recyclerView;

    public LAPIndexSidebar(Context context) {
        this(context, null);
    }

    public LAPIndexSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Follows the list's adapter, which must be an {@link IndexAdapter}: the letters are read
     * again whenever its data changes.
     */
    public void setupWithRecycler(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    readLetters();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    readLetters();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    readLetters();
                }
            });
        }
        readLetters();
    }

    private void readLetters() {
        letters.clear();
        positions.clear();
        if (recyclerView != null && recyclerView.getAdapter() instanceof IndexAdapter) {
            IndexAdapter adapter = (IndexAdapter) recyclerView.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                String title = adapter.getItem(i).getTitle();
                String letter = title == null || title.length() == 0 ? "#" : title.substring(0, 1).toUpperCase(Locale.GERMAN);
                if (!letters.contains(letter)) {
                    letters.add(letter);
                    positions.add(i);
                }
            }
        }
        invalidate();
    }

    /**
     * Scrolls the list so the first entry of the index-th letter is at the top.
     */
    private void scrollToLetter(int index) {
        int position = positions.get(index);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float slot = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.size();
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.size(); i++) {
            float y = getPaddingTop() + slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters.get(i), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float slot = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.size();
                int index = (int) ((event.getY() - getPaddingTop()) / slot);
                index = Math.max(0, Math.min(letters.size() - 1, index));
                scrollToLetter(index);
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
