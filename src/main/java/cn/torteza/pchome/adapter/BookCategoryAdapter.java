/*
 * Renders category tags in a recycler list and keeps a single focused tag. Tapping a tag reports
 * it to the listener, clears focus on every item, focuses the tapped one and redraws the whole
 * list so the colors follow the new focus. Tags with id -2 ignore taps and keep a fixed dark
 * color.
 */
package cn.torteza.pchome.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseRecyclerAdapter;
import cn.torteza.pchome.adapter.base.BaseViewHolder;
import cn.torteza.pchome.entity.BookCategory;

public class BookCategoryAdapter extends BaseRecyclerAdapter<BookCategory, BaseViewHolder> {


    private OnCategoryClickListener clickListener;

    public BookCategoryAdapter() {
        super(R.layout.adapter_category_tag_layout);
    }

    public void setClickListener(OnCategoryClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final BookCategory item) {

        ((TextView) helper.getView(R.id.tag)).setText(item.getName());

        // Taps are wired only when a listener was set before binding; setting one later affects
        // only rows bound afterwards.
        if (clickListener != null) {

            helper.getView(R.id.tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // id 为 -2 的标签不响应点击
                    if (item.getId() != -2) {
                        clickListener.onCategoryClick(v, item);
                        // All items are reset first so exactly one tag is focused when the list
                        // redraws.
                        for (BookCategory category : getData()) {
                            category.setFocus(false);
                        }
                        item.setFocus(true);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        if (item.getId() != -2) {

            ((TextView) helper.getView(R.id.tag)).setTextColor(Color.parseColor(item.isFocus() ? "#5bafed" : "#999999"));

        } else {
            ((TextView) helper.getView(R.id.tag)).setTextColor(Color.parseColor("#444444"));
        }


    }

    public interface OnCategoryClickListener {
        void onCategoryClick(View view, BookCategory category);
    }
}
