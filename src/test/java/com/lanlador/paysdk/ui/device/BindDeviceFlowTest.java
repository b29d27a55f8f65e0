package com.lanlador.paysdk.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.PaySdkTestBase;
import com.lanlador.paysdk.R;
import com.lanlador.paysdk.framework.PosDeviceInfo;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.flowhook.FlowHookEnum;
import com.lanlador.paysdk.framework.flowhook.consumer.impl.FlowHookNormalConsumer;
import com.lanlador.paysdk.framework.flowhook.handler.IFlowHookHandler;
import com.lanlador.paysdk.ui.home.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.PaysdkApi;

/** Device binding: device list, model choice, reader identification, confirmation through the app's hook. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BindDeviceFlowTest extends PaySdkTestBase {

    @Test
    public void readerIsFoundConfirmedByTheAppAndBound() throws Exception {
        wireReader();
        initSdkBehindLicence();
        // the app's consumer of the confirm hook, as MainActivity registers it: it checks the device and confirms
        final List<String> hooked = new ArrayList<String>();
        PaySdkEnvionment.setFlowHookConsumer(new FlowHookNormalConsumer(30000) {
            @Override
            public void consume(IFlowHookHandler handler, String message) {
                hooked.add(message);
                handler.confirm(null);
            }
        }, FlowHookEnum.TYPE_FLOW_HOOK.BindDeviceConfirmHookHandler);
        User u = PaySdkEnvionment.getNetInterfaceController().login(PHONE, POS_PASSWORD);
        Activity host = Robolectric.setupActivity(Activity.class);
        PaySdkEnvionment.pushToDeviceList(host, u.getToken());
        RootActivity root = next(host, RootActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        SelectDeviceNoActivity list = next(root, SelectDeviceNoActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());

        list.findViewById(R.id.btnSubmit).performClick();
        SelectDeviceTypeActivity types = next(list, SelectDeviceTypeActivity.class);
        ListView models = (ListView) types.findViewById(R.id.lv_device_type);
        assertEquals(3, models.getCount());
        models.performItemClick(null, 1, 1); // MPOS_M2
        DeviceActiveActivity active = next(types, DeviceActiveActivity.class);
        announceReaderWhenScanned();
        DeviceActiveConfirmActivity confirm = next(active, DeviceActiveConfirmActivity.class);
        assertEquals(READER_KSN, ((TextView) confirm.findViewById(R.id.tvPosid)).getText().toString());

        confirm.findViewById(R.id.btnSubmit).performClick();
        await("bind result", () -> events.stream().anyMatch(e -> e.startsWith("bind:")));
        assertEquals("[{\"pos_id\":\"" + READER_KSN + "\"}]", hooked.toString());
        PaysdkApi.Terminal t = PaysdkApi.gateway(backend.state).terminalsByPos.get(READER_KSN);
        assertEquals("bind:true:" + t.termId + ":" + READER_KSN, events.get(events.size() - 1));
        PosDeviceInfo bound = PaySdkEnvionment.getCurBindDevice(PHONE); // as the app looks it up: by the member's phone
        assertEquals(t.termId, bound.getTermId());
        assertTrue(confirm.isFinishing());
    }
}
