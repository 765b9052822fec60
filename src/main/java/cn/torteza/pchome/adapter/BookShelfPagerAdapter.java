package cn.torteza.pchome.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.entity.BookHistory;
import cn.torteza.pchome.utils.ImageDisplayUtils;

import java.util.List;

/**
 * Shelf cards for the cover mode, by item type: 0 a book's cover and title, 1 "查看全部" with up to
 * five covers, 2 the coin activity card, 3 "前往书城". Each page is tagged
 * "ENCHANTED_VIEWPAGER_POSITION" + position. The caller's list is used as it is.
 */
public class BookShelfPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * This is the caller's list itself, so removeItem changes it for the caller too.
     */
    private List<BookHistory> items;
    private PageListener pageListener;

    public BookShelfPagerAdapter(Context context, List<BookHistory> items) {
        this.context = context;
        this.items = items;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void setItems(List<BookHistory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Later items shift down by one; the rebuild triggered here retags their pages.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Shows on a coin activity card that its coins have been taken.
     */
    public void markRewarded(View page) {
        ((TextView) page.findViewById(R.id.bookshelf_page_title)).setText("已领取");
    }

    @Override
    public int getCount() {
        // A null list shows no pages instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BookHistory book = items.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.adapter_bookshelf_page, container, false);
        page.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);

        ImageView cover = (ImageView) page.findViewById(R.id.bookshelf_page_cover);
        LinearLayout covers = (LinearLayout) page.findViewById(R.id.bookshelf_page_covers);
        TextView title = (TextView) page.findViewById(R.id.bookshelf_page_title);
        title.setText(book.getTitle());
        // Every page is freshly inflated, so views hidden here never need to be made visible
        // again.
        if (book.getItemType() == 0) {
            ImageDisplayUtils.display(book.getImgurl(), cover);
        } else {
            cover.setVisibility(View.GONE);
            title.setGravity(Gravity.CENTER);
        }
        if (book.getItemType() == 1) {
            covers.setVisibility(View.VISIBLE);
            // Shows no more covers than the layout has image slots, and hides the slots past the
            // end of the URL list. For example, 5 slots and 3 URLs hide slots 3 and 4.
            for (int i = 0; i < covers.getChildCount(); i++) {
                if (i < book.getImgUrls().size()) {
                    ImageDisplayUtils.display(book.getImgUrls().get(i), (ImageView) covers.getChildAt(i));
                } else {
                    covers.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
        // The page is added to the container before it is returned, as PagerAdapter requires.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are rebuilt on every change, so their position tags stay right
        return POSITION_NONE;
    }

    /**
     * Marks the shelf as a user of these cards; it has nothing to implement.
     */
    public interface PageListener {
    }
}
