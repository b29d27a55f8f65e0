/*
 * Drives a contactless bank-card payment on the phone's own NFC reader, from tapping the card
 * through PIN entry to handing the card data to the next payment step. onCreate reads the intent
 * extras, checks that a terminal is bound, then builds the views, the Handler and the NFC setup,
 * and starts fetching the encrypted work keys into the static signTpk. A tapped card arrives
 * through onNewIntent, which runs the card read on a worker thread; the reader's listener posts
 * the result to the Handler on the main thread. For payment types the Handler encrypts track 2,
 * stores bankCardInfoVo and opens the PIN dialog, whose callback encrypts the PIN and runs
 * VaildCardTask. That task's server answer decides whether startPayment runs or a verification
 * step is opened instead.
 */
package com.lanlador.paysdk.ui.payflow;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.beans.BankCardInfo;
import com.lanlador.paysdk.framework.beans.CardIdentifyResult;
import com.lanlador.paysdk.framework.beans.DevSignDoubleKeyResult;
import com.lanlador.paysdk.framework.beans.General;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.core.PayConfig;
import com.lanlador.paysdk.framework.core.PayConfig.BillType;
import com.lanlador.paysdk.framework.core.PayConfig.PayType;
import com.lanlador.paysdk.framework.mposdriver.devapi.DevApi;
import com.lanlador.paysdk.framework.mposdriver.vo.BankCardInfoVO;
import com.lanlador.paysdk.framework.mposdriver.vo.SignTpkVO;
import com.lanlador.paysdk.framework.mposdriver.widget.keyboard.PayKeyboradDialog;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.framework.util.HashUtil;
import com.lanlador.paysdk.framework.util.PinCryptUtil;
import com.lanlador.paysdk.widget.dialog.ProgressTask;
import com.hx.nfc.library.intel.RANFCController;
import com.hx.nfc.library.intel.RANFCControllerListener;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Also handles the back and dial clicks; the card data of one read is held in bankCardInfoVo
 * between the Handler and the PIN dialog.
 */
public class MobileNfcEmvSwipePayActivity extends ExActivity implements View.OnClickListener {
    private static final String TAG = "MobileNfcEmvSwipePayActivity";
    private static final int REQUEST_VERIFY = 4368;    // 实名验证

    /**
     * Static, so a signing result outlives this activity and later instances skip the network
     * call; both the track and PIN encryption read its encrypted keys, so card reads are refused
     * until it is set.
     */
    private static SignTpkVO signTpk;               // 条件保存签到结果

    /**
     * Static formatters shared by all instances; they give the six-digit transaction date and time
     * passed to the card read.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");


    private ImageView backImage; // 后退
    private ImageView dialImage; // 电话
    private TextView titleView; // 标题
    private ImageView swipeImage;
    private TextView messageView;
    private PayKeyboradDialog passwordDialog;

    /**
     * 功能类型（支付-刷卡支付，查余额-查询余额，取卡号-获取卡号）
     */
    private PayType payType;
    /**
     * 金额
     */
    private String price;
    /**
     * 订单号
     */
    private String orderNo;


    // NFC
    private NfcAdapter nfcAdapter;
    /**
     * Passed to enableForegroundDispatch; it targets this same activity class, so tag discoveries
     * come back through onNewIntent.
     */
    private PendingIntent pendingIntent;

    /**
     * 卡号
     */
    private String cardNumber = "";
    /**
     * 备注
     */
    private String memo = "";
    /**
     * 操作模式
     */
    private EnumClass.TYPE_OPEMODE opeMode = EnumClass.TYPE_OPEMODE.TYPE_MOBILE_NFC;

    /**
     * DES key for decrypting the TAK and PIK held in signTpk before they are used on track or PIN
     * data.
     */
    private String sessionKey;   // 解密工作密钥用的密钥

    /**
     * Filled in by the Handler when a card is read, then read by the PIN dialog callback,
     * VaildCardTask and convertToBankCardInfo; a new read overwrites it.
     */
    private BankCardInfoVO bankCardInfoVo;

    private RANFCController ranfcController;


    /**
     * What values of the Handler's messages: a successful read carries the card map, an error
     * carries the reader's code as a hex string.
     */
    private static final int MSG_READ_CARD = 0x1001;
    private static final int MSG_ERROR = 2;

