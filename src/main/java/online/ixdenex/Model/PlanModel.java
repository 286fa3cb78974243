/*
 * Describes a purchasable plan (id, days, price) tagged with a type, and exposes that type to a
 * multi-item list adapter through getItemType. FEATURED and BOOST are the two type values declared
 * here.
 */
package online.ixdenex.Model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class PlanModel implements MultiItemEntity, Serializable {
    public static final int FEATURED =1;
    public static final int BOOST =2;

    private String planId;
    private String planDays;
    private String planPrice;
    private int planType;
    public PlanModel()
    {

    }
    public PlanModel(int planType, String id, String planDays, String planPrice)
    {
        this.planType = planType;
        this.planId = id;
        this.planDays = planDays;
        this.planPrice = planPrice;
    }
    /**
     * Only the type is set; id, days and price stay null.
     */
    public PlanModel(int planType){
        this.planType = planType;
    }


    public String getPlanDays() {
        return planDays;
    }

    public void setPlanDays(String planDays) {
        this.planDays = planDays;
    }

    public String getPlanPrice() {
        return planPrice;
    }

    public void setPlanPrice(String planPrice) {
        this.planPrice = planPrice;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    /**
     * Returns planType, so a plan made with FEATURED (1) or BOOST (2) is given the item layout the
     * adapter registered for that number.
     */
    @Override
    public int getItemType() {
        return planType;
    }
}
