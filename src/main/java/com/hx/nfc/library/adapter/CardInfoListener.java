/*
 * Receives card data from the native layer through the RATokenListener callbacks and passes
 * results on to the token's RANFCControllerListener. onReturnCardInfo parses the buffer into TLV
 * items and indexes each item's value in a map, under a hex key built from its one or two tag
 * characters. It then reads fields out of that map, concatenates them as length-prefixed fields
 * with AppConfig.appendField, and stores entries in the token's shared iccardinfo map. A missing
 * required entry or an unexpected return code ends in onError with a numeric code instead of the
 * success callback. RAToken.init must have set mListener before any callback arrives, because all
 * three callbacks use it.
 */
package com.hx.nfc.library.adapter;

import android.util.Log;

import com.hx.nfc.library.encoding.AppConfig;
import com.hx.nfc.library.encoding.CodecUtil;
import com.hx.nfc.library.encoding.DebugFlag;
import com.hx.nfc.library.encoding.TlvItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 监听器，从native层回调得到的信息
 *
 */
final class CardInfoListener implements RATokenListener
{
    /**
     * Token whose iccardinfo map is filled here and whose mListener receives each callback; it is
     * set once by the constructor.
     */
    private RAToken token;

    /**
     * 构造函数
     * @param token 通过令牌得到监听信息
     */
    CardInfoListener(RAToken token)
    {
        this.token = token;
    }


