/*
 * Lists downloaded books in a RecyclerView. Each row shows the cover, author and title taken from
 * the first element of the entity's list, the number of downloaded chapters, and the size of the
 * book's folder in the cache directory. In selection mode, isVisiable shows the check image and
 * isSlect picks its icon. Taps and long presses are handed to an ItemActionListener with the check
 * image and the row position, and the host updates the flags and refreshes.
 */
package cn.torteza.pchome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.entity.DownloadEntity;
import cn.torteza.pchome.io.CachePaths;
import cn.torteza.pchome.io.util.FileUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;

import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ViewHolder> {

    private Context context;
    private List<DownloadEntity> downloads;//当前显示的数据列表
    /**
     * Set through setItemListener; rows bound while it is null get no click or long-press
     * handlers.
     */
    private ItemActionListener itemListener;

    public DownloadListAdapter(List<DownloadEntity> downloads, Context context) {
        this.downloads = downloads;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached, because
        // RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_download_booklist, parent, false));
    }

    /**
     * ViewHolder内部类(复用控件)
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView coverImage; // 书籍封面
        private final ImageView selectImage; // 是否选择
        private final TextView titleText; // 书籍名称
        private final TextView authorText; // 书籍作者
        private final TextView chapterCountText; // 下载章节数
        private final TextView fileSizeText; // 书籍大小
        private final RelativeLayout itemLayout; // 条目布局

        public ViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_bookCover);
            selectImage = (ImageView) itemView.findViewById(R.id.iv_select);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            chapterCountText = (TextView) itemView.findViewById(R.id.tv_Chapter_Size);
            fileSizeText = (TextView) itemView.findViewById(R.id.tv_File_Size);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_Book_List);
        }
    }

    /**
     * 绑定布局
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each entity's list must hold at least one element, since cover, author and title all
        // read index 0.
        DownloadEntity download = downloads.get(position);
        // 书籍封面
        ImageDisplayUtils.display(download.list.get(0).imgurl, holder.coverImage);
        // 书籍作者
        holder.authorText.setText("作者: " + downloads.get(position).list.get(0).author);
        // 书籍名称
        holder.titleText.setText(downloads.get(position).list.get(0).name);
        // 下载章节数量
        holder.chapterCountText.setText(downloads.get(position).chapterIds.size() + "章");
        // 获取当前选择书籍的大小
        holder.fileSizeText.setText(getCacheSize(download));
        // When checkboxes are hidden, the entity's selection is cleared as well, so leaving
        // selection mode drops earlier choices for every row that gets rebound.
        if (download.isVisiable) {
            holder.selectImage.setVisibility(View.VISIBLE);
            if (download.isSlect) {
                holder.selectImage.setImageResource(R.mipmap.select);
            } else {
                holder.selectImage.setImageResource(R.mipmap.unselect);
            }
        } else {
            download.isSlect = false;
            holder.selectImage.setVisibility(View.GONE);
        }

        // Handlers capture the position at bind time, so after inserting or removing entries the
        // rows must be rebound for callbacks to receive correct positions.
        if (itemListener != null) {
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemListener.onItemLongClick(holder.selectImage, position);
                    // Returning true consumes the long press so the click handler does not also
                    // fire.
                    return true;
                }
            });
            //item点击回调
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemClick(holder.selectImage, position);
                }
            });
        }
    }

    /**
     * 获取当前选择书籍的大小
     */
    private String getCacheSize(DownloadEntity download) {
        // 书籍缓存目录
        String cachePath = CachePaths.bookDir;
        // Size is read from the folder named after the book id under the book cache folder.
        String path = cachePath + download.bookId + "/";
        // If reading the folder throws, the method returns null and the row shows no size.
        String cacheSize = null;
        try {
            // The folder's total size in bytes is turned into a readable string by FileUtils.
            cacheSize = FileUtils.formatFileSize(FileUtils.getFolderSize(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * 返回当前显示的数据长度
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return downloads == null ? 0 : downloads.size();
    }

    public interface ItemActionListener {
        void onItemLongClick(ImageView selectImage, int position);

        void onItemClick(ImageView selectImage, int position);
    }

    public void setItemListener(ItemActionListener listener) {
        itemListener = listener;
    }

}
