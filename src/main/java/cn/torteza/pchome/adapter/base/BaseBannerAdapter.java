/*
 * Builds one pager page per list item on demand. instantiateItem asks createView for a fresh view,
 * adds it to the container and returns that view as the page key, and destroyItem removes it
 * again.
 */
package cn.torteza.pchome.adapter.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per item; subclasses build a page in createView or getItemView.
 */
public abstract class BaseBannerAdapter<T> extends PagerAdapter {

    protected Context context;
    private List<T> data;

    public BaseBannerAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    protected View createView(View convertView, int position, T data) {
        return getItemView(convertView, position, data);
    }

    /**
     * Subclasses must override this method or createView, because the null default cannot be added
     * to the container.
     */
    protected View getItemView(View convertView, int position, T data) {
        return null;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // convertView is always null here, since pages are never reused.
        View view = createView(null, position, data.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
