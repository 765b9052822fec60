/*
 * Binds reading-history entries as rows with a cover and a title. Tapping a row opens the reader
 * with the book id, chapter id and book name taken from the entry.
 */
package cn.torteza.pchome.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseRecyclerAdapter;
import cn.torteza.pchome.adapter.base.BaseViewHolder;
import cn.torteza.pchome.activity.ReadNovelActivity;
import cn.torteza.pchome.entity.ReadFootprintEntity;
import cn.torteza.pchome.utils.ImageDisplayUtils;

public class ReadFootprintAdapter extends BaseRecyclerAdapter<ReadFootprintEntity, BaseViewHolder> {

    public ReadFootprintAdapter() {
        super(R.layout.adapter_read_footprint);
    }

    @Override
    protected void bindItem(BaseViewHolder viewHolder, final ReadFootprintEntity item) {

        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ReadNovelActivity.class);
                // The value from getNoveid is sent as the book id, and the chapter id is sent with
                // it so the reader can open at the recorded chapter.
                intent.putExtra("bookId", item.getNoveid());
                intent.putExtra("chapterId", item.getChapterid());
                intent.putExtra("bookName", item.getTitle());
                context.startActivity(intent);
            }
        });

        ImageDisplayUtils.display(item.getImgurl(), (ImageView) viewHolder.getView(R.id.book_cover));

        ((TextView) viewHolder.getView(R.id.book_name)).setText(item.getTitle());
    }

}
