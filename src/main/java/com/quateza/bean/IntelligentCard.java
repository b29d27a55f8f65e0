package com.quateza.bean;

import java.io.Serializable;

/**
 * A card under the smart repayment plan; passed on as extra "intelligentCard".
 */
public class IntelligentCard implements Serializable {

    private String id;
    private String logo;
    private String bankName;
    private String bankType;
    private String cardNum;
    private String cardNum2;
    private int cardInfoRequire;
    private PlanStatusBean planStatus;
    private LatestTaskBean latestTask;
    private PlanTypeBean planType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardNum2() {
        return cardNum2;
    }

    public void setCardNum2(String cardNum2) {
        this.cardNum2 = cardNum2;
    }

    public int getCardInfoRequire() {
        return cardInfoRequire;
    }

    public void setCardInfoRequire(int cardInfoRequire) {
        this.cardInfoRequire = cardInfoRequire;
    }

    public PlanStatusBean getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(PlanStatusBean planStatus) {
        this.planStatus = planStatus;
    }

    public LatestTaskBean getLatestTask() {
        return latestTask;
    }

    public void setLatestTask(LatestTaskBean latestTask) {
        this.latestTask = latestTask;
    }

    public PlanTypeBean getPlanType() {
        return planType;
    }

    public void setPlanType(PlanTypeBean planType) {
        this.planType = planType;
    }

    /**
     * status 0 none, 1 open, 2 other.
     */
    public static class PlanStatusBean implements Serializable {

        private String des;
        private int status;

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    public static class LatestTaskBean implements Serializable {

        private String taskId;
        private String msg;

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class PlanTypeBean implements Serializable {

        private String des;
        private int type;

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
