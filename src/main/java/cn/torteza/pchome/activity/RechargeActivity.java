/*
 * Shows recharge options fetched from the server in a two-column grid, with a header view and a
 * footer that holds WeChat and Alipay buttons. initView sends a user whose id is 0 to the login
 * screen, builds the RecyclerView and adapter, and then calls loadRechargeList, whose callback
 * fills the adapter. A tap on the WeChat button builds a WechatPayEntity locally and passes it to
 * startWechatPay. That method stores a registered WeChat API instance in BaseApplication.wxApi and
 * sends a PayReq through it.
 */
package cn.torteza.pchome.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.RechargeAdapter;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.entity.RechargeEntity;
import cn.torteza.pchome.entity.WechatPayEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.Md5Utils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Created in initView before the request starts. It holds the header, the footer and the
     * option items that the list callback supplies.
     */
    private RechargeAdapter adapter;

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_recharge);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        // A user id of 0 is treated as not logged in. loginMode is set before the login screen
        // starts so that it opens in login mode. finish() does not return early, so the rest of
        // initView still runs.
        if(BaseApplication.user.getUserId()==0){
            RegisterAndLoginActivity.loginMode= RegisterAndLoginActivity.LoginMode.login;
            startActivity(new Intent(this,RegisterAndLoginActivity.class));
            finish();
        }

        recyclerView= (RecyclerView) findViewWithClick(R.id.recyclerView,false);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        adapter=new RechargeAdapter();
        recyclerView.setAdapter(adapter);

        View headerLayout= View.inflate(this,R.layout.adapter_recharge_header_layout,null);
        adapter.addHeaderView(headerLayout);
        View footerLayout= View.inflate(this,R.layout.adapter_recharge_footer_layout,null);
        // Both footer buttons use this activity as their click listener, so their taps arrive in
        // onClick.
        footerLayout.findViewById(R.id.wechatButton).setOnClickListener(this);
        footerLayout.findViewById(R.id.alipayButton).setOnClickListener(this);
        adapter.addFooterView(footerLayout);

        loadRechargeList();
    }

    private void loadRechargeList() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", BaseApplication.user.getUserId()+"");
        // ByKey is md5Salted applied to the id joined with Md5Utils.defaultUser, with an empty
        // second argument. For user 42 the input is "42" followed by defaultUser.
        params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId()+ Md5Utils.defaultUser, ""));
        NovelApi.getList(this, "http://api.reader.example/android/app/Recharge", params, new ListCallback<RechargeEntity>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoaded(List<RechargeEntity> options, String json) {
                // The parsed options replace the adapter data. onStart and onFailure do nothing,
                // so after a failed request the grid keeps whatever it already held.
                adapter.setData(options);
            }

            @Override
            public void onFailure(JSONObject object) {

            }
        },RechargeEntity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wechatButton:
                // The pay parameters come from constants in this method, not from a server reply.
                WechatPayEntity wechatPayEntity=new WechatPayEntity();
                wechatPayEntity.setAppId("YOUR_APP_ID");
                wechatPayEntity.setPrepayId("wx20170329181904caaac968cd0421791577");
                wechatPayEntity.setPackageValue("3099533953");
                wechatPayEntity.setNonceStr("1490782744");
                wechatPayEntity.setSign("94c7891ded5e05480bbac0cb1c9c1055");
                startWechatPay(wechatPayEntity);
                break;
        }
    }

    private void startWechatPay(WechatPayEntity data) {
        // Each WeChat tap creates and registers a new API instance and overwrites the one shared
        // through BaseApplication.wxApi.
        BaseApplication.wxApi = WXAPIFactory.createWXAPI(RechargeActivity.this,"YOUR_WECHAT_APP_ID",true);
        BaseApplication.wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // A null entity still creates and registers the API but sends no request.
        if(data!=null){
            PayReq payReq=new PayReq();
            payReq.appId=data.getAppId();
            payReq.partnerId=data.getPartnerId();
            payReq.prepayId=data.getPrepayId();
            payReq.packageValue=data.getPackageValue();
            payReq.nonceStr=data.getNonceStr();
            payReq.timeStamp=data.getTimeStamp();
            payReq.sign=data.getSign();

            // sendReq hands the request to the WeChat app. This class has no handler for the
            // payment result.
            BaseApplication.wxApi.sendReq(payReq);
        }
    }
}
