/*
 * Lists image URLs as padded image views that fill their cells, loading each image from its URL.
 */
package cn.torteza.pchome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {

    private Context context;
    private List<String> imageUrls;

    public ImageListAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (imageUrls == null) ? 0 : imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned; the position alone serves as the item id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new ImageView is built on every call and convertView is ignored. Clicks and focus are
        // turned off on the image so the list handles item clicks.
        ImageView imageView = new ImageView(context);
        imageView.setClickable(false);
        imageView.setFocusable(false);
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setPadding(DimensionUtils.dipToPx(10), DimensionUtils.dipToPx(10), DimensionUtils.dipToPx(10), DimensionUtils.dipToPx(10));
        // Adjusted bounds let the view keep the loaded image's aspect ratio.
        imageView.setAdjustViewBounds(true);

        ImageDisplayUtils.display(imageUrls.get(position), imageView);
        return imageView;
    }
}
