package com.quateza.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Md5Utils {

    public static final String md5Upper(String s){
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try{
            byte[] btInput = s.getBytes(Charset.forName("UTF-8"));
            java.security.MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int len = md.length,i = 0;
            char str[] = new char[len * 2];
            for(byte b : md){
                str[i++] = hexDigits[b >>> 4 & 0xf];
                str[i++] = hexDigits[b & 0xf];
            }
            return new String(str);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static final String md5Lower(String s){
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try{
            byte[] btInput = s.getBytes();
            java.security.MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int len = md.length,i = 0;
            char str[] = new char[len * 2];
            for(byte b : md){
                str[i++] = hexDigits[b >>> 4 & 0xf];
                str[i++] = hexDigits[b & 0xf];
            }
            return new String(str);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /*
     * 两次大写MD5后, 取倒数第10位起的8位
     */
    public static final String getShortMd5(String s){
        String md5Ss = md5Upper(md5Upper(s));
        int length = md5Ss.length();
        return md5Ss.substring(length-10,length).substring(0,8);
    }

    public static String signParams(String session){
        String[] array = session.split("&");
        String sign = "";
        Map<String, String> signMap = new HashMap();
        String[] parameterArray = new String[5];
        String[] str = array[0].split("=");
        parameterArray[0] = "map";
        signMap.put(parameterArray[0], str[1]);
        int index = 0;
        for (int keySize = 0; keySize < array.length - 1; keySize++) {
            String[] keyValue = array[(keySize + 1)].split("=");
            if ((keyValue[0].equals("map")) || (keyValue[0].equals("platform")) || (keyValue[0].equals("version")) || (keyValue[0].equals("time_stamp")) || (keyValue[0].equals("plum_session_api"))) {
                if (keyValue.length == 1) {
                    signMap.put(keyValue[0], "");
                } else {
                    signMap.put(keyValue[0], keyValue[1]);
                }
                index++;
                parameterArray[index] = keyValue[0];
            }
        }
        if (parameterArray.length > 1) {
            Arrays.sort(parameterArray);
        }
        for (int i = 0; i < parameterArray.length; i++) {
            sign = sign + (String) signMap.get(parameterArray[i]);
        }
        sign = md5Lower(sign);
        String secretCode = "YOUR_SIGN_SECRET";
        sign = sign + secretCode;
        sign = md5Lower(sign);
        return sign;
    }
}
