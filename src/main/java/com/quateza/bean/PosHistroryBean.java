package com.quateza.bean;

/**
 * A device application with its delivery and agent.
 */
public class PosHistroryBean {

    private String order_id;
    private String name;
    private String phone;
    private String address;
    private String pay_time;
    private String send_status;
    private String agent_title;
    private String agent_name;
    private String agent_phone;
    private String agent_msg_title;
    private String agent_msg_name;
    private String agent_msg_phone;
    private String express_no;
    private String express_name;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getSend_status() {
        return send_status;
    }

    public void setSend_status(String send_status) {
        this.send_status = send_status;
    }

    public String getAgent_title() {
        return agent_title;
    }

    public void setAgent_title(String agent_title) {
        this.agent_title = agent_title;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    public String getAgent_phone() {
        return agent_phone;
    }

    public void setAgent_phone(String agent_phone) {
        this.agent_phone = agent_phone;
    }

    public String getAgent_msg_title() {
        return agent_msg_title;
    }

    public void setAgent_msg_title(String agent_msg_title) {
        this.agent_msg_title = agent_msg_title;
    }

    public String getAgent_msg_name() {
        return agent_msg_name;
    }

    public void setAgent_msg_name(String agent_msg_name) {
        this.agent_msg_name = agent_msg_name;
    }

    public String getAgent_msg_phone() {
        return agent_msg_phone;
    }

    public void setAgent_msg_phone(String agent_msg_phone) {
        this.agent_msg_phone = agent_msg_phone;
    }

    public String getExpress_no() {
        return express_no;
    }

    public void setExpress_no(String express_no) {
        this.express_no = express_no;
    }

    public String getExpress_name() {
        return express_name;
    }

    public void setExpress_name(String express_name) {
        this.express_name = express_name;
    }
}
