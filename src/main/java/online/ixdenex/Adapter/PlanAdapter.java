package online.ixdenex.Adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import online.ixdenex.Model.PlanModel;
import online.ixdenex.R;

/**
 * View type 1 uses the featured-plan layout and type 2 the boost-plan layout. The type is taken
 * from each PlanModel.
 */
public class PlanAdapter extends BaseMultiItemQuickAdapter<PlanModel,BaseViewHolder> {

    public PlanAdapter(Context mContext, List<PlanModel> planModels) {
        super(planModels);
        addItemType(1, R.layout.adapter_featured_plan);
        addItemType(2,R.layout.adapter_boost_plan);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanModel item) {

        int type = helper.getItemViewType();

        // Any type other than 1 or 2 binds nothing. Prices are always shown in pounds, and the
        // boost title ignores the plan days.
        switch (type){

            case 1:
                helper.setText(R.id.ptitle,"Featured Ad for "+item.getPlanDays()+" days");
                helper.setText(R.id.pricetv,"£ " + item.getPlanPrice());
                helper.addOnClickListener(R.id.select_btn);
                break;

            case 2:
                helper.setText(R.id.ptitle,"Boost your Ad");
                helper.setText(R.id.pricetv,"£ " + item.getPlanPrice());
                helper.addOnClickListener(R.id.select_btn);
                break;
        }
    }
}
