/*
 * Lists every chapter of the book given by the bookId extra and opens the reader at a tapped
 * chapter. initView wires the pull-to-refresh layout and the list, then loadChapters fetches the
 * index. Its success callback stores the list in novels and builds a new adapter from that same
 * list object, so toggleSort can reorder novels in place and only notify the adapter. Pull-down
 * refresh repeats the fetch, loading more is declined, and sorting waits until a list has arrived.
 */
package cn.torteza.pchome.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;
import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.NovelChapterAdapter;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.entity.NovelEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.Md5Utils;
import cn.torteza.pchome.widget.NormalRefreshViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllChapterActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView chapterList;
    private BGARefreshLayout refreshLayout;
    private NovelChapterAdapter chapterAdapter;
    /**
     * Set only by a successful load; it stays null until then, and onClick uses that to ignore the
     * sort button.
     */
    private List<NovelEntity> novels;
    private List<String> names = new ArrayList<>();
    private boolean ascending = true;
    private TextView sortButton;

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadChapters(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines loading more, so the whole index comes from one request.
        return false;
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_all_chapter);
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void initView() {
        initRefreshLayout();
        chapterList = (ListView) findViewById(R.id.listView);
        sortButton = (TextView) findViewWithClick(R.id.bt_sort,true);
        findViewWithClick(R.id.backHome, true);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AllChapterActivity.this, ReadNovelActivity.class);
                intent.putExtra("bookName", novels.get(position).getTitle());
                // An entry may carry the book and chapter under either of two fields; a zero
                // novelid falls back to bookid and a zero chapterid falls back to id.
                intent.putExtra("bookId", novels.get(position).getNovelid() == 0 ? novels.get(position).getBookid() : novels.get(position).getNovelid());
                intent.putExtra("chapterId", novels.get(position).getChapterid() == 0 ? novels.get(position).getId() : novels.get(position).getChapterid());
                intent.putExtra("bookTag", true);
                launchActivity(intent, android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        loadChapters(false);

    }

    private void initRefreshLayout() {
        refreshLayout = (BGARefreshLayout) findViewWithClick(R.id.rl_modulename_refresh, false);
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new NormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }

    private void loadChapters(boolean showLoad) {
        Map<String, String> params = new HashMap<>();
        // The book id comes from the launching intent; a missing extra sends 0.
        params.put("novelId", "" + getIntent().getIntExtra("bookId", 0));
        params.put("userId", "" + BaseApplication.user.getUserId());
        params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        params.put("orderBy", "0");
        NovelApi.getListByKey(this, "http://api.reader.example/android/app/GetIndexOrderBy", params, "list", new ListCallback<NovelEntity>() {
            @Override
            public void onStart() {
                refreshLayout.endRefreshing();
            }
            @Override
            public void onLoaded(List<NovelEntity> entities, String msg) {
                refreshLayout.endRefreshing();
                novels = entities;
                chapterAdapter = new NovelChapterAdapter(AllChapterActivity.this, entities);
                chapterList.setAdapter(chapterAdapter);
            }

            @Override
            public void onFailure(JSONObject json) {
                refreshLayout.endRefreshing();
            }
        }, NovelEntity.class);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        // Back always closes the screen; the sort button does nothing until novels has been
        // loaded, since toggleSort sorts that list.
        if (novels != null || v.getId() == R.id.backHome) {
            switch (v.getId()) {
                case R.id.backHome:
                    finish();
                    break;
                case R.id.bt_sort:
                    toggleSort();
                    break;
            }
        }
    }

    private void toggleSort() {
        // The label is flipped first and the comparator reads the new label, so tapping while it
        // says "正序" sorts descending: indexes 3, 7, 5 become 7, 5, 3.
        if (sortButton.getText().equals("正序")) {
            sortButton.setText("反序");
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.pop_sort_down_);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sortButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            sortButton.setText("正序");
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.pop_sort_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sortButton.setCompoundDrawables(drawable, null, null, null);
        }
        // Sorts novels in place and then notifies the adapter, which was given this same list
        // object when built; item taps read positions from novels, so they follow the new order.
        Collections.sort(novels, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByIndex((NovelEntity) o1, (NovelEntity) o2);
            }

            public int compareByIndex(NovelEntity item1, NovelEntity item2) {
                // Subtracting chapter indexes gives the order: ascending when the label reads
                // "正序", otherwise descending.
                return "正序".equals(sortButton.getText()) ? item1.getIndex() - item2.getIndex() : item2.getIndex() - item1.getIndex();
            }
        });
        chapterAdapter.notifyDataSetChanged();
    }
}
