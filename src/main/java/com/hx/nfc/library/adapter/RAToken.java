/*
 * Java side of a native token library. The constructor loads the library. init gives the native
 * code a CardInfoListener, which turns native callbacks into calls on the app's
 * RANFCControllerListener. connect, disconnect, cancelReadTag and free pass straight to native
 * methods. pboc validates and encodes its string arguments, advances a persisted two-byte
 * operation counter, and passes everything to the native read as byte arrays with byte lengths.
 * init must come before pboc, which reads mContext. The Parcelable support carries no state.
 */
package com.hx.nfc.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.hx.nfc.library.encoding.CodecUtil;
import com.hx.nfc.library.intel.RANFCControllerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态token操作接口
 */
public class RAToken implements Parcelable {
    public static final String PARCEL_KEY = "com.dynamicode.dctokenkernel.RAToken.serkey";
    public static String TAG = "RAToken";

    private Context mContext;
    private CardInfoListener tokenListener;
    /**
     * Package-private so CardInfoListener can forward to it; set by init.
     */
    RANFCControllerListener mListener;

    // 将卡信息以字符窜的形式存储
    final Map<String, String> iccardinfo = new HashMap<String, String>();

    /**
     * Creator required by the Parcelable contract; TokenCreator rebuilds tokens through the Parcel
     * constructor.
     */
    public static final Creator<RAToken> CREATOR = new TokenCreator();

    /**
     * 构造函数
     */
    public RAToken() {
        // The library is loaded per process. The Parcel constructor does not load it, so native
        // calls on such a token rely on an earlier load.
        System.loadLibrary("token");
        Log.i("RAToken.java", "loadLibrary(libtoken.so)");
    }

    /**
     * 从Parcel构造
     * @param in
     */
    public RAToken(Parcel in) {
    }

    /**
     * 打开令牌
     * @param context 上下文
     * @param listener 动态令牌事件监听
     * @return 打开令牌结果
     */
    public long init(Context context, RANFCControllerListener listener) {
        mContext = context;
        mListener = listener;
        // A new listener is created on each init, so native callbacks reach the listener passed in
        // the latest call.
        tokenListener = new CardInfoListener(this);
        return RAToken_Init(context, tokenListener);
    }

    /**
     * 关闭令牌
     */
    public void free() {
        RAToken_Free();
    }

