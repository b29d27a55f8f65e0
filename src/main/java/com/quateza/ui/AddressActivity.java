/*
 * A three-level address picker that walks the user from province to city to district and returns
 * the chosen entries. onCreate loads level 1 with a progress indicator. Tapping a province clears
 * the lower two lists and fetches level 2. Tapping a city clears the third list and fetches level
 * 3. Tapping an entry in the third list puts the three selected beans into the result Intent with
 * RESULT_OK and finishes. Server responses append into the three lists, which the adapters
 * display, and requestSeq makes fetchAddresses drop replies from superseded taps.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.AddressListAdapter;
import com.quateza.bean.AddressBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address Selection Activity
 * Provides a cascading address picker with province, city, and country selection
 */
public class AddressActivity extends BaseWhiteActivity implements View.OnClickListener {

    // UI Components
    private ImageView backImage;
    private TextView titleView;
    private ProgressLinearLayout progressLayout;

    // List views for address selection levels
    private ListView provinceList;
    private ListView cityList;
    private ListView countryList;

    // Adapters
    private AddressListAdapter provinceAdapter;
    private AddressListAdapter cityAdapter;
    private AddressListAdapter countryAdapter;

    // Session ID
    private String session;

    // Address data lists
    private List<AddressBean> provinces = new ArrayList<>();   // List of provinces
    private List<AddressBean> cities = new ArrayList<>();      // List of cities
    private List<AddressBean> countries = new ArrayList<>();   // List of countries/districts

    // Currently selected address beans
    private AddressBean selectedProvince = null;
    private AddressBean selectedCity = null;
    private AddressBean selectedCountry = null;

    // Current level of address hierarchy (1=province, 2=city, 3=country)
    private int currentLevel = 1;

    // Serial of the latest fetchAddresses request; earlier responses are ignored
    private int requestSeq = 0;

    // Request code for activity result
    public static final int ADDRESS_REQUEST_CODE = 686;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        // The session is concatenated into every fetch URL, so it must be loaded before the first
        // request below.
        session = PrefUtils.getString(this, "session");

