/*
 * Shows one recharge record per row as its add time, the recharge label and the order detail,
 * separated by tabs.
 */
package cn.torteza.pchome.adapter;

import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseRecyclerAdapter;
import cn.torteza.pchome.adapter.base.BaseViewHolder;
import cn.torteza.pchome.entity.RecordEntity;

public class RechargeRecordAdapter extends BaseRecyclerAdapter<RecordEntity, BaseViewHolder> {

    public RechargeRecordAdapter() {
        super(R.layout.adapter_recharge_record_layout);
    }

    @Override
    protected void bindItem(BaseViewHolder viewHolder, final RecordEntity item) {

        ((TextView) viewHolder.getView(R.id.rechargeRecordDetails))
                .setText(item.getAddtime() + "\t" + "充值" + "\t" + item.getOrderdetail());
    }
}
