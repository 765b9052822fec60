// Stand-in for Umeng push's UmengNotifyClickActivity (com.umeng.message), a push-service SDK not served by
// Maven Central and a service that is not reached from here: a message is the "body" extra of the intent
// that started the activity.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("body")) {
            onMessage(getIntent());
        }
    }

    public void onMessage(Intent intent) {
    }
}
