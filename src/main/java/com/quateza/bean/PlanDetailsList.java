/*
 * Wraps one List of PlanDetails behind a getter and setter; the list is null until set.
 */
package com.quateza.bean;

import java.util.List;

public class PlanDetailsList {

    private List<PlanDetails> list;

    public List<PlanDetails> getList() {
        return list;
    }

    public void setList(List<PlanDetails> list) {
        this.list = list;
    }


}
