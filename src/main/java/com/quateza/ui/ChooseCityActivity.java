/*
 * Shows a searchable list of provinces and their cities fetched from the server. onCreate reads
 * the session, wires the views and starts loadCities, whose reply fills provinceList and only then
 * creates the ProvinceAdapter. The search listener ignores input until that adapter exists. It
 * then filters by province name and, if no province matches, by city name within each province,
 * passing the result to the adapter with a mode flag. The back key and back button both close the
 * screen.
 */
package com.quateza.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.ProvinceAdapter;
import com.quateza.bean.CityBean;
import com.quateza.bean.ProvinceBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CityFilter;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ProvinceFilter;
import com.quateza.views.ProgressLinearLayout;
import com.quateza.views.SearchEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseRedActivity{
	
	private ImageView back_btn;
	private TextView title_tv;
	private SearchEditText et_search;
	private ListView lv_listview;
	private ProgressLinearLayout lin_progress;
	
	// 省市列表数据
	private ArrayList<ProvinceBean> provinceList = new ArrayList<ProvinceBean>();
	
	// 市列表数据.
	private ArrayList<CityBean> cityList = new ArrayList<CityBean>(); 
	
	private String session = "";

	/**
	 * Stays null until the first successful load; the search listener uses this as its ready
	 * signal.
	 */
	private ProvinceAdapter adapter = null;
	
	/**
	 * Reused buffer for city-level matches, cleared before each city search. Each entry is a new
	 * ProvinceBean holding only the matching cities of one province.
	 */
	ArrayList<ProvinceBean> filteredProvinces = new ArrayList<ProvinceBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchcity);
	
		session = PrefUtils.getString(this,"session");
		
		initViews();
		loadCities();
	}

	/**
	 * 初始化控件.
	 */
	private void initViews(){
		lin_progress = (ProgressLinearLayout)findViewById(R.id.ll_progress);
		 back_btn = (ImageView)findViewById(R.id.top_back);
		 title_tv = (TextView)findViewById(R.id.top_title);
		 et_search = (SearchEditText)findViewById(R.id.auto_tv);
		 lv_listview = (ListView)findViewById(R.id.lv_listview);
		 
		 title_tv.setText("选择城市");
		 et_search.getEtSearch().setHint("请输入省份或城市名称");
		 
		 back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 et_search.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
			
			@Override
			public void onTextChanged(Editable s) {
				// 数据尚未加载完成
				if(adapter == null){
					return;
				}
				// Whitespace-only input counts as empty and restores the full list with flag 1;
				// filtered results use flag 0.
				String key = s.toString().trim();
				if(key != null && key.length() > 0){
					List<ProvinceBean> list =  ProvinceFilter.filterProvinces(s, provinceList);
					
					// City search runs only when no province name matches. Example: a key that
					// matches no province but matches cities in two provinces yields two entries,
					// each with just its matching cities; provinces with no match are skipped.
					if(list == null || list.size() <= 0){
						filteredProvinces.clear();
						
						for (int i = 0; i < provinceList.size(); i++) {
							ArrayList<CityBean> cities = CityFilter.filterCities(s, provinceList.get(i).getCity());
							if(cities == null || cities.size() == 0) continue;
							
							ProvinceBean provinceBean = new ProvinceBean();
							provinceBean.setProvince(provinceList.get(i).getProvince());
							provinceBean.setCity(cities);
							filteredProvinces.add(provinceBean);
						}
						adapter.updateData(filteredProvinces, 0);
					}else{
						adapter.updateData(list, 0);
					}
					
				}else{
					adapter.updateData(provinceList, 1);
				}
			}
		});
	}
	
	/**
	 * 加载省市列表.
	 */
	public void loadCities(){
		// The session is appended to the list URL, and the progress layout is shown in onStart and
		// hidden in onFinish around the request.
		HttpRequest.get(this, AppConstants.merCityListUrl+session, new BaseHttpRequestCallback() {

			protected void onSuccess(Object t) {
				String datas = (String)t;
				try {
					JSONObject jsonObject = new JSONObject(datas);
					int ec = jsonObject.getInt("ec");
					if(ec == 200){
						// Cleared before parsing so that a reload replaces the provinces rather
						// than adding to them.
						provinceList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						
						ArrayList<CityBean> citys;
						ProvinceBean provinceBean;
						for (int i = 0; i < jsonArray.length(); i++) {
							provinceBean = new Gson().fromJson(
									jsonArray.get(i).toString(), ProvinceBean.class);
							citys = provinceBean.getCity();
							for (int j = 0; j < citys.size(); j++) {
								cityList.add(citys.get(j));
							}
							provinceList.add(provinceBean);
						}
						
						// The first load builds the adapter on provinceList itself, so later loads
						// only need to notify it.
						if(adapter == null){
							adapter = new ProvinceAdapter(provinceList, ChooseCityActivity.this);
							lv_listview.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}

					}
					
				} catch (JSONException e) {
					// Parse errors are only logged; if this was the first load, the adapter stays
					// null and search stays inactive.
					e.printStackTrace();
				}
			}
			
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			};
			
			public void onStart() {
				super.onStart();
				lin_progress.showProgress();
			};
			
			public void onFinish() {
				super.onFinish();
				lin_progress.hideProgress();
			};
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key is consumed here: the keyboard is hidden if a view has focus, then the
		// screen closes, and returning true stops the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			InputMethodManager mInputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(getCurrentFocus()!=null)
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
}
