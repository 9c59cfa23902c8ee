/*
 * Mutable request payload for rating an order. It holds an overall score and memo plus a list of
 * per-item sub-ratings, each an EvalInfo. Every field is public and also has a getter and setter,
 * so both access paths read and write the same state.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model;

import java.util.ArrayList;

public class EvaluateRequestBody {
    public String appraisalCustomerPhone;
    public String orderNo;
    /**
     * The overall score is kept as text, not as a number, so this class does no parsing or range
     * checking.
     */
    public String evaluateScore;
    public String memo;
    /**
     * Stays null until setEvalSub is called. The setter stores the caller's list by reference, so
     * later changes to that list show up here.
     */
    public ArrayList<EvalInfo> evalSub;

    public String getAppraisalCustomerPhone() {
        return appraisalCustomerPhone;
    }

    public void setAppraisalCustomerPhone(String appraisalCustomerPhone) {
        this.appraisalCustomerPhone = appraisalCustomerPhone;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getEvaluateScore() {
        return evaluateScore;
    }

    public void setEvaluateScore(String evaluateScore) {
        this.evaluateScore = evaluateScore;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public ArrayList<EvalInfo> getEvalSub() {
        return evalSub;
    }

    public void setEvalSub(ArrayList<EvalInfo> evalSub) {
        this.evalSub = evalSub;
    }

    /**
     * One sub-rating entry. Its id is an int, while name, score and tag are all strings. With no
     * constructor, an unset id reads as 0 and the strings read as null.
     */
    public static class EvalInfo {
        public int evalSubId;
        public String evalSubName;
        public String evalSubScore;
        public String evalSubTag;

        public int getEvalSubId() {
            return evalSubId;
        }

        public void setEvalSubId(int evalSubId) {
            this.evalSubId = evalSubId;
        }

        public String getEvalSubName() {
            return evalSubName;
        }

        public void setEvalSubName(String evalSubName) {
            this.evalSubName = evalSubName;
        }

        public String getEvalSubScore() {
            return evalSubScore;
        }

        public void setEvalSubScore(String evalSubScore) {
            this.evalSubScore = evalSubScore;
        }

        public String getEvalSubTag() {
            return evalSubTag;
        }

        public void setEvalSubTag(String evalSubTag) {
            this.evalSubTag = evalSubTag;
        }
    }
}
