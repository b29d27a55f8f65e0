package com.hx.nfc.library.intel;

import android.content.Context;
import android.content.Intent;

import com.hx.nfc.library.adapter.RAToken;

import java.util.Map;

/**
 * NFC 读卡控制器：用 RAToken 连接 NFC 卡片并读取卡信息。readTag 会阻塞，需在工作线程调用。
 */
public class RANFCController {
    private static RANFCController instance;

    private Context context;
    private Intent nfcIntent;
    private RANFCControllerListener listener;
    private volatile RAToken token;
    private volatile boolean reading;
    private volatile boolean reported;

    private RANFCController() {
    }

    /**
     * @param nfcIntent the intent of the NFC dispatch, carrying NfcAdapter.EXTRA_TAG
     */
    public static synchronized RANFCController createInstance(Context context, Intent nfcIntent,
                                                              RANFCControllerListener listener) {
        if (instance == null) {
            instance = new RANFCController();
        }
        instance.context = context.getApplicationContext();
        instance.nfcIntent = nfcIntent;
        instance.listener = listener;
        return instance;
    }

    /**
     * 读卡
     * @param amount 金额
     * @param type 交易类型，"2" 或 "4"
     * @param date yyMMdd
     * @param time HHmmss
     */
    public void readTag(String amount, String type, String date, String time) {
        reading = true;
        reported = false;
        try {
            RAToken t = new RAToken();
            token = t;
            long rc = t.init(context, forward);
            if (rc == 0) {
                rc = t.connect(nfcIntent);
                if (rc == 0) {
                    listener.onDectedCard();
                    rc = t.pboc(amount, type, date, time);
                    t.disconnect();
                }
            }
            t.free();
            if (rc != 0 && !reported) {
                listener.onError((int) rc);
            }
        } finally {
            token = null;
            reading = false;
        }
    }

    public boolean isReading() {
        return reading;
    }

    public void cancelReadTag() {
        RAToken t = token;
        if (t != null) {
            t.cancelReadTag();
        }
    }

    /**
     * Hands the card library's results on to the caller's listener as they are.
     */
    private final RANFCControllerListener forward = new RANFCControllerListener() {
        @Override
        public void onDectedCard() {
            listener.onDectedCard();
        }

        @Override
        public void onReturnCardInfo(Map<String, String> cardInfo) {
            reported = true;
            listener.onReturnCardInfo(cardInfo);
        }

        @Override
        public void onError(int errorCode) {
            reported = true;
            listener.onError(errorCode);
        }

        @Override
        public void onCancelCard() {
            reported = true;
            listener.onCancelCard();
        }
    };
}
