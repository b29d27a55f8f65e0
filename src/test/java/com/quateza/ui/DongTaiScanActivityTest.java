package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvelia.ky.kayou.DQSwiperController;
import com.quateza.bean.DtqrBean;
import com.quateza.jiujiu.R;
import com.quateza.qrcode.QrCodeActivity;
import com.quateza.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import stubs.device.M2Reader;

@RunWith(RobolectricTestRunner.class)
public class DongTaiScanActivityTest extends Ui1ScreenTest {

    /** Types the amount 88 into the opening dialog and comes back from the scan offer. */
    private void enterAmount(DongTaiScanActivity a) {
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.et_money)).setText("88");
        amount.findViewById(R.id.tv_confirm).performClick();
        Intent scan = awaitStarted(a);
        assertEquals(QrCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);
    }

    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Setup: a company merchant (type 1) whose opening an operator approved (sr_status 3). */
    private void openCompany() {
        user.info.put("u_real_name", "张三");
        user.info.put("u_auth_status", 3);
        user.info.put("scan_type", 1);
        user.info.put("sr_status", 3);
        user.info.put("sr_short_name", "久久百货");
    }

    /** from the home QR tile a company merchant's typed amount gets a collection QR code, and 保存收款码 saves the filed shop's code */
    @Test
    public void amountGetsItsCollectionQrCode() throws Exception {
        openCompany();
        user.info.put("transeform_user_status", 6);
        DongTaiScanActivity a = (DongTaiScanActivity) CollectPaymentTest.tapTile(new AppDriver(), backend, 1); // 扫码收款
        enterAmount(a);

        ImageView qr = view(a, R.id.img_erweima);
        await(() -> qr.getDrawable() != null);
        assertEquals("¥\r88", text(a, R.id.tv_money));
        click(a, R.id.tv_savePic);
        assertEquals("久久百货", ((TextView) popup().findViewById(R.id.tv_name)).getText().toString());
        android.widget.PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        await(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("保存成功"));
        assertEquals(false, shown.isShowing());
        android.view.ViewGroup saved = (android.view.ViewGroup) field(a, "saveLayout"); // the drawing that is saved
        assertEquals("久久百货", ((TextView) saved.findViewById(R.id.tv_name)).getText().toString());
        ImageView code = saved.findViewById(R.id.wv_webview2);
        assertEquals(true, code.getDrawable() != null);
        assertEquals(com.quateza.utils.DensityUtils.dp2px(a, 90), code.getWidth());   // drawn at the size it was made
    }

    /** 保存收款码 for a merchant without a filed shop (its code template is refused) says so and keeps the screen */
    @Test
    public void saveWithoutTheShopTemplateIsRefused() throws Exception {
        DongTaiScanActivity a = launch(DongTaiScanActivity.class, new Intent().putExtra("title", "动态码收款"));
        awaitToast("商户未开通动态码收款");
        enterAmount(a);
        click(a, R.id.tv_savePic);
        assertEquals(true, org.robolectric.shadows.ShadowToast.showedToast("生成二维码失败"));
        assertEquals(false, a.isFinishing());
    }

    /** the user's M2 reader is found, connected and shows the collection code of the screen */
    @Test
    public void collectionQrCodeIsShownOnTheM2Reader() throws Exception {
        openCompany();
        user.info.put("u_type", 2); // VIP: an applied M2 counts as the user's
        call("deviceApply", "&name=" + java.net.URLEncoder.encode("张三", "UTF-8") + "&phone=" + PHONE + "&pos_type=1&address=x");
        String name = call("m2MposList", "").getJSONArray("data").getString(0);
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("20:19:08:12:AB:" + String.format("%02X", (int) (Math.random() * 256)));
        shadowOf(device).setName(name);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        M2Reader reader = new M2Reader(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        reader.start();
        DQSwiperController controller = DQSwiperController.getInstance(app);
        try {
            DongTaiScanActivity a = launch(DongTaiScanActivity.class, new Intent().putExtra("title", "动态码收款"));
            await(() -> ((String[]) field(a, "deviceNames")).length > 0);
            enterAmount(a);
            await(adapter::isDiscovering);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_NAME, name));
            await(() -> reader.qrUrl != null);
            assertEquals("M2设备已连接", text(a, R.id.tv_m2_info));
            DtqrBean shown = (DtqrBean) field(a, "selectedPayType");
            assertEquals(shown.getUrl(), reader.qrUrl);
            assertEquals("支付宝收款 ￥88.00", reader.qrText);
        } finally {
            controller.disconnectDevice();
            await(() -> !controller.isConnected());
            for (int i = 0; i < 10; i++) {
                idle();
                Thread.sleep(20);
            }
            controller.unRegister();
            reader.stop();
        }
    }
}
