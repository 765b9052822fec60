package cn.torteza.pchome.stickitemdecoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Shows the container while the row of the sticky view type has reached topOffset or has scrolled
 * above the list, and hides it otherwise.
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    private StickyHeadContainer container;
    private int stickyViewType;
    private int topOffset;

    public StickyItemDecoration(StickyHeadContainer container, int stickyViewType, int topOffset) {
        this.container = container;
        this.stickyViewType = stickyViewType;
        this.topOffset = topOffset;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        boolean show = false;
        // Scans visible children from the top and stops once show becomes true.
        for (int i = 0; adapter != null && i < parent.getChildCount() && !show; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips children being removed, which have no adapter position.
            if (position == RecyclerView.NO_POSITION) continue;
            if (adapter.getItemViewType(position) == stickyViewType) {
                // A top at or above topOffset counts as reached.
                show = child.getTop() <= topOffset;
            } else if (i == 0) {
                // a sticky row above the first visible one has scrolled out of the list
                for (int p = 0; p < position && !show; p++) {
                    show = adapter.getItemViewType(p) == stickyViewType;
                }
            }
        }
        // INVISIBLE rather than GONE keeps the container's space in the layout.
        container.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
