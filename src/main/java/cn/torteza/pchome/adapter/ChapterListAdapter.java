/*
 * Feeds rows to a ListView showing a book's chapters. Each row is styled for day or night from a
 * stored preference, and the row whose chapter index equals the current chapter gets the highlight
 * colour. A price tag icon is shown or hidden from the row position and the chapter's status.
 * updateChapters swaps in a new list and current chapter, then redraws. getItem and getItemId
 * return placeholders, so callers work from the position, which is also stored as each row's tag.
 */
package cn.torteza.pchome.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.readview.bean.NovelChapter;
import cn.torteza.pchome.io.util.PreferenceHelper;

import java.util.List;

import org.litepal.LitePalApplication;

public class ChapterListAdapter extends BaseAdapter {

    private Context context;
    //当前书籍ID
    private String bookId;
    //当前章节
    private int currentChapter;
    private List<NovelChapter.ListBean> chapters;

    /**
     * The chapter list may be null; getCount treats that as an empty list.
     */
    public ChapterListAdapter(Context context, List<NovelChapter.ListBean> chapters, String bookId, int currentChapter) {
        this.context = context;
        this.bookId = bookId;
        this.chapters = chapters;
        this.currentChapter = currentChapter;
    }

    public void updateChapters(List<NovelChapter.ListBean> chapters, int currentChapter) {
        this.chapters = chapters;
        this.currentChapter = currentChapter;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no item lookup here; callers must index the chapter list by position
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled, so every property styled below is set on both branches;
        // otherwise a reused row would keep another row's colours.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_chapter_layout, parent, false);
        }

        View divider = convertView.findViewById(R.id.divider);
        // The night flag is read on every row bind, so calling notifyDataSetChanged after the
        // preference changes restyles the visible rows.
        boolean isNight = PreferenceHelper.getInstance().getBoolean("isNight", false);
        if (!isNight) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            divider.setBackgroundResource(R.drawable.line_shape);
            convertView.findViewById(R.id.price).setBackgroundResource(R.mipmap.vip_tag);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_2));
            divider.setBackgroundResource(R.drawable.line_night_shape);
            convertView.findViewById(R.id.price).setBackgroundResource(R.mipmap.vip_tag_night);
        }

        // This is only a default. The status check below can override it; for example, position 0
        // with status 1 ends up visible.
        if (position == 0) {
            convertView.findViewById(R.id.price).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.price).setVisibility(View.VISIBLE);
        }
        // The row of the current chapter (by index, so it holds in either order) is highlighted.
        if (chapters.get(position).index == currentChapter) {
            ((TextView) convertView.findViewById(R.id.chapter_text))
                    .setTextColor(LitePalApplication.getContext().getResources().getColor(R.color.colorPrimaryDark));
        } else {
            ((TextView) convertView.findViewById(R.id.chapter_text))
                    .setTextColor(LitePalApplication.getContext().getResources().getColor(R.color.gray_5));
        }

        // Status 0 hides the tag but keeps its space, and status 1 shows it. Status 2 hides it
        // only for chapters that are not free. A free chapter with status 2, or any other status,
        // keeps the visibility set from the position.
        if (chapters.get(position).chapterstatus == 0) {
            ((ImageView) convertView.findViewById(R.id.price)).setVisibility(View.INVISIBLE);
        } else if (chapters.get(position).chapterstatus == 1) {
            ((ImageView) convertView.findViewById(R.id.price)).setVisibility(View.VISIBLE);
        } else if (chapters.get(position).chapterstatus == 2) {
            if (!chapters.get(position).isfree) {
                ((ImageView) convertView.findViewById(R.id.price)).setVisibility(View.INVISIBLE);
            }
        }

        ((TextView) convertView.findViewById(R.id.chapter_text)).setText(chapters.get(position).title);

        // The tag carries the row position, so click handlers can find the chapter without
        // getItem.
        convertView.setTag(position);
        return convertView;
    }
}
