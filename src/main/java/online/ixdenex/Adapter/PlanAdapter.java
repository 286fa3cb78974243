package online.ixdenex.Adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import online.ixdenex.Model.PlanModel;
import online.ixdenex.R;

/**
 * View type FEATURED uses the featured-plan layout and BOOST the boost-plan layout. The type is
 * taken from each PlanModel.
 */
public class PlanAdapter extends BaseMultiItemQuickAdapter<PlanModel,BaseViewHolder> {

    public PlanAdapter(Context mContext, List<PlanModel> planModels) {
        super(planModels);
        addItemType(PlanModel.FEATURED, R.layout.adapter_featured_plan);
        addItemType(PlanModel.BOOST,R.layout.adapter_boost_plan);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanModel item) {

        int type = helper.getItemViewType();

        // Any type other than FEATURED or BOOST binds nothing. Prices are always shown in pounds,
        // and the boost title ignores the plan days.
        switch (type){

            case PlanModel.FEATURED:
                helper.setText(R.id.ptitle,"Featured Ad for "+item.getPlanDays()+" days");
                helper.setText(R.id.pricetv,"£ " + item.getPlanPrice());
                helper.addOnClickListener(R.id.select_btn);
                break;

            case PlanModel.BOOST:
                helper.setText(R.id.ptitle,"Boost your Ad");
                helper.setText(R.id.pricetv,"£ " + item.getPlanPrice());
                helper.addOnClickListener(R.id.select_btn);
                break;
        }
    }
}
