/*
 * Shows one chapter title per list row, reusing the row view that the list passes back.
 */
package cn.torteza.pchome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseListAdapter;
import cn.torteza.pchome.entity.NovelEntity;

import java.util.List;

/**
 * Chapter titles of the full catalogue; shows the caller's list as it is sorted in place.
 */
public class NovelChapterAdapter extends BaseListAdapter<NovelEntity> {

    public NovelChapterAdapter(Context context, List<NovelEntity> novels) {
        super(context, novels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is none to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_novel_chapter_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.novel_chapter_title)).setText(data.get(position).getTitle());
        return convertView;
    }
}
