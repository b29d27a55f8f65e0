package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The card-payment success page content.
 */
public class PosPaySuccessBean implements Serializable {

    private String url;
    private String pay_img;
    private String money;
    private AttentionTypeBean attention_type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPay_img() {
        return pay_img;
    }

    public void setPay_img(String pay_img) {
        this.pay_img = pay_img;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public AttentionTypeBean getAttention_type() {
        return attention_type;
    }

    public void setAttention_type(AttentionTypeBean attention_type) {
        this.attention_type = attention_type;
    }

    public static class AttentionTypeBean implements Serializable {

        private List<TypeBean> type;

        public List<TypeBean> getType() {
            return type;
        }

        public void setType(List<TypeBean> type) {
            this.type = type;
        }

        /**
         * type 1 copy name, 2 save img.
         */
        public static class TypeBean implements Serializable {

            private String title;
            private String text;
            private String img;
            private String name;
            private int type;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
