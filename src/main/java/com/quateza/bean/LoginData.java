/*
 * Holds the values kept after a login: a session value, user id, mobile number and three int
 * status fields. Either build it empty and fill it through setters, or pass all six values to the
 * full constructor at once.
 */
package com.quateza.bean;

public class LoginData
{

    /**
     * The three Strings start as empty text, so a fresh object's getters return "" rather than
     * null; the full constructor and setters can still store null.
     */
    private String plum_session_api = "";
    private String uid              = "";
    private String mobile           = "";
    //认证状态
    private int    auth_status;
    //用户类型
    private int u_type;
    //绑卡并激活数量
    private int u_bind_sn;

    public LoginData(){}

    /**
     * Assigns every field directly with no checks, so passing null replaces the empty-string
     * defaults.
     */
    public LoginData(String plum_session_api, String uid, String mobile, int auth_status, int u_type, int u_bind_sn)
    {
        this.plum_session_api = plum_session_api;
        this.uid              = uid;
        this.mobile           = mobile;
        this.auth_status      = auth_status;
        this.u_type           = u_type;
        this.u_bind_sn        = u_bind_sn;
    }

    public String getPlum_session_api()
    {
        return plum_session_api;
    }

    public void setPlum_session_api(String plum_session_api)
    {
        this.plum_session_api = plum_session_api;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public int getAuth_status()
    {
        return auth_status;
    }

    public void setAuth_status(int auth_status)
    {
        this.auth_status = auth_status;
    }

    public int getU_type()
    {
        return u_type;
    }

    public void setU_type(int u_type)
    {
        this.u_type = u_type;
    }

    public int getU_bind_sn()
    {
        return u_bind_sn;
    }

    public void setU_bind_sn(int u_bind_sn)
    {
        this.u_bind_sn = u_bind_sn;
    }
}