    /**
     * 读取卡信息
     * @param amount：金额，可以为null，当为null时金额为0
     * @param ctype：类型，仅支持"2"或"4"，否则返回1
     * @param idnumrtel1：第一段数据，6位长度
     * @param idnumrtel2：第二段数据，6位长度
     * @return 返回状态码，(0: 成功，1:失败)
     */
    public long pboc(String amount, String ctype, String idnumrtel1,
                     String idnumrtel2) {
        // The amount becomes 12 digits: the integer part zero-padded on the left to 10 digits,
        // followed by 2 fractional digits. For example, "7" gives "000000000700" and "12.5" gives
        // "000000001250".
        if (amount == null || amount.length() == 0) // 不输入金额，默认为0.00
            amount = "000000000000"; // 12位长度
        else {
            String strBigDecimal[] = amount.split("\\.");
            int size = strBigDecimal.length;
            StringBuffer sBuffer = new StringBuffer();
            if (size == 1) {
                int sj = 10 - amount.length(); // 长度固定为10，不满10的位数补0
                for (int i = 0; i < sj; i++) {
                    sBuffer.append("0");
                }
                sBuffer.append(strBigDecimal[0]);
                sBuffer.append("00");
                amount = sBuffer.toString();
            } else if (size == 2) {
                int sj = 10 - strBigDecimal[0].length(); // 长度固定为10，不满10的位数补0
                for (int i = 0; i < sj; i++) {
                    sBuffer.append("0");
                }
                sBuffer.append(strBigDecimal[0]);

                String newStr = "";
                int mSize = strBigDecimal[1].length();
                // More than two fractional digits are truncated, not rounded: "3.456" keeps "45".
                if (mSize > 2) {
                    newStr = strBigDecimal[1].substring(0, 2);
                } else if (mSize == 1) {
                    newStr = strBigDecimal[1] + "0";
                } else if (mSize == 2) {
                    newStr = strBigDecimal[1];
                }

                sBuffer.append(newStr);
                amount = sBuffer.toString();
                sBuffer = null;
            } else {
                // Three or more dot-separated parts leave the amount empty, which is then passed
                // with length 0.
                amount = "";
            }
        }

        // Only "2" or "4" is accepted, and each is padded to "02" or "04", which is one byte after
        // hex decoding.
        if (ctype != null && (ctype.equals("2") || ctype.equals("4"))) {
            if (ctype.length() == 1) {
                ctype = "0" + ctype;
            }

            // Both data parts must be exactly 6 characters, so each is passed with a byte length
            // of 3.
            if (idnumrtel1 == null || idnumrtel1.length() != 6) {
                return 1;
            }
            if (idnumrtel2 == null || idnumrtel2.length() != 6) {
                return 1;
            }
        } else {
            return 1;
        }

        int i;

        String OP_COUNTER_FILE_NODE_NAME = "COM_HX_NFC_LIBRARY_UITL_COUNTER";
        String VALUE_OF_PREFERENCE_COUNTER_KEY = "counter";

        // Reads the stored counter, with 1 as the default, and adds one, so the very first call
        // uses 2. Reaching 65535 wraps to 1, which keeps the value within two bytes.
        i = mContext
                .getSharedPreferences(OP_COUNTER_FILE_NODE_NAME, 0)
                .getInt(VALUE_OF_PREFERENCE_COUNTER_KEY, 1) + 1;

        if (i >= 65535) {
            i = 1;
        }

        // The new counter is committed synchronously before the native call; a failed commit
        // returns 1 without calling native code.
        boolean rc = mContext
                .getSharedPreferences(OP_COUNTER_FILE_NODE_NAME, 0)
                .edit().putInt(VALUE_OF_PREFERENCE_COUNTER_KEY, i)
                .commit();

        if (!rc)
            return 1;

        // 两字节操作计数，高位在前
        byte[] counter = new byte[2];
        // Big-endian split: for example, 300 (0x12C) gives bytes 0x01 and 0x2C.
        counter[0] = (byte) ((i) >> 8);
        counter[1] = (byte) (i);
        byte[] amoutA = CodecUtil.hexToBytes(amount);
        byte[] txntypeA = CodecUtil.hexToBytes(ctype);
        byte[] arpcdataA = CodecUtil.hexToBytes(idnumrtel1);
        byte[] trndataA = CodecUtil.hexToBytes(idnumrtel2);

        long RC = 0;
        // Lengths are byte counts, half the hex string lengths: normally 6 for the amount, 1 for
        // the type, 3 for each data part and 2 for the counter.
        RC = RAToken_PBOC(amoutA, amount.length() / 2, txntypeA,
                ctype.length() / 2, arpcdataA, idnumrtel1.length() / 2,
                trndataA, idnumrtel2.length() / 2, counter,
                counter.length);

        return RC;
    }

    /**
     * Nfc连接
     * @param nfcIntent 设备通信接口
     * @return 返回状态码
     */
    public long connect(Intent nfcIntent) {
        return RAToken_Connect(nfcIntent);
    }

    /**
     * nfc断开
     * @return 返回状态码
     */
    public long disconnect() {
        return RAToken_DisConnect();
    }

    /**
     * 取消读卡
     * @return 返回状态码
     */
    public long cancelReadTag() {
        return RAToken_CancelReadTag();
    }

    /** 取消读卡 */
    private native long RAToken_CancelReadTag();

    /** 连接 */
    private native long RAToken_Connect(Intent nfcIntent);

    /** 断开 */
    private native long RAToken_DisConnect();

    /** 关闭令牌 */
    private native void RAToken_Free();

    /** 打开令牌 */
    private native long RAToken_Init(Context context,
                                     RATokenListener TokenObj);

    /**
     * 从卡片中获取信息
     * @param pAmount 交易金额
     * @param cAmountLen 交易金额长度
     * @param pTransTyp 交易类型
     * @param cTypeLen 交易类型长度
     * @param pArqc_Arpc_transData1 第一段数据
     * @param cdataLen 第一段数据长度
     * @param pArqc_Arpc_transData2 第二段数据
     * @param tdataLen 第二段数据长度
     * @param pCounter 计数
     * @param cCounterLen 计数长度
     * @return 返回0表示成功
     */
    private native long RAToken_PBOC(byte[] pAmount, int cAmountLen,
                                     byte[] pTransTyp, int cTypeLen, byte[] pArqc_Arpc_transData1,
                                     int cdataLen, byte[] pArqc_Arpc_transData2, int tdataLen,
                                     byte[] pCounter, int cCounterLen);

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written here and nothing is read by the Parcel constructor, so a parcelled token
     * arrives with no context, listener or card data.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
    }
}
