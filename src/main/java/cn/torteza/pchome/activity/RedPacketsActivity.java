/*
 * Shows the red-packet screen. The back text and back icon close it. The login button closes it,
 * saves a true loginGiftMoney flag through SpUtils, and then either opens the login screen for a
 * user whose id is 0 or posts a TabEvent for the me tab on the default EventBus.
 */
package cn.torteza.pchome.activity;

import android.content.Intent;
import android.view.View;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.event.TabEvent;
import cn.torteza.pchome.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;

public class RedPacketsActivity extends BaseActivity {
    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public void initView() {
        findViewWithClick(R.id.backText,true);
        findViewWithClick(R.id.backIcon,true);
        findViewWithClick(R.id.login,true);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_red_packets);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backText:
                finish();
                break;
            case R.id.backIcon:
                finish();
                break;

            case R.id.login:
                // finish() does not stop this method, so the flag is still saved and the next step
                // still runs. The flag is stored as true whichever branch follows.
                finish();
                SpUtils.put(this, "loginGiftMoney", true);
                if(BaseApplication.user.getUserId()==0){
                    // loginMode is not set here, unlike on the recharge screens, so the login
                    // screen opens in whatever mode was last stored in that static field.
                    startActivity(new Intent(this,RegisterAndLoginActivity.class));
                }else{
                    // A logged-in user is sent to the me tab through an event, and the event's
                    // subscribers do the switching.
                    EventBus.getDefault().post(new TabEvent(TabEvent.Tab.me));
                }
                break;
        }
    }
}
