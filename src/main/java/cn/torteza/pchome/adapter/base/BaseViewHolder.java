/*
 * Wraps a RecyclerView row and looks child views up by id on each call, with no caching.
 */
package cn.torteza.pchome.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    public View getItemView() {
        return itemView;
    }

    public void setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they take up no space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
