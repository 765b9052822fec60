/*
 * Shows a bottom-anchored, full-width sharing panel and sends each tapped option to QQ, Qzone, a
 * WeChat chat or timeline, or Weibo through the matching SDK. The constructor wires the five
 * option views to onClick and shows the dialog at once. setShareEntity and setListener are
 * therefore applied to a dialog that is already visible, and they must run before the user taps an
 * option, because every share method reads shareEntity. The listener is passed only to the QQ and
 * Qzone calls, and the SDK clients come from static fields on BaseApplication.
 */
package cn.torteza.pchome.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.entity.ShareEntity;
import cn.torteza.pchome.utils.DimensionUtils;

import com.sina.weibo.sdk.api.TextObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;

/**
 * 分享对话框
 *
 */

public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Content to share; it stays null until setShareEntity is called, and each share method
     * dereferences it.
     */
    private ShareEntity shareEntity;
    /**
     * Cast to Activity for the QQ, Qzone and Weibo calls, so the dialog must be created from an
     * Activity.
     */
    private Context context;
    private IUiListener listener;

    public static ShareDialog create(Context context){
        return new ShareDialog(context);
    }



    public ShareDialog(Context context) {
        super(context,R.style.custom_dialog);
        setContentView(R.layout.dialog_share);
        this.context = context;
        findView(R.id.ll_sina,true);
        findView(R.id.ll_qq,true);
        findView(R.id.ll_weixin,true);
        findView(R.id.ll_qzone,true);
        findView(R.id.ll_weixincircle,true);
        getWindow().setGravity(Gravity.BOTTOM);
        //设置弹框宽高
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Width equals the screen width and height is a fixed 75 dp, giving a strip along the
        // bottom edge set just above.
        attributes.width = DimensionUtils.getScreenWidth(context);
        attributes.height = DimensionUtils.dipToPx(75);
        getWindow().setAttributes(attributes);
        show();
    }


    /**
     * 设置分享对象
     * @param shareEntity 分享对象
     */
    public ShareDialog setShareEntity(ShareEntity shareEntity){
        this.shareEntity = shareEntity;
        return this;
    }

    public ShareDialog setListener(IUiListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // ll_weixin sends to a WeChat chat (session) and ll_weixincircle to the timeline; any
        // other id is ignored.
        switch (v.getId()){
            case R.id.ll_qq :
                shareToQQ();
                break;
            case R.id.ll_qzone :
                shareToQzone();
                break;
            case R.id.ll_weixin :
                shareToWeixin(true);
                break;
            case R.id.ll_weixincircle :
                shareToWeixin(false);
                break;
            case R.id.ll_sina :
                shareToWeibo();
                break;
        }
    }

    /**
     * 分享至qq
     */
    private void shareToQQ(){
        Bundle bundle = new Bundle();
        bundle.putInt("req_type",1);
        bundle.putString("title",shareEntity.getTitle());
        bundle.putString("summary",shareEntity.getContent());
        // A null link falls back to the fixed default page; an empty string is passed through
        // unchanged.
        if(shareEntity.getLinkUrl() == null)
            bundle.putString("targetUrl","http://app.example/");
        else
            bundle.putString("targetUrl",shareEntity.getLinkUrl());
        // The same image value is sent under both the remote and the local image key.
        bundle.putString("imageUrl",shareEntity.getImgUrl());
        bundle.putString("appName", "\u5543\u4e66\u661f\u7403");
        bundle.putString("imageLocalUrl",shareEntity.getImgUrl());
        BaseApplication.tencent.shareToQQ((Activity)context, bundle , listener);
    }

    /**
     * 分享至qq空间
     */
    private void shareToQzone(){
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type",
                6);
        bundle.putString("title", shareEntity.getTitle());//标题
        bundle.putString("summary", shareEntity.getContent());//摘要
        if(shareEntity.getLinkUrl() == null)
            bundle.putString("targetUrl", "http://app.example/");//内容地址
        else
            bundle.putString("targetUrl", shareEntity.getLinkUrl());//内容地址
        // Unlike the QQ bundle, Qzone takes the image as a list, here holding one entry.
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(shareEntity.getImgUrl());
        bundle.putStringArrayList("imageUrl", imgs);//图片地址
        bundle.putString("appName", "\u5543\u4e66\u661f\u7403");// 应用名称
        bundle.putString("imageLocalUrl",shareEntity.getImgUrl());
        BaseApplication.tencent.shareToQzone((Activity) context, bundle, listener);
    }

    /**
     * Generic lookup whose result is cast unchecked to whatever view type the caller assigns it
     * to; with bForClick the dialog itself becomes the click listener, which is how onClick
     * receives taps.
     */
    protected <T extends View> T findView(int id, boolean bForClick) {
        T view = (T) this.findViewById(id);
        if (bForClick) {
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * 分享至微信朋友圈或者会话
     * @param isFriend 是否分享至朋友
     */
    private void shareToWeixin(boolean isFriend){
        WXWebpageObject webpage = new WXWebpageObject();
        if(shareEntity.getLinkUrl() == null)
            webpage.webpageUrl = "http://app.example/";
        else
            webpage.webpageUrl = shareEntity.getLinkUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareEntity.getTitle();
        msg.description = shareEntity.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // Prefers the application-wide client; when it is null, a client is created and registered
        // here for this request only, without being stored back.
        IWXAPI wxApi = BaseApplication.wxApi;
        if(wxApi == null){
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
            wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        }
        wxApi.sendReq(req);
    }

    /**
     * 分享到新浪微博
     */
    private void shareToWeibo(){
        // Weibo receives only the text and a thumbnail bitmap; the title and link are not sent.
        TextObject textObject = new TextObject();
        textObject.text = shareEntity.getContent();
        textObject.setThumbImage(shareEntity.getBitmap());
        com.sina.weibo.sdk.api.WeiboMessage weiboMessage = new com.sina.weibo.sdk.api.WeiboMessage();
        weiboMessage.mediaObject = textObject;
        com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest request = new com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        BaseApplication.weiboApi.sendRequest((Activity)context,request);
    }
}
