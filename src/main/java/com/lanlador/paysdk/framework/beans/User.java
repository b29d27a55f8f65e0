package com.lanlador.paysdk.framework.beans;

/**
 * 会员信息
 */
public class User extends General {
    private int state;
    private BankCard card;
    private long memberId;
    private String token;
    private PosDevice posDevice;
    private String name;
    private String uid;

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public BankCard getCard() { return card; }
    public void setCard(BankCard card) { this.card = card; }
    public long getMemberId() { return memberId; }
    public void setMemberId(long memberId) { this.memberId = memberId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public PosDevice getPosDevice() { return posDevice; }
    public void setPosDevice(PosDevice posDevice) { this.posDevice = posDevice; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    /** 绑定终端号(来自当前设备) */
    public String getTermId() { return posDevice == null ? null : posDevice.getTermId(); }
    public String getPosId() { return posDevice == null ? null : posDevice.getPosId(); }
    public String getTermMac() { return posDevice == null ? null : posDevice.getTermMac(); }
}
