/*
 * Models a nested record as a tree of Serializable beans: top-level type, status, time and
 * alreadyMoney strings, int and double money figures, two button descriptors, and a VipMessBean
 * with a title, a URL string, two string lists and two display descriptors. Every nested class is
 * static and Serializable, so the whole tree can go through Java serialization together, provided
 * the List instances assigned are serializable too. The only logic sits in the two display beans,
 * whose isShow merges a show flag with status == 1.
 */
package com.quateza.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class ReceiveUpSee implements Serializable {

    private VipMessBean vipMess;
    @NonNull
    private String type;
    @NonNull
    private String status;
    @NonNull
    private String time;
    /**
     * alreadyMoney is a String while countMoney and money are ints; the class converts between
     * none of them.
     */
    @NonNull
    private String alreadyMoney;
    private int countMoney;
    private int money;
    /**
     * percent is stored as the double the setter receives and is not computed from the money
     * fields here.
     */
    private double percent;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * Both button beans stay null until set, so getVip_button() or getRefund_button() on a fresh
     * instance returns null.
     */
    private VipButtonBean vip_button;
    private RefundButtonBean refund_button;

    public VipButtonBean getVip_button() {
        return vip_button;
    }

    public void setVip_button(VipButtonBean vip_button) {
        this.vip_button = vip_button;
    }

    public RefundButtonBean getRefund_button() {
        return refund_button;
    }

    public void setRefund_button(RefundButtonBean refund_button) {
        this.refund_button = refund_button;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCountMoney() {
        return countMoney;
    }

    public void setCountMoney(int countMoney) {
        this.countMoney = countMoney;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAlreadyMoney() {
        return alreadyMoney;
    }

    public void setAlreadyMoney(String alreadyMoney) {
        this.alreadyMoney = alreadyMoney;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public VipMessBean getVipMess() {
        return vipMess;
    }

    public void setVipMess(VipMessBean vipMess) {
        this.vipMess = vipMess;
    }

    /**
     * Has the same two fields as VipButtonBean but is a separate type, so one cannot be assigned
     * where the other is expected.
     */
    public static class RefundButtonBean implements Serializable {

        private int display;
        @NonNull
        private String btn_msg;

        /**
         * Returns display as a raw int; unlike the display beans below, there is no isShow-style
         * helper that maps it to a boolean.
         */
        public int getDisplay() {
            return display;
        }

        public void setDisplay(int display) {
            this.display = display;
        }

        public String getBtn_msg() {
            return btn_msg;
        }

        public void setBtn_msg(String btn_msg) {
            this.btn_msg = btn_msg;
        }
    }

    public static class VipButtonBean implements Serializable {

        private int display;
        @NonNull
        private String btn_msg;

        public int getDisplay() {
            return display;
        }

        public void setDisplay(int display) {
            this.display = display;
        }

        public String getBtn_msg() {
            return btn_msg;
        }

        public void setBtn_msg(String btn_msg) {
            this.btn_msg = btn_msg;
        }
    }

    public static class VipMessBean implements Serializable {

        @NonNull
        private String apply_url;

        private DepositDisplayBean deposit_display;

        private VipDisplayBean vip_display;
        /**
         * Both lists start as null; each getter returns the stored reference itself, so a caller
         * that changes the returned list changes what this bean holds.
         */
        private List<String> device_article;
        private List<String> vip_article;
        @NonNull
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getApply_url() {
            return apply_url;
        }

        public void setApply_url(String apply_url) {
            this.apply_url = apply_url;
        }

        public VipDisplayBean getVip_display() {
            return vip_display;
        }

        public void setVip_display(VipDisplayBean vip_display) {
            this.vip_display = vip_display;
        }

        public DepositDisplayBean getDeposit_display() {
            return deposit_display;
        }

        public void setDeposit_display(DepositDisplayBean deposit_display) {
            this.deposit_display = deposit_display;
        }

        public List<String> getDevice_article() {
            return device_article;
        }

        public void setDevice_article(List<String> device_article) {
            this.device_article = device_article;
        }

        public List<String> getVip_article() {
            return vip_article;
        }

        public void setVip_article(List<String> vip_article) {
            this.vip_article = vip_article;
        }

        public static class VipDisplayBean implements Serializable {
            private int status;

            @NonNull
            private String button_msg;
            private boolean show;

            /**
             * When the constructor runs, status still holds its default 0, so show always starts
             * false here; a later setStatus does not update show.
             */
            public VipDisplayBean() {
                show = status == 1;
            }

            /**
             * True when either source says to show: with status 1 and show false it returns true,
             * with status 2 and show false it returns false, and after setShow(true) it returns
             * true for any status. setShow(false) cannot hide a bean whose status is 1.
             */
            public boolean isShow() {
                return show || status == 1;
            }

            public void setShow(boolean show) {
                this.show = show;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getButton_msg() {
                return button_msg;
            }

            public void setButton_msg(String button_msg) {
                this.button_msg = button_msg;
            }
        }

        /**
         * Repeats VipDisplayBean's fields and isShow rule in its own type, so a change to one
         * class's isShow does not reach the other.
         */
        public static class DepositDisplayBean implements Serializable {
            private int status;
            private boolean show;
            @NonNull
            private String button_msg;

            public DepositDisplayBean() {
                show = status == 1;
            }

            public boolean isShow() {
                return show || status == 1;
            }

            public void setShow(boolean show) {
                this.show = show;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getButton_msg() {
                return button_msg;
            }

            public void setButton_msg(String button_msg) {
                this.button_msg = button_msg;
            }
        }
    }
}
