/*
 * Plain holder over an item view; getView searches for a child by id on every call, with no
 * caching, and returns null when no view has that id.
 */
package cn.torteza.pchome.stickitemdecoration;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StickyViewHolder extends RecyclerView.ViewHolder {

    public StickyViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }
}
