/*
 * List adapter that shows one image per theme item. The row whose themeId equals selectedTheme
 * gets a highlight background. A click on an image reports that item's themeId to the listener.
 * The adapter never changes its own selection on click; the host must call setSelectedTheme to
 * move the highlight.
 */
package cn.torteza.pchome.io.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseListAdapter;
import cn.torteza.pchome.io.model.ThemeItem;
import cn.torteza.pchome.reader.manager.ReadThemes;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ThemeAdapter extends BaseListAdapter<ThemeItem> {

    private OnThemeClickListener listener;
    /**
     * Holds a themeId, not a list position, because getView compares it with each item's themeId.
     */
    private int selectedTheme = 0;//被选中的主题

    public ThemeAdapter(Context context, List<ThemeItem> models, int selectedTheme) {
        super(context, models);
        this.selectedTheme = selectedTheme;
    }

    public void setOnThemeClickListener(OnThemeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // New rows are inflated and their listeners wired once. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choosebg_layout, parent, false);

            holder.image = (RoundedImageView) convertView.findViewById(R.id.iv_Bg);
            holder.image.setOnClickListener(this);

            convertView.setTag(holder);

            // onClick acts only on views with id iv_Bg, so this row listener does nothing unless
            // the row has that id.
            convertView.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //背景
        int themeResId = ReadThemes.getThemeResId(list.get(position).themeId);
        holder.image.setImageResource(themeResId);
        //设置选中样式
        if (list.get(position).themeId == selectedTheme) {
            holder.image.setBackground(ContextCompat.getDrawable(context, R.drawable.choose_bg));
        }else{
            holder.image.setBackground(ContextCompat.getDrawable(context, R.drawable.choose_normal_bg));
        }

        // Reset on every bind because recycled views change position. onClick reads it back as the
        // list index, so the third row gives 2.
        holder.image.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Bg:
                int position = (int) v.getTag();

                if (listener!=null) listener.onThemeClick(list.get(position).themeId );
                Log.e("ThemeManager", "点击主题了");

                break;
            default:
        }
    }

    public void setSelectedTheme(int selectedTheme) {
        this.selectedTheme = selectedTheme;
        Log.e("ThemeManager", "选中新主题");
        // Redraws every row so the old highlight clears and the new one appears.
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private RoundedImageView image;
    }

    public interface OnThemeClickListener {
        void onThemeClick(int themeId);
    }
}
