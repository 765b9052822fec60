/*
 * Shows the user's reading history as a three-column grid fetched from the server, with
 * pull-to-refresh loading it again. loadFootprints sends the user id with its ByKey digest and
 * reads the response's list key into ReadFootprintEntity items. The adapter is attached to the
 * grid only after a load succeeds.
 */
package cn.torteza.pchome.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.adapter.ReadFootprintAdapter;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.entity.ReadFootprintEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.Md5Utils;
import cn.torteza.pchome.widget.NormalRefreshViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReadFootprintActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private ReadFootprintAdapter adapter;
    private BGARefreshLayout refreshLayout;

    @Override
    public void initData() {
        setContentView(R.layout.activity_read_footprint);
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Must run before loadFootprints, because every load callback calls
        // refreshLayout.endRefreshing.
        initRefresh();
        adapter = new ReadFootprintAdapter();
        findViewWithClick(R.id.backHome, true);
        loadFootprints();
    }

    /**
     * ByKey is md5Salted over the user id joined with Md5Utils.defaultUser, and
     * BaseApplication.user must be set. Each successful load replaces the adapter's data and
     * attaches the adapter to the grid again, so the grid stays empty until the first response
     * arrives.
     */
    private void loadFootprints() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.user.getUserId() + "");
        params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        NovelApi.getListByKey(this, "http://api.reader.example/android/app/RedeLog", params, "list", new ListCallback<ReadFootprintEntity>() {
            @Override
            public void onLoaded(List<ReadFootprintEntity> data, String json) {
                refreshLayout.endRefreshing();
                adapter.setData(data);
                ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(adapter);
            }

            @Override
            public void onStart() {
                // Ends the refresh indicator when the request starts, as well as when it completes
                // or fails.
                refreshLayout.endRefreshing();
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                refreshLayout.endRefreshing();
            }
        }, ReadFootprintEntity.class);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome: {
                finish();
                break;
            }
        }
    }

    private void initRefresh() {
        refreshLayout = (BGARefreshLayout) findViewWithClick(R.id.bgaRefreshLayout, false);
        refreshLayout.setDelegate(this);
        NormalRefreshViewHolder refreshViewHolder = new NormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }

    /**
     * Pull-to-refresh repeats the same full request; nothing is paged.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadFootprints();
    }

    /**
     * Returning false turns down load-more, so only pull-to-refresh fetches data.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }
}
