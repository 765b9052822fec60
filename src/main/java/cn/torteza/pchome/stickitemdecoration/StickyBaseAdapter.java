/*
 * Base adapter for lists of SectionItem rows. Each position's view type comes from its row's item
 * type, getLayoutId maps that type to a layout, and onBindViewHolder passes the row's tab index,
 * its position and its payload to bindItem. Subclasses supply the layout and the binding.
 */
package cn.torteza.pchome.stickitemdecoration;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter over a list of SectionItem: the view type is the item's type, and bindItem gets the
 * item's payload.
 */
public abstract class StickyBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list whose elements must all be SectionItem, or the casts in getItemViewType and
     * onBindViewHolder throw ClassCastException.
     */
    private List data;

    public StickyBaseAdapter(List data) {
        this.data = data;
    }

    public List getData() {
        return data;
    }

    public abstract int getLayoutId(int viewType);

    public abstract void bindItem(StickyViewHolder holder, int section, int position, Object item);

    public void onHolderAttached(StickyViewHolder holder) {
    }

    @Override
    public int getItemViewType(int position) {
        return ((SectionItem) data.get(position)).getItemType();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder created here is a StickyViewHolder, which the cast in onBindViewHolder
        // relies on.
        return new StickyViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionItem item = (SectionItem) data.get(position);
        // The section argument is the row's tab index, obtained through getIndex.
        bindItem((StickyViewHolder) holder, item.getIndex(), position, item.getData());
    }
}
