/*
 * Handles a tap on a push notification by reading its JSON payload, opening the screen named in
 * it, and then closing itself. onMessage parses the body into UPushEntitty and passes extra.key,
 * itself a JSON string, to messageHandler. The handler parses that string as a ValueEntity and
 * picks the target activity from its remark field.
 */
package cn.torteza.pchome.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.torteza.pchome.R;
import cn.torteza.pchome.entity.UPushEntitty;
import cn.torteza.pchome.entity.ValueEntity;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.LogUtils;

import com.umeng.message.UmengNotifyClickActivity;

import org.litepal.LitePalApplication;

public class MipushActivity extends UmengNotifyClickActivity {
    private static String TAG = MipushActivity.class.getName();

    /**
     * onMessage calls handleMessage directly rather than sending a message, so the handler runs at
     * once on the caller's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            LogUtils.error(TAG, "MipushActivity：" + msg.obj.toString());
            ValueEntity valueEntity = JsonUtils.parseObject(result, ValueEntity.class);
            // A remark of MainActivity and any unmatched or null remark both lead to MainActivity.
            if ("MainActivity".equals(valueEntity.remark)) {
                openActivity(MainActivity.class, valueEntity);
            } else if ("SignActivity".equals(valueEntity.remark)) {
                openActivity(SignActivity.class, valueEntity);
            } else if ("BookDetailsActivity".equals(valueEntity.remark)) {
                openActivity(BookDetailsActivity.class, valueEntity);
            } else if ("ReadNovelActivity".equals(valueEntity.remark)) {
                openActivity(ReadNovelActivity.class, valueEntity);
            } else {
                openActivity(MainActivity.class, valueEntity);
            }
            // Finishes after launching whichever target was chosen, so this screen never stays
            // open.
            finish();
        }

        // Every target gets the same extras: bookId from nid, bookName from title, chapterId from
        // cid, and isPush set to true.
        private void openActivity(Class clazz, ValueEntity valueEntity) {
            Intent intent = new Intent(LitePalApplication.getContext(), clazz);
            // The intent is built on the application context, and NEW_TASK starts the target in
            // its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bookId", valueEntity.nid);// 小说id
            intent.putExtra("bookName", valueEntity.title);// 小说 name
            intent.putExtra("chapterId", valueEntity.cid);// 章节 ID
            intent.putExtra("isPush", true);
            startActivity(intent);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipush);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        LogUtils.error(TAG, "MipushActivity:  " + body);
        UPushEntitty mUPushEntitty = JsonUtils.parseObject(body, UPushEntitty.class);
        Message message = Message.obtain();
        message.obj = mUPushEntitty.extra.key;
        messageHandler.handleMessage(message);
    }
}
