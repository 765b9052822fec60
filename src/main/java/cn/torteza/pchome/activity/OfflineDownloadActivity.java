/*
 * Lists offline-downloaded books read from JSON files in CachePaths.localDir and lets the user
 * open or delete them. A tap opens the reader at the first cached chapter, while a long press
 * switches to edit mode, where taps toggle selection instead. Selection is held both in each
 * entity's isSlect flag and in selectedList, and row checkboxes follow isVisiable. Deleting
 * removes the book files, leaves edit mode and reloads the list from disk. The back key leaves
 * edit mode first; leaving the screen by key or button goes to MainActivity when the device is
 * offline.
 */
package cn.torteza.pchome.activity;

import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.adapter.DownloadListAdapter;
import cn.torteza.pchome.entity.DownloadEntity;
import cn.torteza.pchome.io.CachePaths;
import cn.torteza.pchome.io.util.AppContext;
import cn.torteza.pchome.io.util.FileUtils;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

/**
 * 离线下载界面
 */
public class OfflineDownloadActivity extends BaseActivity {

    /**
     * True from a long press until a delete or back press, and decides whether item taps open a
     * book or select it.
     */
    private boolean editMode;
    private RecyclerView recyclerView;
    private ImageView backButton, deleteButton, selectedView;
    private TextView titleView, selectAllView, deleteView;
    private DownloadListAdapter adapter;
    private List<DownloadEntity> downloadList;
    private LinearLayout bottomLayout, warnLayout;

    // 选中的下载项目
    private List<DownloadEntity> selectedList = new ArrayList<>();

    @Override
    public void initData() {
        setContentView(R.layout.activity_offline_download);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.titleView);
        selectAllView = (TextView) findViewById(R.id.tv_all_select);
        deleteView = (TextView) findViewById(R.id.tv_delet);

