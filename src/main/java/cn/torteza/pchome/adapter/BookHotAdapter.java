/*
 * Binds one popular-book entry into a list row: title, a rounded word-count label, the summary
 * with line breaks removed, author, category name, a rank badge and the cover image. Tapping the
 * row opens the book details screen with the book's id. The category name comes from scanning the
 * application-wide category list, and that scan also rewrites the focus flag of every category in
 * that shared list.
 */
package cn.torteza.pchome.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseRecyclerAdapter;
import cn.torteza.pchome.adapter.base.BaseViewHolder;
import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.entity.BookCategory;
import cn.torteza.pchome.entity.BookHot;
import cn.torteza.pchome.utils.ImageDisplayUtils;

public class BookHotAdapter extends BaseRecyclerAdapter<BookHot, BaseViewHolder> {

    public BookHotAdapter() {
        super(R.layout.adapter_hot_item_layout);
    }

    @Override
    protected void bindItem(BaseViewHolder viewHolder, final BookHot item) {

        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BookDetailsActivity.class);
                intent.putExtra("bookId", item.getId());
                context.startActivity(intent);
            }
        });

        ((TextView) viewHolder.getView(R.id.book_name)).setText(item.getTitle());

        String textLength = "";
        // Integer division truncates, and the second check overrides the first. For example, 25000
        // gives "25千字" and then "2万字", while 1000 or less leaves the label empty.
        if (item.getBaycount() > 1000) {
            textLength = item.getBaycount() / 1000 + "千字";
        }
        if (item.getBaycount() > 10000) {
            textLength = item.getBaycount() / 10000 + "万字";
        }

        ((TextView) viewHolder.getView(R.id.book_text_count)).setText(textLength);
        ((TextView) viewHolder.getView(R.id.book_details)).setText(item.getSummary().replace("\n", ""));
        ((TextView) viewHolder.getView(R.id.author)).setText("作者：" + item.getAuthor());

        String bookClassText = "";
        // Every category is unfocused and only the one matching this book's class id is refocused,
        // so the shared list ends up reflecting whichever row was bound last. If nothing matches,
        // the label stays empty.
        if (null != BaseApplication.categories && BaseApplication.categories.size() > 0) {
            for (BookCategory category : BaseApplication.categories) {
                category.setFocus(false);
                if (category.getId() == item.getClassid()) {
                    bookClassText = category.getName();
                    category.setFocus(true);
                }
            }
        }

        ((TextView) viewHolder.getView(R.id.bookClass)).setText(bookClassText);

        ((TextView) viewHolder.getView(R.id.book_sort)).setText(item.getIndex() > 3 ? item.getIndex() + "" : "");
        // Ranks 1 to 3 show no number, only a gold, silver or copper badge. Any other rank uses
        // the plain badge, and only ranks above 3 print their number on it.
        viewHolder.getView(R.id.book_sort).setBackgroundResource(item.getIndex() == 1 ? R.mipmap.sort_gold : item.getIndex() == 2 ? R.mipmap.sort_silver : item.getIndex() == 3 ? R.mipmap.sort_copper : R.mipmap.sort_other);

        ImageDisplayUtils.display(item.getImgurl(), (ImageView) viewHolder.getView(R.id.book_cover));

    }
}
