/*
 * Shows a history of device purchase orders, one row per BuyPosHistroryBean: buyer details, order
 * number and time, status, goods type with amount, an optional support phone and an optional
 * express number. Rows are recycled through a holder kept in the view tag, so getView must reset
 * every field and visibility on each call. Each bind also wires click handlers: the support number
 * opens the dialer, and the express number is copied to the clipboard. A confirm button, shown
 * only for status "3", calls confirmReceipt, which sends a GET request and, on a result of 200,
 * notifies the listener given to setListener.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.quateza.bean.BuyPosHistroryBean;
import com.quateza.callback.ActionCallback;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyPosHistoryAdapter extends BaseAdapter{
	private List<BuyPosHistroryBean>items;
	private Activity activity;
	private LayoutInflater inflater;
    /**
     * Optional callback fired after a receipt confirmation succeeds; while it is null, a
     * successful confirmation updates nothing on screen.
     */
    private ActionCallback listener;

	public BuyPosHistoryAdapter(List<BuyPosHistroryBean> items,
			Activity activity) {
		super();
		this.items = items;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public void setListener(ActionCallback listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup arg2) {
		BuyPosHistoryHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_buyposhistrory, null);
			holder=new BuyPosHistoryHolder();
			holder.emsLayout=(LinearLayout) convertView.findViewById(R.id.ll_ems);
			holder.orderStatus=(TextView) convertView.findViewById(R.id.tv_express_status);
			holder.userPhone=(TextView) convertView.findViewById(R.id.tv_phone);
			holder.userName=(TextView) convertView.findViewById(R.id.tv_name);
			holder.userAddress=(TextView) convertView.findViewById(R.id.tv_address);
			holder.orderNo=(TextView) convertView.findViewById(R.id.tv_order);
			holder.orderTime=(TextView) convertView.findViewById(R.id.tv_time);
			holder.expressNo=(TextView) convertView.findViewById(R.id.tv_ems);
			holder.kefuTitle=(TextView) convertView.findViewById(R.id.tv_title);
			holder.kefuTel=(TextView) convertView.findViewById(R.id.tv_value);
			holder.divider=convertView.findViewById(R.id.view_line);
			holder.kefuLayout=(LinearLayout) convertView.findViewById(R.id.ll_dailishang);
			holder.confirmButton=(TextView) convertView.findViewById(R.id.tv_confrmGet);
			holder.goodsType=(TextView) convertView.findViewById(R.id.tv_postype);
			convertView.setTag(holder);
		}else {
			holder=(BuyPosHistoryHolder) convertView.getTag();
		}
		// Final so the anonymous click listeners can read the bean; each bind installs new
		// listeners that replace the ones left by the row's previous item.
		final BuyPosHistroryBean bean=items.get(i);
		holder.userName.setText(bean.getUserName());
		holder.userPhone.setText(bean.getUserPhone());
		holder.userAddress.setText(bean.getUserAddress());
		holder.orderNo.setText(bean.getOrderNo());
		holder.orderTime.setText(bean.getOrderTime());
		holder.orderStatus.setText(bean.getOrderStatusText());
		// Any status other than "1" shows a fixed label before the amount, while status "1" uses
		// the status text as the label; e.g. status "1" gives goods type, two ideographic spaces,
		// status text, a colon, then the amount.
		if(!bean.getOrderStatus().equals("1")){
			String type=bean.getGoodsTypeText()+"　　"+"已支付:"+bean.getOrderAmount();
			holder.goodsType.setText(type);
		}else {
			String type=bean.getGoodsTypeText()+"　　"+bean.getOrderStatusText()+":"+bean.getOrderAmount();
			holder.goodsType.setText(type);
		}
		// The support block shows only when a phone number is present, and its title and number
		// are set only in that case.
		if(!TextUtils.isEmpty(bean.getKefuTel())){
           holder.kefuTitle.setText(bean.getKefuTitle());
			holder.kefuTel.setText(bean.getKefuTel());
			holder.kefuLayout.setVisibility(View.VISIBLE);
		}else {
			holder.kefuLayout.setVisibility(View.GONE);
		}
		
		// A null or empty express number hides both the express row and its divider; any other
		// value shows both.
		if(bean.getExpressNo()==null||bean.getExpressNo().equals("")){
			holder.emsLayout.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.emsLayout.setVisibility(View.VISIBLE);
			// With a carrier name the text is the name, two carriage returns, then the number;
			// without a name only the number is shown.
			if(bean.getExpressName()==null||bean.getExpressName().equals("")){
				holder.expressNo.setText(bean.getExpressNo());
			}else {
				holder.expressNo.setText(bean.getExpressName()+"\r"+"\r"+bean.getExpressNo());
			}	
		}


		// The confirm button appears only for order status "3"; every other status hides it,
		// including on recycled rows.
		if(bean.getOrderStatus().equals("3")){
			holder.confirmButton.setVisibility(View.VISIBLE);
		}else {
			holder.confirmButton.setVisibility(View.GONE);
		}
		
		holder.kefuTel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dial action only opens the dialer with the number filled in; it does not
				// place the call.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("tel:"+bean.getKefuTel()));
			
				activity.startActivity(intent);
				
			}
		});
		
		holder.expressNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Copies the express number as plain text and shows a toast; a null or empty
				// number makes the click do nothing.
				if(bean.getExpressNo()!=null&&!bean.getExpressNo().equals("")){
					ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);   
					ClipData mClipData = ClipData.newPlainText("Label",bean.getExpressNo());   
					cm.setPrimaryClip(mClipData);   
					ToastUtils.showToast(activity, "已复制物流单号至剪贴板");

				}
				
			}
		});

		holder.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmReceipt(i);
			}
		});
		return convertView;
	}

	/**
	 * The URL joins a base constant, the stored session string and the order id of the item at
	 * position i, so that position must still index the same order in items when the click
	 * arrives.
	 */
	public void confirmReceipt(int i){
		String url =AppConstants.deviceConfirmReceiptUrl+PrefUtils.getString(activity, "session")+"&id="+items.get(i).getOrderId();

		HttpRequest.get(activity, url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				handleResponse((String) t);
			}
			protected void handleResponse(String response) {
				try {
					// The body must be JSON holding both "ec" and "em"; "em" is read before "ec"
					// is checked, so a reply missing it skips the listener even when ec is 200,
					// and any parse error is only logged.
					JSONObject rootObj = new JSONObject(response);
					int ec = rootObj.getInt("ec");
					String em = rootObj.getString("em");
					if (ec == 200) {
                       if(listener!=null){
						   listener.onAction();
					   }
					} else {
						ToastUtils.showToast(activity,em);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				// Failures go only to the base class handling; no toast or listener call is made
				// here.
				super.onFailure(errorCode, msg);
			}



		});

	}

	/**
	 * Caches every child view found at inflation so rebinding a recycled row needs no further
	 * lookups.
	 */
	class BuyPosHistoryHolder{
		TextView userName,userPhone,userAddress,orderNo,orderTime,expressNo,orderStatus,kefuTel,kefuTitle,confirmButton,goodsType;
		LinearLayout kefuLayout,emsLayout;
		View  divider;
	}

}
