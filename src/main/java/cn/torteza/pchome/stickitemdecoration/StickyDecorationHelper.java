/*
 * Makes rows of one view type fill a whole line in grid lists. For a GridLayoutManager it wraps
 * the current span lookup; for a StaggeredGridLayoutManager it marks each holder of that type as
 * full span when the holder is passed in.
 */
package cn.torteza.pchome.stickitemdecoration;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

/**
 * Makes rows of the given view type span the full width under grid layouts.
 */
public class StickyDecorationHelper {

    public static void attach(RecyclerView recyclerView, final StickyBaseAdapter adapter, final int viewType) {
        // Other layout managers are left unchanged.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            // The previous lookup is captured so every other view type keeps its old span size.
            final GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, a row of the given type gets all 3 spans and fills
                    // its line.
                    return adapter.getItemViewType(position) == viewType ? manager.getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }

    /**
     * Must be called for each holder, because staggered grids set full span on each item's layout
     * params rather than through a lookup.
     */
    public static void attach(StickyViewHolder holder, StickyBaseAdapter adapter, int viewType) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams && holder.getItemViewType() == viewType) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }
}
