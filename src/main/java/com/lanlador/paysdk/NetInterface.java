/*
 * Singleton façade that forwards pay-SDK network requests to the net API held by AppEnvService.
 * login passes the credentials straight through. getIndustryList gathers the current location, the
 * first bound device's terminal id and any pending amount before querying industry codes. When no
 * device is bound for the number, it returns a locally built failure set instead of calling the
 * network.
 */
package com.lanlador.paysdk;

import android.location.Location;

import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.beans.IndustrySet;
import com.lanlador.paysdk.framework.beans.PosDevice;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.core.AppEnvService;

import java.util.List;

public class NetInterface {
    private final static String TAG = "NetInterface";

    private static NetInterface instance;

    private NetInterface() {
    }

    /**
     * Created lazily on first call; unlike FaceApi there is no initialisation check here.
     */
    public static NetInterface getInstance() {
        if (null == instance) {
            instance = new NetInterface();
        }
        return instance;
    }

    /***
     * 登陆
     */
    public User login(String loginCode, String loginPwd) {
        return AppEnvService.getInstance().netApi.login(loginCode, loginPwd);
    }

    /**
     * 通过交易获取行业， 不需要传交易金额的实现
     */
    public IndustrySet getIndustryList(String deviceNo, EnumClass.TYPE_ARRIVE termArrive, EnumClass.TYPE_OPEMODE opeMode) {
        // Coordinates stay null when the location service has no fix, and are then sent as null.
        String longitudeString = null;
        String latitudeString = null;
        double longitude, latitude;

        Location location = AppEnvService.getInstance().locationService.getLocation();
        if (null != location) {

            longitude = location.getLongitude();
            latitude = location.getLatitude();

            // String.valueOf gives the double's decimal text, for example 121.47 becomes "121.47".
            longitudeString = String.valueOf(longitude);
            latitudeString = String.valueOf(latitude);

        }

        List<PosDevice> deviceList = AppEnvService.getInstance().deviceService.getDevices(deviceNo);
        if (null != deviceList && deviceList.size() != 0) {
            // When several devices match the number, only the first one's terminal id is used.
            String termId = deviceList.get(0).getTermId();
            String bankNo = null;
            // The amount is optional: it is null whenever AppEnvService holds no business info.
            String payAmount = (AppEnvService.getInstance().busiInfo != null) ? AppEnvService.getInstance().busiInfo.getAmount() : null;
            String range = "20";
            return AppEnvService.getInstance().netApi.queryIndustryBizCode(AppEnvService.getInstance().accountId, deviceNo,
                    termArrive.code, longitudeString, latitudeString,
                    range, opeMode.code, termId, bankNo, payAmount);
        } else {

            // A null or empty device list yields a failure set with code -3 and a not-bound
            // message, without any network call.
            IndustrySet set = new IndustrySet();
            set.setSuccess(false);
            set.setCode(-3);
            set.setMsg("未绑定设备.");
            return set;
        }
    }

}
