/*
 * Base for list adapters backed by the caller's list: counts and items come straight from that
 * list, item ids are positions, and subclasses supply getView.
 */
package cn.torteza.pchome.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the caller's list; {@code data} and {@code list} are the same list.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements View.OnClickListener {

    protected Context context;
    protected List<T> data;
    protected List<T> list;

    public BaseListAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
        this.list = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null; // null for header/footer rows
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items shift.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Does nothing unless a subclass overrides it.
     */
    @Override
    public void onClick(View v) {
    }
}