    /**
     * 信息监听
     * @param buffer 信息缓存
     * @param length 信息长度
     */
	@Override
	public final void onReturnCardInfo(byte[] buffer, int length)
    {
        boolean falg = false;

        Log.d(RAToken.TAG, "");

        // Only the array is handed to the parser; the length argument is not used by this method.
        ArrayList<TlvItem> tvlListArr = CodecUtil.parseTlv(buffer);

        Map<String, String> namemap = null;
        // A null parse result leaves the map null, which is reported below as error 2008 before
        // any field is read.
        if (tvlListArr == null) {
            namemap = null;
        } else {
            namemap = new HashMap<String, String>();

            int size = tvlListArr.size();

            for (int i = 0; i < size; i++) {

                TlvItem atmdtlvData = tvlListArr.get(i);
                int type = atmdtlvData.getType();
                char tag0 = atmdtlvData.getTag0();
                char tag1 = atmdtlvData.getTag1();
                int dataLen = atmdtlvData.getLength();
                String varData = atmdtlvData.getValue();

                // 拼装TLV信息字符串
                String adtlvinfo = "" + type + ""
                        + Integer.toHexString(tag0) + ""
                        + Integer.toHexString(tag1) + "" + dataLen + ""
                        + varData;

                falg = DebugFlag.enabled;
                // Type 1 items are keyed by the hex of the first tag character alone and type 2
                // items by both tag characters. Items of any other type are dropped. A later item
                // with the same key overwrites an earlier one, because HashMap.put replaces the
                // value.
                if (type == 1) {
                    namemap.put(CodecUtil.bytesToHex(CodecUtil.stringToBytes("" + tag0)), varData);
                } else if (type == 2) {
                    namemap.put(CodecUtil.bytesToHex(CodecUtil.stringToBytes("" + tag0 + tag1)), varData);
                }
            }
        }

        // Without a parsed map nothing else can be built, so the error is sent and the success
        // callback is skipped.
        if (namemap == null) {
            onError(2008);
            return ;
        }

        //组装数据

        String strFlag;
        String strTermialID; //终端编号
        String strCardType; //用户卡类型
        String strUser_id; //身份证号码
        String strName; //姓名
        String strNation; //国籍
        String strSerialNumber; //社会保障号码
        String strCardNo;//银行账户卡号
        String strType_id; //证件类型
        String strUnit; //单位信息
        String strPhone; //电话号码
        String strInfo_version; //信息版本
        String strGender; //性别
        String strUsing_state; //用户状态
        String strCardDate; //启用日期
        String strAuthority_facility; //发卡机构
        String strVaildTime;//有效时间
        String strExtField;
        String strVersion_id_u; //用户模式主版本号
        String strVersion_id_s; //用户模式副版本号

        String strSPara = "";
        String strData = "";
        String strSValue = "";

        // Each optional field follows the same pattern: it takes the map value if there is one and
        // an empty string otherwise, so the concatenation below never sees null.
        if (namemap.get("") != null) {
            strSValue = namemap.get("");
        } else {
            strSValue = "";
        }

        if (namemap.get("") != null) {
            strFlag = namemap.get("");
        } else {
            strFlag = "";
        }

        if (namemap.get("") != null) {
            strCardType = namemap.get("");
        } else {
            strCardType = "";
        }

        if (namemap.get("") != null) {
            strCardDate = namemap.get("");
        } else {
            strCardDate = "";
        }

        if (namemap.get("") != null) {
            strVaildTime = namemap.get("");
        } else {
            strVaildTime = "";
        }

        if (namemap.get("") != null) {
            strType_id = namemap.get("");
        } else {
            strType_id = "";
        }

        if (namemap.get("") != null) {
            strUser_id = namemap.get("");
        } else {
            strUser_id = "";
        }

        if (namemap.get("") != null) {
            strName = namemap.get("");
        } else {
            strName = "";
        }

        if (namemap.get("") != null) {
            strSerialNumber = namemap.get("");
        } else {
            strSerialNumber = "";
        }

        if (namemap.get("") != null) {
            strGender = namemap.get("");
        } else {
            strGender = "";
        }

        if (namemap.get("") != null) {
            strNation = namemap.get("");
        } else {
            strNation = "";
        }

        if (namemap.get("") != null) {
            strAuthority_facility = namemap.get("");
        } else {
            strAuthority_facility = "";
        }

        if (namemap.get("") != null) {
            strUsing_state = namemap.get("");
        } else {
            strUsing_state = "";
        }

        if (namemap.get("") != null) {
            strUnit = namemap.get("");
        } else {
            strUnit = "";
        }

        if (namemap.get("") != null) {
            strPhone = namemap.get("");
        } else {
            strPhone = "";
        }

        if (namemap.get("") != null) {
            strInfo_version = namemap.get("");
        } else {
            strInfo_version = "";
        }

        if (namemap.get("") != null) {
            strCardNo = namemap.get("");
        } else {
            strCardNo = "";
        }

        if (namemap.get("") != null) {
            strTermialID = namemap.get("");
        } else {
            strTermialID = "";
        }

        if (namemap.get("") != null) {
            strExtField = namemap.get("");
        } else {
            strExtField = "";
        }

        // Builds the combined record by appending each field with its length prefix in this fixed
        // order. Reordering these calls changes the layout of the record.
        String LValue = "";
        LValue = LValue + AppConfig.appendField("",strName);
        LValue = LValue + AppConfig.appendField("",strSerialNumber);
        LValue = LValue + AppConfig.appendField("",strGender);
        LValue = LValue + AppConfig.appendField("",strNation);
        LValue = LValue + AppConfig.appendField("",strCardNo);
        LValue = LValue + AppConfig.appendField("",strUser_id);
        LValue = LValue + AppConfig.appendField("",strUnit);
        LValue = LValue + AppConfig.appendField("",strPhone);
        LValue = LValue + AppConfig.appendField("",strCardType);
        LValue = LValue + AppConfig.appendField("",strCardDate);
        LValue = LValue + AppConfig.appendField("",strInfo_version);
        LValue = LValue + AppConfig.appendField("",strAuthority_facility);
        LValue = LValue + AppConfig.appendField("",strUsing_state);
        LValue = LValue + AppConfig.appendField("",strFlag);
        LValue = LValue + AppConfig.appendField("",strType_id);
        LValue = LValue + AppConfig.appendField("",strTermialID);
        LValue = LValue + AppConfig.appendField("",strVaildTime);
        LValue = LValue + AppConfig.appendField("",strExtField);
        LValue = LValue + "";

        // This entry is required. When present, its character count and its value are stored. When
        // absent, error 2002 aborts before the listener is told of success.
        strData = namemap.get("");

        if (strData != null) {
            token.iccardinfo.put("", String
                    .valueOf(strData.length()));
            token.iccardinfo.put("", strData);
        } else {
            onError(2002);
            return;
        }

        // Optional entry. When present, it goes through the replaceAll step and must not end up
        // empty, or error 1002 aborts. When absent, nothing is stored for it and processing
        // continues.
        strSPara = namemap.get("");

        if (strSPara != null) {
            strSPara = strSPara.replaceAll("", "");

            if (strSPara == null || "".equals(strSPara)) {
                onError(1002);
                return;
            }

            token.iccardinfo.put("", strSPara);

        }

        // Both version entries are stored either way: a non-empty map value is copied, and
        // otherwise a default value is put, so this step never aborts.
        if (namemap.get("") != null
                && !"".equals(namemap.get(""))) {
            strVersion_id_s = namemap.get("");
            token.iccardinfo.put("", strVersion_id_s);
        } else {
            token.iccardinfo.put("", "");
        }

        if (namemap.get("") != null
                && !"".equals(namemap.get(""))) {
            strVersion_id_u = namemap.get("");
            token.iccardinfo.put("", strVersion_id_u);
        } else {
            token.iccardinfo.put("", "");
        }

        // The return-code entry selects the outcome. Two codes store the combined record, either
        // raw or converted from hex, together with one more entry. Three other branches abort with
        // 1004, 1005 or 1006. If the entry is absent, the record is not stored and success is
        // still reported.
        if (namemap.get("") != null) {
            String strRetCode = namemap.get("");

            if ("".equals(strRetCode)) {
                String loglableString = RAToken.TAG;
                String strRet = "" + LValue;
                falg = DebugFlag.enabled;
                token.iccardinfo.put("", LValue);
                token.iccardinfo.put("", "");
            } else if ("".equals(strRetCode)) {
                String loglableString = RAToken.TAG;
                String strRet = "" + LValue;
                falg = DebugFlag.enabled;
                // Converts the hex record text to bytes and then to characters before storing it.
                String strDecoded = new String(CodecUtil.bytesToChars(CodecUtil.hexToBytes(LValue)));
                token.iccardinfo.put("", strDecoded);
                token.iccardinfo.put("", "");
            } else if ("".equals(strRetCode)) {
                onError(1004);
                return;
            } else if ("".equals(strRetCode)) {
                onError(1005);
                return;
            } else {
                // 其他错误
                onError(1006);
                return;
            }
        }
        
        // Hands over the token's single map instance. It is not cleared in this method, so entries
        // from an earlier read remain unless they are overwritten.
        token.mListener.onReturnCardInfo(token.iccardinfo); // 返回字符窜类型
    }

    /**
     * 异常监听
     * @param errorCode 异常代码
     */
    @Override
    public final void onError(int errorCode) {
        String loglableString = RAToken.TAG;
        boolean falg = DebugFlag.enabled;

        // Forwards the code unchanged to the listener registered through RAToken.init.
        token.mListener.onError(errorCode);
    }
	@Override
	public final void onCancelCard() {
		String loglableString = RAToken.TAG;
        boolean falg = DebugFlag.enabled;
        // Relays a cancelled read to the token's listener.
        token.mListener.onCancelCard();
	}
}
