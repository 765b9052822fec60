package cn.torteza.pchome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.torteza.pchome.R;
import cn.torteza.pchome.entity.ValueEntity;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.LogUtils;

import org.litepal.LitePalApplication;

/**
 * This activity has no screen of its own. It turns push extras into a target activity and then
 * finishes.
 */
public class UmengMessageActivity extends AppCompatActivity {

    private static String logTag = "MipushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_umeng_message);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String data = "";
        /** 获取intent携带的数据 */
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Every extra is read as a string and only the last value is kept, so the payload
            // should hold a single JSON extra.
            for (String key : bundle.keySet()) {
                data = bundle.getString(key);
                LogUtils.error(logTag, "UmengMessageActivity：" + data);
            }
        }

        ValueEntity valueEntity = JsonUtils.parseObject(data, ValueEntity.class);
        if (valueEntity == null) valueEntity = new ValueEntity(); // no JSON extra: opens nothing

        // The remark field names the target activity. Unknown remarks open nothing, and the
        // activity still finishes.
        if ("MainActivity".equals(valueEntity.remark)) {
            Intent intent1 = new Intent(LitePalApplication.getContext(), MainActivity.class);
            // NEW_TASK is needed because the intent is started with the application context's
            // component in mind.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        } else if ("SignActivity".equals(valueEntity.remark)) {
            Intent intent1 = new Intent(LitePalApplication.getContext(), SignActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("isPush", true);
            startActivity(intent1);
        } else if ("BookDetailsActivity".equals(valueEntity.remark)) {
            Intent intent1 = new Intent(LitePalApplication.getContext(), BookDetailsActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("bookId", valueEntity.nid);
            intent1.putExtra("isPush", true);
            startActivity(intent1);
        } else if ("ReadNovelActivity".equals(valueEntity.remark)) {
            Intent intent1 = new Intent(LitePalApplication.getContext(), ReadNovelActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("bookId", valueEntity.nid);
            intent1.putExtra("bookName", valueEntity.title);
            intent1.putExtra("chapterId", valueEntity.cid);
            intent1.putExtra("isPush", true);
            startActivity(intent1);
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        /** 更新当前 intent，供 onResume 读取 */
        super.onNewIntent(intent);
        // Without setIntent, onResume would read the extras of the first push and not the newest
        // one.
        setIntent(intent);
    }

}
