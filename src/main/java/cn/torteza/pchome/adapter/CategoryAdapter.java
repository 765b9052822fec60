/*
 * Binds category book entries to a card showing cover, title, author, summary and latest chapter,
 * and opens the book details screen when a card is tapped.
 */
package cn.torteza.pchome.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseRecyclerAdapter;
import cn.torteza.pchome.adapter.base.BaseViewHolder;
import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.entity.CategoryEntity;
import cn.torteza.pchome.utils.ImageDisplayUtils;

public class CategoryAdapter extends BaseRecyclerAdapter<CategoryEntity, BaseViewHolder> {

    public CategoryAdapter() {
        super(R.layout.adapter_category_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CategoryEntity item) {

        ImageDisplayUtils.display(item.getImgurl(), ((ImageView) helper.getView(R.id.book_cover)));
        // The listener is set on every bind, so a recycled card opens the item currently bound to
        // it.
        helper.getItemView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookDetailsActivity.class);
                // An id of 0 falls back to getNoveid, so id 0 with noveid 42 sends 42 as bookId.
                intent.putExtra("bookId", item.getId() == 0 ? item.getNoveid() : item.getId());
                context.startActivity(intent);
            }
        });
        ((TextView) helper.getView(R.id.book_name)).setText(item.getTitle());
        ((TextView) helper.getView(R.id.author)).setText(item.getAuthor());
        ((TextView) helper.getView(R.id.book_details)).setText(item.getSummary());
        ((TextView) helper.getView(R.id.updateStatus)).setText("更新至：第" + item.getLchapter() + "章");

    }


}
