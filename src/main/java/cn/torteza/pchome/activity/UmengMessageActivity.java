/*
 * Relays a push notification to a screen. It reads a JSON string from the launching intent's
 * extras, parses it into a ValueEntity, and starts the screen named by its remark field, passing
 * on the book id, title and chapter id where the target takes them. onResume does all the work and
 * then closes the activity. onNewIntent swaps in a fresh intent so that a repeat delivery is
 * handled the same way.
 */
package cn.torteza.pchome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.torteza.pchome.R;
import cn.torteza.pchome.entity.ValueEntity;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.LogUtils;

import org.litepal.LitePalApplication;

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

        // Starts empty, so the parser is given this value when the intent carries no extras.
        String data = "";
        /** 获取intent携带的数据 */
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Each extra overwrites data, so when there are several extras only one of them ends
            // up being parsed.
            for (String key : bundle.keySet()) {
                data = bundle.getString(key);
                LogUtils.error(logTag, "UmengMessageActivity：" + data);
            }
        }

        ValueEntity valueEntity = JsonUtils.parseObject(data, ValueEntity.class);
        if (valueEntity == null) valueEntity = new ValueEntity(); // no JSON extra: opens nothing

        // The remark names the target screen. An unknown or missing remark starts nothing, and the
        // activity simply closes.
        if ("MainActivity".equals(valueEntity.remark)) {
            Intent intent = new Intent(LitePalApplication.getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if ("SignActivity".equals(valueEntity.remark)) {
            Intent intent = new Intent(LitePalApplication.getContext(), SignActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // SignActivity, BookDetailsActivity and ReadNovelActivity each get isPush set to true;
            // MainActivity gets no extras.
            intent.putExtra("isPush", true);
            startActivity(intent);
        } else if ("BookDetailsActivity".equals(valueEntity.remark)) {
            Intent intent = new Intent(LitePalApplication.getContext(), BookDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bookId", valueEntity.nid);
            intent.putExtra("isPush", true);
            startActivity(intent);
        } else if ("ReadNovelActivity".equals(valueEntity.remark)) {
            Intent intent = new Intent(LitePalApplication.getContext(), ReadNovelActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bookId", valueEntity.nid);
            intent.putExtra("bookName", valueEntity.title);
            // The payload's nid, title and cid fill the same bookId, bookName and chapterId keys
            // that SplashActivity uses to open the reader.
            intent.putExtra("chapterId", valueEntity.cid);
            intent.putExtra("isPush", true);
            startActivity(intent);
        }
        // The relay finishes in every case, so it never stays on screen behind the target.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        /** 更新当前 intent，供 onResume 读取 */
        super.onNewIntent(intent);
        setIntent(intent);
    }

}
