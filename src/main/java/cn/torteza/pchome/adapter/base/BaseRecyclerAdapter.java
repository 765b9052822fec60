/*
 * Lays out header views, then data items, then footer views as one RecyclerView list. Each row's
 * view type encodes what the row is: 0 for any item, or a base plus the header or footer index.
 * That lets onCreateViewHolder fetch the exact header or footer view back from the type. In a
 * grid, headers and footers fill every column.
 */
package cn.torteza.pchome.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One item layout bound through convert or bindItem, with optional header and footer rows that
 * span the whole width.
 */
public abstract class BaseRecyclerAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * Header types count up from HEADER_TYPE and footer types from FOOTER_TYPE, so any type at or
     * above FOOTER_TYPE is a footer.
     */
    private static final int HEADER_TYPE = 0x10000;
    private static final int FOOTER_TYPE = 0x20000;

    protected Context context;
    private int layoutResId;
    private List<T> data = new ArrayList<>();
    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();

    public BaseRecyclerAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected void convert(BaseViewHolder viewHolder, T item) {
    }

    protected void bindItem(BaseViewHolder viewHolder, T item) {
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        // Null becomes an empty list; otherwise the caller's list is kept by reference, so addData
        // also grows it.
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void updateItems(List<T> items) {
        setData(items);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE + position;
        }
        position -= headers.size();
        // With 2 headers and 5 items, position 1 gives HEADER_TYPE + 1, position 4 gives 0 and
        // position 8 gives FOOTER_TYPE + 1.
        return position < data.size() ? 0 : FOOTER_TYPE + position - data.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context field stays null until the first holder is created.
        context = parent.getContext();
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        } else {
            view = viewType >= FOOTER_TYPE ? footers.get(viewType - FOOTER_TYPE) : headers.get(viewType - HEADER_TYPE);
            // The stored header or footer instance itself is used and stretched to full width.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Header and footer rows are not bound; an item's index is its position minus the header
        // count.
        if (getItemViewType(position) == 0) {
            T item = data.get(position - headers.size());
            convert(holder, item);
            bindItem(holder, item);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 3 columns, an item takes 1 span, and a header or footer takes all 3.
                    return getItemViewType(position) == 0 ? 1 : manager.getSpanCount();
                }
            });
        }
    }
}
