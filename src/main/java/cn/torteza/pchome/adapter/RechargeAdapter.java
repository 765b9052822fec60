/*
 * Binds recharge options as rows showing the coin amount, a description and the price. The entry
 * flagged isdefault gets the highlighted background and white text, and every other entry gets the
 * normal background with grey or red text. A tap clears the flag on all entries, sets it on the
 * tapped one and redraws the whole list, so after any tap exactly one option is selected.
 */
package cn.torteza.pchome.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseRecyclerAdapter;
import cn.torteza.pchome.adapter.base.BaseViewHolder;
import cn.torteza.pchome.entity.RechargeEntity;

public class RechargeAdapter extends BaseRecyclerAdapter<RechargeEntity, BaseViewHolder> {

    public RechargeAdapter() {
        super(R.layout.adapter_recharge_layout);
    }


    @Override
    protected void bindItem(BaseViewHolder viewHolder, final RechargeEntity item) {

        ((TextView) viewHolder.getView(R.id.priceName)).setText(item.getName() + " 阅币");
        ((TextView) viewHolder.getView(R.id.priceNameIntroduce)).setText(item.getContent());
        ((TextView) viewHolder.getView(R.id.price)).setText("￥" + item.getPrice());

        // Styling is fully reapplied on both branches so that recycled rows never keep the
        // selected look.
        viewHolder.getView(R.id.relativeLayout).setBackgroundResource(item.isdefault() ? R.drawable.recharge_select_bg :
                R.drawable.recharge_normal_bg);

        ((TextView) viewHolder.getView(R.id.priceName)).setTextColor(item.isdefault() ? Color.WHITE :
                Color.parseColor("#ff6666"));
        ((TextView) viewHolder.getView(R.id.priceNameIntroduce)).setTextColor(item.isdefault() ? Color.WHITE :
                Color.parseColor("#999999"));
        ((TextView) viewHolder.getView(R.id.price)).setTextColor(!item.isdefault() ? Color.parseColor("#333333") :
                Color.WHITE);

        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for (RechargeEntity e : getData()) {
                    e.setIsdefault(false);
                }

                // The loop above has already set the flag to false, so this toggle always sets it
                // to true. Tapping the selected option therefore keeps it selected.
                item.setIsdefault(!item.isdefault());
                // A full refresh is needed because the previously selected row changes style too,
                // not just the tapped one.
                notifyDataSetChanged();
            }
        });


    }
}
