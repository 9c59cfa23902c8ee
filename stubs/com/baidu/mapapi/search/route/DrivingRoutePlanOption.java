// Stand-in for the map SDK's DrivingRoutePlanOption: a driving search's ends and policy.
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

    public enum DrivingPolicy {
        ECAR_DIS_FIRST
    }

    /** The policy; drivingPolicy() writes this same field. */
    public DrivingPolicy mPolicy;
    PlanNode from;
    PlanNode to;

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public DrivingRoutePlanOption drivingPolicy(DrivingPolicy policy) {
        mPolicy = policy;
        return this;
    }
}
