/*
 * Header views are built once per header id through the StickyHeaderAdapter, measured and laid out
 * by hand, and cached in a map. getItemOffsets makes room above each section's first item, and
 * onDrawOver paints the headers over the items. Because the cache is keyed by id, a header keeps
 * the content, width and height it was first given until invalidateHeaders is called.
 */
package app.ui.fragment.list.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first item of each section, and keeps the header of the topmost
 * section pinned to the top of the list until the next section pushes it out.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Drops the cached headers, so they are built again from the current data.
     */
    public void invalidateHeaders() {
        headers.clear();
    }

    private boolean startsSection(int position) {
        // A section starts wherever the header id differs from the previous position's; e.g. ids
        // 5, 5, 7 start sections at 0 and 2.
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.createHeaderHolder(parent);
            adapter.bindHeaderHolder(holder, position);
            View header = holder.itemView;
            // Headers are not children of the list, so they are measured here at its inner width.
            // Their height is the fixed positive height from their layout params, or their natural
            // height otherwise; they are laid out at the origin and later translated into place
            // for drawing.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, holder);
        }
        return holder.itemView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        // Only the first item of a section is pushed down, by its header's height; this builds the
        // header if it is not cached yet.
        if (position != RecyclerView.NO_POSITION && startsSection(position)) {
            top = getHeader(parent, position).getHeight();
        }
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child always gets a header, even mid-section, and that is the
            // pinned one. Later children get one only where a section starts.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !startsSection(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            // Sits just above the child, clamped to 0 so the pinned header stays at the top while
            // its item scrolls out; e.g. child top -40 and header height 60 give 0.
            int top = Math.max(0, child.getTop() - header.getHeight());
            if (i == 0) {
                // the pinned header gives way to the next section's header
                for (int j = 1; j < count; j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && startsSection(nextPosition)) {
                        int nextHeaderTop = next.getTop() - getHeader(parent, nextPosition).getHeight();
                        // The pinned header's bottom may not pass the next header's top; e.g. next
                        // top 90 with both headers 60 high gives nextHeaderTop 30 and top -30,
                        // sliding the pinned header up.
                        top = Math.min(top, nextHeaderTop - header.getHeight());
                        break;
                    }
                }
            }
            canvas.save();
            // Moves the origin to the header's place in the list; save and restore keep this
            // translation out of later drawing.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