        backButton = (ImageView) findViewById(R.id.backHome);
        deleteButton = (ImageView) findViewById(R.id.delete);
        recyclerView = (RecyclerView) findViewById(R.id.rv_bookList);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLine);
        warnLayout = (LinearLayout) findViewById(R.id.ll_warn);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // The bottom action bar stays hidden until a long press enters edit mode.
        bottomLayout.setVisibility(View.GONE);

        downloadList = new ArrayList<>();
        // Fills downloadList before the adapter is built, so the first layout already shows the
        // cached books.
        loadDownloads();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadListAdapter(downloadList, LitePalApplication.getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds downloadList from disk. Each file whose JSON parses to an entity with a non-null
     * list is added with its selection and checkbox flags cleared, and all other files are
     * skipped. The empty-state warning shows when nothing was added. An IOException stops the
     * loop, keeps whatever was already added and leaves the warning unchanged.
     */
    private void loadDownloads() {
        if (downloadList != null) {
            downloadList.clear();
        }
        try {
            for (String data : FileUtils.readFiles(CachePaths.localDir + File.separator)) {
                if (data != null) {
                    DownloadEntity download = JsonUtils.parseObject(data, DownloadEntity.class);
                    if (download != null && download.list != null) {
                        download.isSlect = false;
                        download.isVisiable = false;
                        downloadList.add(download);
                    }
                }
            }
            if (downloadList == null || downloadList.size() == 0) {
                warnLayout.setVisibility(View.VISIBLE);
            } else {
                warnLayout.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        adapter.setItemListener(new DownloadListAdapter.ItemActionListener() {
            @Override
            public void onItemClick(ImageView view, int position) {
                // Outside edit mode this opens the reader at the first entry of list and the first
                // chapterIds value, with bookTag true, so both lists must be non-empty. In edit
                // mode it toggles isSlect and membership in selectedList together, which keeps the
                // two in step.
                DownloadEntity download = downloadList.get(position);
                selectedView = view;
                if (!editMode) {
                    Intent intent = new Intent(context, ReadNovelActivity.class);
                    intent.putExtra("bookId", download.list.get(0).novelid);// 小说id
                    intent.putExtra("bookName", download.list.get(0).name);// 小说 name
                    intent.putExtra("chapterId", download.chapterIds.get(0));// 章节id
                    intent.putExtra("chapter", download.list.get(0).index);// 要读的章节
                    intent.putExtra("bookTag", true);
                    launchActivity(intent, android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    if (download.isSlect) {
                        download.isSlect = false;
                        selectedList.remove(download);
                    } else {
                        download.isSlect = true;
                        selectedList.add(download);
                    }
                    updateSelectAllText();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemLongClick(ImageView view, int position) {
                // Enters edit mode: shows the bottom bar, vibrates once for 50 ms with no delay
                // and no repeat (-1), and reveals every row's checkbox. The pressed item itself is
                // not selected.
                selectedView = view;
                editMode = true;
                bottomLayout.setVisibility(View.VISIBLE);
                if (context != null) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(new long[]{0, 50}, -1);
                }
                titleView.setText("编辑");
                for (DownloadEntity download : downloadList) {
                    download.isVisiable = true;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With 3 books and 3 selected the button offers 取消, and with 2 selected it offers 全选. An empty
     * list with nothing selected also counts as all selected.
     */
    private void updateSelectAllText() {
        if (selectedList.size() == downloadList.size()) {
            selectAllView.setText("取消");
        } else {
            selectAllView.setText("全选");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome: {
                // When offline, starts MainActivity before finishing, matching the back key in
                // onKeyDown.
                if (!NetworkUtils.isConnected(AppContext.getContext())) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    finish();
                }
                break;
            }
            case R.id.tv_all_select:
                // Chooses between clearing and selecting everything based on whether every item is
                // already selected.
                if (selectedList.size() == downloadList.size()) {
                    selectAll(false);
                    selectAllView.setText("全选");
                } else {
                    selectAll(true);
                    selectAllView.setText("取消");
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_delet: {
                // Does nothing when nothing is selected. The bar is hidden here because
                // deleteSelected does not hide it.
                if (selectedList.size() != 0) {
                    deleteSelected();
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * When selecting, each entity is removed before it is added, so selectedList never holds
     * duplicates. When clearing, each flag is reset and the entity is removed.
     */
    private void selectAll(boolean isSlect) {
        for (DownloadEntity downloads : downloadList) {
            if (isSlect) {
                if (selectedList.contains(downloads)) {
                    selectedList.remove(downloads);
                }
                downloads.isSlect = isSlect;
                selectedList.add(downloads);
            } else {
                downloads.isSlect = isSlect;
                selectedList.remove(downloads);
            }
        }
    }

    /**
     * Deletes the file named by bookId under CachePaths.localDir for each selected book and
     * continues past a failed delete. It then empties the selection, leaves edit mode and reloads
     * from disk, which also hides every checkbox.
     */
    private void deleteSelected() {
        for (DownloadEntity download : selectedList) {
            downloadList.remove(download);
            try {
                FileUtils.deleteFile(FileUtils.getFile(CachePaths.localDir, download.bookId));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        selectedList.clear();
        editMode = false;
        titleView.setText("离线下载");
        loadDownloads();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // In normal mode, back runs the default handling when online, and when offline it starts
        // MainActivity and finishes. In edit mode it only leaves edit mode, hiding the bar and
        // checkboxes and emptying selectedList without closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!editMode) {
                if (NetworkUtils.isConnected(AppContext.getContext())) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            } else {
                editMode = false;
                titleView.setText("离线下载");
                bottomLayout.setVisibility(View.GONE);
                for (DownloadEntity downloads : downloadList) {
                    downloads.isVisiable = false;
                    selectedList.remove(downloads);
                }
                adapter.notifyDataSetChanged();
            }
            handled = true;
        }
        // Other keys fall through to the default handling, and a handled back key consumes the
        // event by returning true.
        return handled ? handled : super.onKeyDown(keyCode, event);
    }
}
