/*
 * Binds shelf books to grid cells, and keeps a single edit flag that decides what a tap does. Only
 * setEditMode changes that flag; it also resets every book's select flags, rebinds all cells and
 * notifies the listener. A long press can only enter edit mode, so leaving it is up to the caller.
 * Choices are stored on the BookHistory objects, which getData exposes.
 */
package cn.torteza.pchome.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.ReadNovelActivity;
import cn.torteza.pchome.entity.BookHistory;
import cn.torteza.pchome.utils.ImageDisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shelf grid: cover and title per book. A long press enters edit mode, where a tap selects a
 * book; otherwise a tap opens the reader.
 */
public class BookShelfAdapter extends RecyclerView.Adapter<BookShelfAdapter.ViewHolder> {

    /**
     * The adapter's own list: books are copied in by reference, so later changes to the caller's
     * list are not seen here.
     */
    private List<BookHistory> data = new ArrayList<>();
    private boolean editMode;
    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public List<BookHistory> getData() {
        return data;
    }

    public void refreshData(List<BookHistory> books) {
        data.clear();
        data.addAll(books);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, unlike refreshData, so passing the same books twice lists each of
     * them twice.
     */
    public void setData(List<BookHistory> books) {
        data.addAll(books);
        notifyDataSetChanged();
    }

    /**
     * Entering edit mode clears the old selection; leaving keeps it, so the selected books can
     * still be read afterwards.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        for (BookHistory book : data) {
            book.setShowSelect(editMode);
            if (editMode) book.setSelect(false);
        }
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onEditModeChanged(editMode);
    }

    /**
     * Works in or out of edit mode, but the checkboxes show only while editMode is true.
     */
    public void selectAll(boolean select) {
        for (BookHistory book : data) {
            book.setSelect(select);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bookshelf_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BookHistory book = data.get(position);
        ImageDisplayUtils.display(book.getImgurl(), holder.cover);
        holder.title.setText(book.getTitle());
        // Visibility follows the adapter's editMode; the book's showSelect flag is written by this
        // adapter but never read.
        holder.select.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.select.setChecked(book.isSelect());

        // Listeners are created anew on each bind and read editMode at tap time, so switching
        // modes changes what a tap does even before the cells rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    book.setSelect(!book.isSelect());
                    // Uses the holder's current position, which stays correct if items moved after
                    // binding.
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    Intent intent = new Intent(v.getContext(), ReadNovelActivity.class);
                    intent.putExtra("bookId", book.getId());
                    intent.putExtra("chapterId", book.getChapterid());
                    intent.putExtra("bookName", book.getTitle());
                    v.getContext().startActivity(intent);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!editMode) setEditMode(true);
                // Consuming the long press keeps a click from following it, so the pressed book is
                // not toggled right after edit mode is entered.
                return true;
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        CheckBox select;

        ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.bookshelf_cover);
            title = (TextView) itemView.findViewById(R.id.bookshelf_title);
            select = (CheckBox) itemView.findViewById(R.id.bookshelf_select);
        }
    }

    /**
     * Called on every setEditMode call, even when the mode does not change.
     */
    public interface SelectionListener {
        void onEditModeChanged(boolean editMode);
    }
}
