/*
 * Binds recommended books to cover tiles about a third of the screen wide and opens book details
 * on tap. After a tap it also scrolls the ListView given to the constructor back to the top on the
 * next layout pass.
 */
package cn.torteza.pchome.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseRecyclerAdapter;
import cn.torteza.pchome.adapter.base.BaseViewHolder;
import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.entity.GuessYouLike;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;

/**
 * 猜你喜欢
 */

public class GuessYouLikeAdapter extends BaseRecyclerAdapter<GuessYouLike, BaseViewHolder> {

    /**
     * Edge padding is applied to tiles only while this is above 0.
     */
    private int sizeHint;
    private ListView listView;
    private int itemWidth;

    public GuessYouLikeAdapter(ListView listView) {
        super(R.layout.adapter_guess_you_like_layout);
        this.listView = listView;

    }

    @Override
    protected void convert(BaseViewHolder helper, final GuessYouLike item) {

        // Width is a third of the screen minus 20dp. Height is width / 3 * 4 using integer
        // division, giving a 3:4 tile; a width of 300px gives 400px.
        itemWidth = DimensionUtils.getScreenWidth(context) / 3 - DimensionUtils.dipToPx(20);
        helper.getView(R.id.guessImageView).getLayoutParams().width = itemWidth;
        helper.getView(R.id.guessImageView).getLayoutParams().height = itemWidth / 3 * 4;

        if (sizeHint > 0) {

            // The first item gets 20dp left padding and the last gets 20dp right padding, others
            // 15dp and 5dp. Items are matched with equals, so an item equal to the first or last
            // also gets the edge padding.
            helper.getView(R.id.linearLayout).setPadding(getData().get(0).equals(item) ? DimensionUtils.dipToPx(20) : DimensionUtils.dipToPx(15), 0, getData().get(getData().size() - 1).equals(item) ? DimensionUtils.dipToPx(20) : DimensionUtils.dipToPx(5), DimensionUtils.dipToPx(14));
        }


        helper.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, BookDetailsActivity.class);
                // An id of 0 falls back to the novel id.
                intent.putExtra("bookId", item.getId() == 0 ? item.getNovelid() : item.getId());
                context.startActivity(intent);

                // Skipped when the adapter was built with a null ListView.
                if (listView != null) {
                    // Scrolls the list to the top on the next layout only. The array lets the
                    // anonymous class change the flag. The listener removes itself after its
                    // first run.
                    final boolean[] first = {true};
                    listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (first[0]) {

                                first[0] = false;
                                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                listView.setSelection(0);
                            }
                        }
                    });
                }

            }
        });

        ImageDisplayUtils.display(item.getImgurl(), ((ImageView) helper.getView(R.id.guessImageView)));
        ((TextView) helper.getView(R.id.guessTextView)).setText(item.getTitle());

    }


}