        initViews();
        // Level 1 has no parent, so the code parameter is sent empty.
        fetchAddressesWithProgress(currentLevel, "");
    }

    /**
     * Initialize views and set up listeners
     */
    private void initViews() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backImage = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        backImage.setOnClickListener(this);
        titleView.setText("选择地址");

        // Initialize list views
        provinceList = (ListView) findViewById(R.id.lv_province);
        cityList = (ListView) findViewById(R.id.lv_city);
        countryList = (ListView) findViewById(R.id.lv_country);

        // Initialize adapters
        provinceAdapter = new AddressListAdapter(provinces, this);
        cityAdapter = new AddressListAdapter(cities, this);
        countryAdapter = new AddressListAdapter(countries, this);

        // Set adapters to list views
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        countryList.setAdapter(countryAdapter);

        // Province selection listener
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mark selected province and unmark others
                for (int i = 0; i < provinces.size(); i++) {
                    AddressBean bean = provinces.get(i);
                    if (i == position) {
                        selectedProvince = bean;
                        bean.setCheck(true);
                    } else {
                        bean.setCheck(false);
                    }
                }

                // Clear lower levels
                cities.clear();
                countries.clear();

                // Notify adapters of data change
                provinceAdapter.notifyDataSetChanged();
                cityAdapter.notifyDataSetChanged();
                countryAdapter.notifyDataSetChanged();

                // Fetch cities for selected province
                fetchAddresses(2, selectedProvince.getSa_code());
            }
        });

        // City selection listener
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mark selected city and unmark others
                for (int i = 0; i < cities.size(); i++) {
                    AddressBean bean = cities.get(i);
                    if (i == position) {
                        selectedCity = bean;
                        bean.setCheck(true);
                    } else {
                        bean.setCheck(false);
                    }
                }

                // Clear country level
                countries.clear();

                // Notify adapters of data change
                cityAdapter.notifyDataSetChanged();
                countryAdapter.notifyDataSetChanged();

                // Fetch countries/districts for selected city
                fetchAddresses(3, selectedCity.getSa_code());
            }
        });

        // Country selection listener
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mark selected country and unmark others
                for (int i = 0; i < countries.size(); i++) {
                    AddressBean bean = countries.get(i);
                    if (i == position) {
                        selectedCountry = bean;
                        bean.setCheck(true);
                    } else {
                        bean.setCheck(false);
                    }
                }

                // Notify adapter of data change
                countryAdapter.notifyDataSetChanged();

                // Return selected address data
                Intent intent = new Intent();
                intent.putExtra("provinceBean", selectedProvince);
                intent.putExtra("cityBean", selectedCity);
                intent.putExtra("countryBean", selectedCountry);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Handle click events
     */
    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, and it closes the picker without
        // setting a result.
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * Fetch address data from server without showing progress
     *
     * @param level   Address hierarchy level (1=province, 2=city, 3=country)
     * @param address Parent address code
     */
    public void fetchAddresses(final int level, String address) {
        // Pre-incrementing gives each call a unique serial. The callback compares its captured
        // copy with the field when the reply arrives.
        final int seq = ++requestSeq;
        // The level and parent code are appended to the URL as they are, without encoding.
        HttpRequest.get(this,
                AppConstants.addressListUrl + session + "&level=" + level + "&code=" + address,
                new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleResponse((String) result);
                    }

                    protected void handleResponse(String response) {
                        // A newer fetchAddresses call has been issued since this one, so this
                        // reply would add entries for a parent that is no longer selected.
                        if (seq != requestSeq) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            int errorCode = json.getInt("ec");

                            // Only 200 adds data and only 400 shows the server's em text. Any
                            // other code leaves the lists unchanged and shows nothing.
                            if (errorCode == 200) {
                                // Parse JSON array
                                JSONArray jsonArray = json.getJSONArray("data");

                                // Parse each address item
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element is converted back to a JSON string and
                                    // mapped field by field onto an AddressBean.
                                    Gson gson = new Gson();
                                    AddressBean bean = gson.fromJson(
                                            jsonArray.get(i).toString(),
                                            AddressBean.class);

                                    // Add to appropriate list based on level
                                    if (level == 1) {
                                        provinces.add(bean);
                                    } else if (level == 2) {
                                        cities.add(bean);
                                    } else if (level == 3) {
                                        countries.add(bean);
                                    }
                                }

                                // Update UI based on level
                                if (level == 1) {
                                    currentLevel = 1;
                                    provinceAdapter.setAddresses(provinces);
                                } else if (level == 2) {
                                    currentLevel = 2;
                                    cityAdapter.setAddresses(cities);
                                } else if (level == 3) {
                                    currentLevel = 3;
                                    countryAdapter.setAddresses(countries);
                                }

                            } else if (errorCode == 400) {
                                String errorMsg = json.getString("em");
                                ToastUtils.showToast(getApplicationContext(), errorMsg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only delegates to the base callback, so a network failure leaves the lists
                    // as they were.
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                    }
                });
    }

    /**
     * Fetch address data from server with progress indicator
     *
     * @param level   Address hierarchy level (1=province, 2=city, 3=country)
     * @param address Parent address code
     */
    public void fetchAddressesWithProgress(final int level, String address) {
        // Parses replies the same way as fetchAddresses, but it neither increments nor checks
        // requestSeq. A fetchAddresses call issued while this request is pending therefore does
        // not discard its reply, and the lists are always appended to when a 200 reply arrives.
        HttpRequest.get(this,
                AppConstants.addressListUrl + session + "&level=" + level + "&code=" + address,
                new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleResponse((String) result);
                    }

                    protected void handleResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int errorCode = json.getInt("ec");

                            if (errorCode == 200) {
                                // Parse JSON array
                                JSONArray jsonArray = json.getJSONArray("data");

                                // Parse each address item
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Gson gson = new Gson();
                                    AddressBean bean = gson.fromJson(
                                            jsonArray.get(i).toString(),
                                            AddressBean.class);

                                    // Add to appropriate list based on level
                                    if (level == 1) {
                                        provinces.add(bean);
                                    } else if (level == 2) {
                                        cities.add(bean);
                                    } else if (level == 3) {
                                        countries.add(bean);
                                    }
                                }

                                // Update UI based on level
                                if (level == 1) {
                                    currentLevel = 1;
                                    provinceAdapter.setAddresses(provinces);
                                } else if (level == 2) {
                                    currentLevel = 2;
                                    cityAdapter.setAddresses(cities);
                                } else if (level == 3) {
                                    currentLevel = 3;
                                    countryAdapter.setAddresses(countries);
                                }

                            } else if (errorCode == 400) {
                                String errorMsg = json.getString("em");
                                ToastUtils.showToast(getApplicationContext(), errorMsg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Shows the progress overlay when the request begins.
                    @Override
                    public void onStart() {
                        super.onStart();
                        progressLayout.showProgress();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressLayout.hideProgress();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                    }
                });
    }
}