    /**
     * Set in onDestroy so that an NFC intent arriving later starts no new read.
     */
    private boolean destroyed = false; // activity是否被销毁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_pay_paysdk);

        readIntentExtras();

        // Without a terminal id the activity opens another step and closes before any view or NFC
        // setup, so no later code runs in that case.
        if (TextUtils.isEmpty(AppEnvService.getInstance().currentUser.getTermId())) {
            // 尚未绑定终端，提示，退出
            UiEnvService.getInstance().startStep(4, (Bundle) null);
            finish();
        } else {
            initViews();

            initNfc();
        }

    }

    /**
     * 读取Intent参数
     */
    private void readIntentExtras() {
        // Every key is optional; when absent, payType stays null, cardNumber and memo keep their
        // empty defaults, and opeMode stays mobile NFC.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("FLAG_SWIPE"))
                payType = (PayType) b.getSerializable("FLAG_SWIPE");

            // The bill type is written to static PayConfig fields, so it is reset to TYPE_NONE
            // whenever the extra is missing rather than keeping a previous screen's value.
            if (b.containsKey("FLAG_TYPE_BILL"))
                PayConfig.billType = (BillType) b.getSerializable("FLAG_TYPE_BILL");
            else
                PayConfig.billType = BillType.TYPE_NONE;

            // Falls back to the name of the bill type chosen just above, so this must run after
            // that assignment.
            if (b.containsKey("FLAG_TYPE_BILL_STR"))
                PayConfig.billTypeStr = b.getString("FLAG_TYPE_BILL_STR");
            else
                PayConfig.billTypeStr = PayConfig.billType.getName();

            // 金额
            if (b.containsKey("FLAG_PRICE"))
                price = b.getString("FLAG_PRICE");

            // 订单号
            if (b.containsKey("FLAG_ORDER_NO"))
                orderNo = b.getString("FLAG_ORDER_NO");

            // 卡号
            if (b.containsKey("FLAG_CARDNUMBER"))
                cardNumber = b.getString("FLAG_CARDNUMBER");

            // 备注
            if (b.containsKey("FLAG_MEMO"))
                memo = b.getString("FLAG_MEMO");

            // 操作类型
            if (b.containsKey("FLAG_OPEMODE"))
                opeMode = (EnumClass.TYPE_OPEMODE) b.getSerializable("FLAG_OPEMODE");
        }
    }

    /**
     * Sets up NFC, the PIN dialog and the key material; it closes the activity early when the
     * device has no NFC or NFC is off, and in those cases no dialog or key fetch is created.
     */
    private void initNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        if (nfcAdapter == null) {
            UiEnvService.getInstance().showMessage(this, "手机不支持NFC");
            finish();
            return;
        }

        // The NFC settings action only exists from API 16, so older devices get just the message
        // before the activity closes.
        if (!nfcAdapter.isEnabled()) {
            UiEnvService.getInstance().showMessage(this, "请在系统设置中先启用NFC功能");
            if (Build.VERSION.SDK_INT >= 16) {
                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            }
            finish();
            return;
        }
        // An empty request intent for this class; foreground dispatch fills it with the tag data
        // and delivers it to onNewIntent.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), PendingIntent.FLAG_MUTABLE);

        // The dialog's payTask is the step after a card read: it checks the PIN, encrypts it into
        // bankCardInfoVo and starts card verification.
        passwordDialog = new PayKeyboradDialog(this) {

            @Override
            public void payTask(String str) {
                // The length check is on the dialog's stored password; anything other than six
                // characters clears it and keeps the dialog open, matching the fixed "06" length
                // prefix used in encryptPin.
                if (passwordDialog.getPassWord().equals("")|| passwordDialog.getPassWord().length()!=6) {
                    UiEnvService.getInstance().showMessage(MobileNfcEmvSwipePayActivity.this, "请正确输入密码");
                    passwordDialog.clearPassWord();
                    return;
                }
                messageView.setText("正在处理,请稍候...");

                passwordDialog.dismiss();

                // Uses the PAN stored by the Handler; the PIN block is built from it and then
                // encrypted with the decrypted PIK.
                String newPinBlock = encryptPin(bankCardInfoVo.getMaskedPAN(), str);

                bankCardInfoVo.setEncPin(newPinBlock);

            // The card is verified only after the PIN is set, because VaildCardTask's result can
            // lead straight to startPayment with this object.
            new VaildCardTask(MobileNfcEmvSwipePayActivity.this).executeFast();
            }

            @Override
            public void passWordForget() {
            }

            @Override
            public void interrupt() {
                ErrorHandler.report(EnumClass.RET_CODE.RET_CODE_INTERRUPT);
            }
        }.builder();

        /* 本地执行双倍密钥签到 */
        String termid = String.valueOf(AppEnvService.getInstance().currentUser.getMemberId());
        // Signs again when no result is cached or DevApi reports no key for this member id; the id
        // here is the member id, not the terminal id checked in onCreate.
        if (signTpk == null || !DevApi.isTpk(termid)) {
            new SignTpkTask(this, termid).executeFast();
        }

        /* gen session key for des enc */
        sessionKey = HashUtil.hashHex((termid + AppEnvService.getInstance().keySeed).getBytes());
    }

    private void initViews() {
        swipeImage = (ImageView) findViewById(R.id.img_shuaka);
        // The tap animation is started here and runs while the activity waits for a card.
        AnimationDrawable frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_mobile_nfc);
        swipeImage.setImageDrawable(frameAnimation);
        frameAnimation.start();

        titleView = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.img_back);
        messageView = (TextView) findViewById(R.id.tv_message);
        messageView.setText("请打开手机NFC，并将卡片贴近手机");
        dialImage = (ImageView) findViewById(R.id.img_dial);
        backImage.setOnClickListener(this);
        dialImage.setOnClickListener(this);

        dialImage.setVisibility(View.VISIBLE);// 显示电话
        findViewById(R.id.layout_mobile_nfc).setVisibility(View.VISIBLE);

        // A payType outside these four values, including null, leaves the layout's default title.
        if (payType == PayType.TYPE_PAY_NONE || payType == PayType.TYPE_PAY_VAILDMCR) {
            titleView.setText(getResources().getString(R.string.cswpierpay_paysdk));
        } else if (payType == PayType.TYPE_QUERY_BALANCE || payType == PayType.TYPE_GET_CARDNUMBER) {
            titleView.setText(getResources().getString(R.string.cswpiergetnumber_paysdk));
        }
        initHandler();
    }
    /**
     * The no-argument Handler binds to the looper of the thread running onCreate, the main thread,
     * so reader callbacks from the worker thread touch views safely through it.
     */
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {

                try {
                    switch (msg.what) {
                        case MSG_ERROR:
                            Log.d(TAG, "STATE_ON_ERROR_CODE");
                            // The error text shown to the user is just the reader's code in hex,
                            // built in ranfcListener.onError, and the activity then closes.
                            String errorCode = (String) msg.obj;
                            Log.d(TAG, errorCode);
                            UiEnvService.getInstance().showMessage(MobileNfcEmvSwipePayActivity.this, errorCode);
                            finish();
                            break;
                        case MSG_READ_CARD:
                            Log.d(TAG, "STATE_READ_RFCARD");

                            @SuppressWarnings("unchecked")
                            Map<String, String> map = (Map<String, String>) msg.obj;
                            String cardNumber = map.get("CARDNUMBER");

                            // Only payment types go on to PIN entry; balance query is rejected and
                            // card-number lookup returns the PAN to the caller at once.
                            if (payType == PayType.TYPE_PAY_NONE || payType == PayType.TYPE_PAY_VAILDMCR) {
                                String termid = AppEnvService.getInstance().currentUser.getTermId();
                                String track2Len = map.get("TRACK2LENGTH");
                                // Encryption runs before the emptiness check below; a missing
                                // TRACK2 makes computeTrackMac throw, which the catch turns into a
                                // "read failed, tap again" message with the activity still open.
                                String encTrack2 = computeTrackMac(map.get("TRACK2"));
                                String expired = map.get("EXPIRED");
                                String crdSeqNo = map.get("CRDSQN");
                                String icData = map.get("ICDATA");

                                // An incomplete read is only logged and dropped, and the user
                                // keeps waiting for another tap.
                                if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(encTrack2)
                                        || TextUtils.isEmpty(expired) || TextUtils.isEmpty(crdSeqNo)
                                        || TextUtils.isEmpty(icData)) {
                                    Log.d(TAG, "无效卡信息");
                                    return;
                                }

                                // The ICDATA string from the reader is passed on alongside the
                                // encrypted track 2 and the card's expiry and sequence number.
                                bankCardInfoVo = BankCardInfoVO.obtainIcMobileNfc(termid, cardNumber,
                                        null, track2Len, encTrack2, expired, crdSeqNo, icData, null);

                                messageView.setText("请输入密码");
                                passwordDialog.clearPassWord();
                                // The dialog is shown only while the activity is alive; showing it
                                // on a finishing activity would fail.
                                if (!isFinishing()) {
                                    passwordDialog.show();
                                }

                            } else if (payType == PayType.TYPE_QUERY_BALANCE) {
                                UiEnvService.getInstance().showMessage(MobileNfcEmvSwipePayActivity.this, "不支持的方式");
                                finish();
                            } else if (payType == PayType.TYPE_GET_CARDNUMBER) {
                                // Puts the card number into the launching intent and returns it
                                // with result code 273, without any PIN or server check.
                                Intent intent = getIntent();
                                BankCardInfo binfo = new BankCardInfo();
                                binfo.setMaskedPAN(cardNumber);
                                binfo.setCardtype(BankCardInfo.CardType.Ic);
                                intent.putExtra("cardinfo", binfo);
                                setResult(273, intent);
                                finish();
                            }

                            break;
                    }

                } catch (Exception e) {
                    // Catches any failure while handling a card, so a bad read leaves the screen
                    // open for a retry instead of ending the activity.
                    e.printStackTrace();
                    Log.d(TAG, e.toString());
                    UiEnvService.getInstance().showMessage(MobileNfcEmvSwipePayActivity.this, "读卡失败，请重新贴卡");
                    messageView.setText("读卡失败，请重新贴卡");
                }
                // Runs after the switch; the early return for an incomplete card skips it.
                super.handleMessage(msg);
            }

        };
    }

    /**
     * 转换为BankCardInfo
     */
    public BankCardInfo convertToBankCardInfo(BankCardInfoVO bankCardInfoVO) {
        // Copies the reader-side card object into the one passed to the payment step; memo comes
        // from this activity's extras, not from the card object.
        BankCardInfo bankCardInfo = new BankCardInfo();
        bankCardInfo.setMaskedPAN(bankCardInfoVO.getMaskedPAN());
        bankCardInfo.setEncWorkingKey(bankCardInfoVO.getEncWorkingKey());
        bankCardInfo.setTrack2Length(bankCardInfoVO.getTrack2Length());
        bankCardInfo.setTrack3Length(bankCardInfoVO.getTrack3Length());
        bankCardInfo.setEncTrack2(bankCardInfoVO.getEncTrack2());
        bankCardInfo.setEncTrack3(bankCardInfoVO.getEncTrack3());
        bankCardInfo.setExpiryDate(bankCardInfoVO.getExpiryDate());
        bankCardInfo.setEncPin(bankCardInfoVO.getEncPin());
        // Card types other than these three are left unset on the result.
        if (bankCardInfoVO.getCardType() == BankCardInfoVO.CardType.UnKnow) {
            bankCardInfo.setCardtype(BankCardInfo.CardType.UnKown);
        } else if (bankCardInfoVO.getCardType() == BankCardInfoVO.CardType.Mcr) {
            bankCardInfo.setCardtype(BankCardInfo.CardType.Mcr);
        } else if (bankCardInfoVO.getCardType() == BankCardInfoVO.CardType.Ic) {
            bankCardInfo.setCardtype(BankCardInfo.CardType.Ic);
        }
        bankCardInfo.setKsn(bankCardInfoVO.getKsn());
        bankCardInfo.setMemo(memo);

        bankCardInfo.setA14(bankCardInfoVO.getA14());
        bankCardInfo.setA23(bankCardInfoVO.getA23());
        bankCardInfo.setA55(bankCardInfoVO.getA55());
        // The operation mode recorded on the card object, not this activity's opeMode field,
        // becomes the operation type.
        bankCardInfo.setOpeType(bankCardInfoVO.getOpeMode().code);

        return bankCardInfo;
    }

    @Override
    public void onClick(View view) {
        // Back just closes; dial opens the dialer with the support number from resources, hyphens
        // removed.
        if (view.getId() == R.id.img_back) {
            finish();
        } else if (view.getId() == R.id.img_dial) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getResources().getString(R.string.demand_kefu_paysdk).replaceAll("-", "")));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Each tag intent creates a fresh controller, replacing any earlier one, which is the one
        // onDestroy later cancels.
        if (!destroyed) {
            ranfcController = RANFCController.createInstance(this, intent, ranfcListener);
            // A tap before the key fetch finishes is ignored with a wait message; the user must
            // tap again once signTpk is set.
            if (signTpk == null) {
                UiEnvService.getInstance().showMessage(this, "正在准备数据，请稍候");
                return;
            }
            // A failed fetch also leaves signTpk non-null, so this check on the two encrypted keys
            // is what stops reading in that case.
            if (TextUtils.isEmpty(signTpk.getTak()) || TextUtils.isEmpty(signTpk.getPik())) {
                UiEnvService.getInstance().showMessage(this, getResources().getString(R.string.load_fail_paysdk));
                return;
            }
            // One Date gives both strings, so the date and time sent with the read come from the
            // same instant.
            Date date = new Date();
            final String txnDate = dateFormat.format(date);
            final String txnTime = timeFormat.format(date);
            // readTag runs on its own thread to keep the main thread free; its results come back
            // through ranfcListener and the Handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ranfcController.readTag(price, "2", txnDate,
                            txnTime);
                }
            }).start();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (nfcAdapter != null) {
            // With null filters and tech lists, any tag found while this activity is in front is
            // routed to it instead of other apps.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (nfcAdapter != null) {
            // Dispatch must be turned off before the activity leaves the foreground, matching the
            // enable in onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onDestroy() {
        // A read still running on the worker thread is cancelled so it does not report to a
        // destroyed activity.
        if (ranfcController != null) {
            boolean bloading = ranfcController.isReading();
            Log.d(TAG, "onDestroy,isReading " + bloading);
            if (bloading) {
                ranfcController.cancelReadTag();
            }
        }

        destroyed = true;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下后退键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always closes the activity and is consumed here, so the PIN dialog and any
            // running read are left to onDestroy.
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启动消费
     */
    private void startPayment(BankCardInfo bankCardInfo) {
        // Runs after PIN entry, so in SAC mode the PIN block made in the dialog is replaced here.
        if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_SAC) {
            bankCardInfo.setEncPin("FFFFFFFFFFFFFFFF"); // 免密
        }

        // Payment types pass the card, amount and order number to step 37 and close; balance query
        // only reports an error and stays open; other types do nothing.
        if (payType == PayType.TYPE_PAY_NONE || payType == PayType.TYPE_PAY_VAILDMCR) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("cardinfo", bankCardInfo);
            bundle.putString("FLAG_PRICE", price);
            bundle.putString("FLAG_ORDER_NO", orderNo);
            UiEnvService.getInstance().startStep(37, bundle);
            finish();
        } else if (payType == PayType.TYPE_QUERY_BALANCE) {
            UiEnvService.getInstance().showMessage(this, "不支持的方式");
            ErrorHandler.report(EnumClass.RET_CODE.RET_CODE_INVALID_OPEMODE);
        }
    }

    /**
     * 用磁道密钥加密二磁道数据
     */
    private String computeTrackMac(String track2) {
        // Pads with F up to the next 16-hex-digit boundary, always adding at least one F, so the
        // data fits whole 8-byte DES blocks; a 37-digit track gives 37 % 16 = 5, pad 11, and 48
        // digits or three blocks, while 32 digits gets a full 16 more.
        int pad = 16 - track2.length() % 16;
        for (int i = 0; i < pad; i++) {
            track2 += "F"; // 用F填充
        }

        // 解密密钥
        String takClear = desDecryptHex(signTpk.getTak(), sessionKey);
        // 用明文磁道密钥加密二磁道
        return desEncryptHex(track2, takClear);
    }

    /**
     * 加密密码
     *
     * @param plainPin pin明文
     * @param cardNo   卡号
     */
    private String encryptPin(String cardNo, String plainPin) {
        // Builds the PIN block from two 16-hex-digit fields: "06", the six PIN digits and eight F,
        // XORed with "0000" and the twelve card digits before the last one; for a 16-digit card
        // the substring is 3 to 15. The card number needs at least 13 characters or substring
        // throws.
        int len = cardNo.length();

        // 计算pin block
        String pinClear = PinCryptUtil.xorHex("0000"
                + cardNo.substring(len - 13, len - 13 + 12), "06" + plainPin + "FFFFFFFF");
        // 解密密钥
        String pikClear = desDecryptHex(signTpk.getPik(), sessionKey);
        // 用明文pin密钥加密pin block
        return desEncryptHex(pinClear, pikClear);
    }

    /**
     * Takes hex data and key, works on bytes, and returns uppercase hex, as the track and PIN
     * values above expect.
     */
    public static String desEncryptHex(String sdata, String skey) {
        return bytesToHex(desEncrypt(hexToBytes(sdata), hexToBytes(skey))).toUpperCase();
    }

    public static String desDecryptHex(String sdata, String skey) {
        return bytesToHex(desDecrypt(hexToBytes(sdata), hexToBytes(skey))).toUpperCase();
    }

    /**
     * 16进制字符串转字节数组
     */
    public static byte[] hexToBytes(String hex) {
        // Reads two hex digits per byte; an odd-length string throws on the last substring.
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0, j = 0; j < hex.length(); i++, j += 2) {
            ret[i] = (byte) Integer.parseInt(hex.substring(j, j + 2), 16);
        }
        return ret;
    }

    /**
     * 字节数组转16进制字符串
     */
    public static String bytesToHex(byte[] b) {
        // Each byte gives two lowercase hex digits, high nibble first, with leading zeros kept;
        // callers uppercase the result.
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            ret += Integer.toString((b[i] >> 4) & 0xf, 16);
            ret += Integer.toString(b[i] & 0xf & 0xf, 16);
        }
        return ret;
    }

    // 根据8或16字节密钥,3DES加密算法利用的是24字节的密钥。
    private static byte[] expandKey24(byte[] key) {
        // Three-key DESede wants 24 bytes: an 8-byte key is repeated three times, a 16-byte key
        // becomes K1 K2 K1, and a 24-byte key is copied; no other length is copied.
        byte[] keyEx = new byte[3 * 8];
        if (key.length == 8) {
            for (int i = 0; i < 8; i++) {
                keyEx[0 * 8 + i] = key[i];
                keyEx[1 * 8 + i] = key[i];
                keyEx[2 * 8 + i] = key[i];
            }
        } else if (key.length == 16) {
            for (int i = 0; i < 8; i++) {
                keyEx[0 * 8 + i] = key[i];
                keyEx[1 * 8 + i] = key[8 + i];
                keyEx[2 * 8 + i] = key[i];
            }
        } else if (key.length == 24) {
            for (int i = 0; i < 24; i++) {
                keyEx[i] = key[i];
            }
        }
        return keyEx;
    }

    // 3DES ECB加密，无填充
    public static byte[] desEncrypt(byte[] data, byte[] keyBytes) {
        // ECB with no padding means the input must already be a multiple of 8 bytes, which
        // computeTrackMac's F padding and the 8-byte PIN block provide.
        SecretKeySpec deskey = new SecretKeySpec(expandKey24(keyBytes), "DESede");

        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            return cipher.doFinal(data);

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // Any cipher failure, such as a wrong key or a length that is not a multiple of 8 bytes,
        // is printed and null is returned.
        return null;
    }

    // 3DES ECB解密，无填充
    public static byte[] desDecrypt(byte[] data, byte[] keyBytes) {
        // Used on the keys stored in signTpk with sessionKey as the key, giving the clear keys for
        // desEncrypt.
        SecretKeySpec deskey = new SecretKeySpec(expandKey24(keyBytes), "DESede");

        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, deskey);
            return cipher.doFinal(data);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // As in desEncrypt, a failure gives null rather than an exception.
        return null;
    }

    /**
     * 查询卡类型
     */
    private class VaildCardTask extends ProgressTask<BankCardInfo, Void, CardIdentifyResult> {

        /**
         * Asks the server about the card after PIN entry and, from its answer, either goes on to
         * payment or opens a verification step.
         */
        public VaildCardTask(Activity context) {
            super(context);
        }

        @Override
        public CardIdentifyResult doInBackground(BankCardInfo... backCardInfo) {

            // The task parameters are ignored; it reads bankCardInfoVo and sends the card type's
            // ordinal and "0" for TYPE_PAY_VAILDMCR or "1" for other types.
            return AppEnvService.getInstance().api.checkBankCard(bankCardInfoVo.getMaskedPAN(),
                    String.valueOf(AppEnvService.getInstance().currentUser.getMemberId()),
                    String.valueOf(bankCardInfoVo.getCardType().ordinal()),
                    String.valueOf(payType == PayType.TYPE_PAY_VAILDMCR ? "0" : "1"),
                    opeMode.code,PayConfig.billTypeStr);
        }

        @Override
        public void doStuffWithResult(CardIdentifyResult res) {
            // With no result or code -1 the card is not blocked and payment goes ahead with the
            // card data as is.
            if (res == null || res.getCode() == -1) {
                startPayment(convertToBankCardInfo(bankCardInfoVo));
            } else {
                if (res.isSuccess()) {
                    // The verify type picks the branch; sign, the signing status, decides within
                    // types 3 and 1. A type with no branch below leaves the activity waiting with
                    // the dialog already closed.
                    int recommand = res.getSgsiCode();
                    int type = res.getVerifyType();    // 验证类型
                    int sign = res.getStatus();        // 签约状态
                    String detail = res.getMemo();      // 描述
                    // Type 4 pays at once; 3 and 1 pay when sign is 2, with type 1 also checking
                    // the cardholder; 2 checks only the cardholder; 0 always opens verification.
                    if (type == 4)
                    {
                        startPayment(convertToBankCardInfo(bankCardInfoVo));
                    } else if (type == 3)
                    {
                        // Verification is opened for a result with REQUEST_VERIFY when sign is 0
                        // or 3, and as a plain step for other non-2 values.
                        if (sign == 2) {
                            startPayment(convertToBankCardInfo(bankCardInfoVo));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("zhenxin_recommand", recommand);
                            bundle.putInt("zhenxin_sign", sign);
                            bundle.putString("cardNum", bankCardInfoVo.getMaskedPAN());
                            bundle.putSerializable("FLAG_OPEMODE", opeMode);
                            bundle.putString("detail", detail);
                            bundle.putBoolean("FLAG_HIDE_PHOTOENTRY", true);
                            // Unlike the type 1 branch, this bundle also hides the photo entry.
                            if (sign == 0 || sign == 3) {
                                UiEnvService.getInstance().startStepForResult(84, bundle, REQUEST_VERIFY);
                            } else {
                                UiEnvService.getInstance().startStep(84, bundle);
                            }
                        }
                    } else if (type == 2)
                    {
                        // In SAC mode a holder id from the server that differs from the user's uid
                        // stops the flow; an empty id lets payment go on.
                        if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_SAC
                                && !TextUtils.isEmpty(res.getCertNo())
                                && !res.getCertNo().equals(AppEnvService.getInstance().currentUser.getUid())) {
                            UiEnvService.getInstance().showMessage(MobileNfcEmvSwipePayActivity.this, "交易卡与到账卡持卡人需要一致");
                            messageView.setText("交易卡与到账卡持卡人需要一致");
                            finish();
                        } else {
                            startPayment(convertToBankCardInfo(bankCardInfoVo));
                        }
                    } else if (type == 1)
                    {
                        // Payment still needs the same cardholder check as type 2 when the card is
                        // signed.
                        if (sign == 2) {
                            if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_SAC
                                    && !TextUtils.isEmpty(res.getCertNo())
                                    && !res.getCertNo().equals(AppEnvService.getInstance().currentUser.getUid())) {
                                UiEnvService.getInstance().showMessage(MobileNfcEmvSwipePayActivity.this, "交易卡与到账卡持卡人需要一致");
                                messageView.setText("交易卡与到账卡持卡人需要一致");
                                finish();
                            } else {
                                startPayment(convertToBankCardInfo(bankCardInfoVo));
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("zhenxin_recommand", recommand);
                            bundle.putInt("zhenxin_sign", sign);
                            bundle.putString("cardNum", bankCardInfoVo.getMaskedPAN());
                            bundle.putString("detail", detail);
                            bundle.putSerializable("FLAG_OPEMODE", opeMode);
                            if (sign == 0 || sign == 3) {
                                UiEnvService.getInstance().startStepForResult(84, bundle, REQUEST_VERIFY);
                            } else {
                                UiEnvService.getInstance().startStep(84, bundle);
                            }
                        }

                    } else if (type == 0) {
                        // Sign is sent as 0 whatever the server said, and verification is always
                        // opened for a result.
                        Bundle bundle = new Bundle();
                        bundle.putInt("zhenxin_recommand", recommand);
                        bundle.putInt("zhenxin_sign", 0);
                        bundle.putString("cardNum", bankCardInfoVo.getMaskedPAN());
                        bundle.putSerializable("FLAG_OPEMODE", opeMode);
                        UiEnvService.getInstance().startStepForResult(84, bundle, REQUEST_VERIFY);
                    }
                } else {
                    // An unsuccessful answer still leads to payment unless the SAC cardholder
                    // check fails.
                    if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_SAC
                            && !TextUtils.isEmpty(res.getCertNo())
                            && !res.getCertNo().equals(AppEnvService.getInstance().currentUser.getUid())) {
                        UiEnvService.getInstance().showMessage(MobileNfcEmvSwipePayActivity.this, "交易卡与到账卡持卡人需要一致");
                        messageView.setText("交易卡与到账卡持卡人需要一致");
                        finish();
                    } else {
                        startPayment(convertToBankCardInfo(bankCardInfoVo));
                    }
                }
            }

        }
    }

    /**
     * 签名获取主次密钥的异步任务
     */
    private class SignTpkTask extends ProgressTask<Void, Void, General> {

        /**
         * Member id used both for the key request and to mark the key as present in DevApi.
         */
        private String member_no;

        public SignTpkTask(Activity context, String member_no) {
            super(context);
            this.member_no = member_no;
        }

        @Override
        public General doInBackground(Void... voids) {
            // Fetches the pair of encrypted work keys for this member.
            return AppEnvService.getInstance().api.getMemberDoubleWorkKey(member_no);
        }

        @Override
        public void doStuffWithResult(General res) {
            // Every outcome leaves signTpk non-null; only success also marks the key as set in
            // DevApi, so a failure leads to a new fetch on the next launch.
            if (res == null || res.getCode() == -1) {
                signTpk = SignTpkVO.obtainFailed(getResources().getString(R.string.load_fail_paysdk));
                ErrorHandler.report(EnumClass.RET_CODE.RET_CODE_INVALID_OPEMODE);
            } else {
                if (res.isSuccess()) {
                    DevSignDoubleKeyResult result = (DevSignDoubleKeyResult) res;
                    /* 解析主次密钥 */
                    String encDataNew = result.getPinkey();
                    // Each key string holds the encrypted key in hex digits 0 to 32 and an 8-digit
                    // check value in 32 to 40; a shorter string throws here.
                    String pinKcvNew = encDataNew.substring(32, 40);
                    String encPinKeyNew = encDataNew.substring(0, 32);

                    encDataNew = result.getTrackkey();
                    String magKcvNew = encDataNew.substring(32, 40);
                    String encMagKeyNew = encDataNew.substring(0, 32);

                    // The track key and its check value fill both the first and the last argument
                    // pair, with the PIN key in the middle.
                    signTpk = SignTpkVO.obtain(encMagKeyNew, magKcvNew, encPinKeyNew, pinKcvNew, encMagKeyNew, magKcvNew);
                    DevApi.setTpk(true, member_no);
                } else {
                    signTpk = SignTpkVO.obtainFailed("设备网络签到失败");
                    ErrorHandler.report(EnumClass.RET_CODE.RET_CODE_INVALID_OPEMODE);
                }
            }
        }
    }

    /**
     * Called by the NFC controller off the main thread; only the result and error callbacks act,
     * and both send their data to the Handler.
     */
    private RANFCControllerListener ranfcListener = new RANFCControllerListener() {

        @Override
        public void onDectedCard() {
            Log.d(TAG, "onDectedCard");
        }

        @Override
        public void onCancelCard() {
            Log.d(TAG, "onCancelCard");
        }

        @Override
        public void onReturnCardInfo(Map<String, String> cardInfo) {
            Log.d(TAG, "onReturnCardInfo");

            // The card map goes to the Handler as msg.obj under MSG_READ_CARD, where payType
            // decides what is done with it.
            Message msg = handler.obtainMessage();
            msg.what = MSG_READ_CARD;
            msg.obj = cardInfo;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(int code) {
            // The code is turned into a hex string both for the log and for the text shown by the
            // Handler.
            Log.d(TAG, "onError,errorCode:" + Integer.toString(code, 16));

            Message msg = handler.obtainMessage();
            msg.what = MSG_ERROR;
            msg.obj = Integer.toString(code, 16);
            handler.sendMessage(msg);
        }
    };


}
