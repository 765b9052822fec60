/*
 * Lists the current user's recharge records in a vertical list loaded from the server. initView
 * wires the back button and the layout manager, then calls loadRecordList. That method sends the
 * user id and its ByKey digest and names recordlist as the key of the list. The callback builds a
 * new RechargeRecordAdapter for the records, and the rechargeNull view is made visible on start,
 * on an empty result and on failure.
 */
package cn.torteza.pchome.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.RechargeRecordAdapter;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.entity.RecordEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.Md5Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RechargeRecordActivity extends BaseActivity {
    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_recharge_record);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        findViewWithClick(R.id.backHome,true);

        RecyclerView recyclerView= (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadRecordList();
    }

    private void loadRecordList() {
        Map<String, String> params = new HashMap<>();
        // The parameter key here is userId, while the recharge option request uses userid.
        params.put("userId", BaseApplication.user.getUserId()+"");
        params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId()+Md5Utils.defaultUser,""));
        // Unlike getList, this call takes the extra recordlist argument as the key under which the
        // records are read.
        NovelApi.getListByKey(this, "http://api.reader.example/android/app/RRecord", params,"recordlist", new ListCallback<RecordEntity>() {
            @Override
            public void onStart() {
                findViewById(R.id.rechargeNull).setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded(List<RecordEntity> records, String json) {
                // An empty list still gets an adapter attached below, so the list stays blank next
                // to rechargeNull.
                if(records.size()==0){
                    findViewById(R.id.rechargeNull).setVisibility(View.VISIBLE);
                }

                // A fresh adapter is made on each load. The RecyclerView is looked up again by id
                // because the local variable from initView is out of scope here.
                RechargeRecordAdapter adapter=new RechargeRecordAdapter();
                adapter.setData(records);
                RecyclerView recyclerView= (RecyclerView) findViewById(R.id.recyclerView);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(JSONObject object) {
                findViewById(R.id.rechargeNull).setVisibility(View.VISIBLE);
            }
        },RecordEntity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backHome:
                finish();
                break;
        }
    }
}
