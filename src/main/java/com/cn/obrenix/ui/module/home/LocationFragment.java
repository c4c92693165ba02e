/*
 * City picker. It lists cities from the JavaLogic cache, or requests them with
 * CMD_SEARCH_CITY_LIST when the cache is empty, under a header row that AMap location fills in
 * with the current city. When the screen is opened with is_from_register, picking a city sends it
 * back as the "name" result extra. Otherwise a changed city is saved through CityUtil and
 * announced through LocationStatueManager to listeners such as the home screen. In both cases the
 * activity then finishes. Location updates start in setupView and stop after the first good fix or
 * in onDestroy.
 */
package com.cn.obrenix.ui.module.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.cn.obrenix.R;
import com.cn.obrenix.ui.adapter.LocationAdapter;
import com.cn.obrenix.ui.extra.BaseListFragment;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.TitleBar;
import com.cn.obrenix.util.CityUtil;
import com.cn.obrenix.util.LocationStatueManager;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationFragment extends BaseListFragment implements AdapterView.OnItemClickListener,AMapLocationListener  {
	public static final String PARAM_IS_FROM_REGISTER = "is_from_register";
	LocationAdapter mAdapter;
	BusinessUtil.JCityStruct[] info;
	TextView currentCity;
	ProgressBar progress;
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Stays false when the hosting intent has no extras.
	 */
	private boolean isFromRegister = false;
	@Override
	public Implement implement() {
		return new Implement() {

			@Override
			public RefreshListView.OnRefreshListener createOnfreshListener() {
				// The city list has no pull-to-refresh and no load-more.
				return null;
			}

			@Override
			public ListAdapter createAdapter() {
				// The adapter is kept in mAdapter so that setupView and logicCallback can fill it.
				return mAdapter = new LocationAdapter(getContext());
			}

			@SuppressLint("InflateParams")
			@Override
			public List<View> createListHeaderView() {
				List<View> views = new ArrayList<View>();
				View v = LayoutInflater.from(getContext()).inflate(R.layout.location_item, null);
				((TextView) v.findViewById(R.id.key)).setText(R.string.location_current_city);
				currentCity = ((TextView) v.findViewById(R.id.city));
				progress = (ProgressBar) v.findViewById(R.id.progress_bar);
				// The spinner stays visible until onLocationChanged gets a fix without an error.
				progress.setVisibility(View.VISIBLE);
				views.add(v);
				return views;
			}

			@Override
			public RefreshListView.OnLoadMoreListener createOnLoadMoreListener() {
				return null;
			}
		};
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.setDisplayUpEnabled(true).setTitle( R.string.location_choose_city );
	}

	@Override
	protected void setupView() {
		super.setupView();
		if (getActivity().getIntent().getExtras() != null) {
			this.isFromRegister = getActivity().getIntent().getExtras().getBoolean(PARAM_IS_FROM_REGISTER, false);
		}
		
		listView.setOnItemClickListener(this);
		info = JavaLogic.nativeGetCityList();
		CityUtil.getCity(getContext());
		currentCity.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String cityName=currentCity.getText().toString();
				String cityCode=(String) currentCity.getTag();
				// Before the first location fix the header holds no city, so a tap does nothing.
				if (cityCode == null) {
					return;
				}
				if ( isFromRegister ) {
					// In the register flow the choice is only returned to the caller, not saved.
					setIntentForResult(cityName);
				}else{
					BusinessUtil.JCityStruct currentCity = CityUtil.getCity(getContext());
					// Saving and notifying happen only when the name or code differs, so
					// re-picking the current city does not make listeners reload.
					if (!cityName.equals(currentCity.CityName) || !cityCode.equals(currentCity.CityCode)) {
						CityUtil.saveCity(getContext(), cityName, cityCode);
						LocationStatueManager.onLocationChange(cityName);
					}
				}
				finish();
			}
		});
		// The cached list is used when present; otherwise the request's reply fills the adapter in
		// logicCallback.
		if( info != null && info.length > 0) {
			mAdapter.addAll(info);
		} else  {
			sendGetCityTask();
		}
		init();
	}
	/**
	 * 初始化定位
	 */
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		// Asks AMap's "lbs" provider for updates at most every 60 * 1000 = 60000 ms and after
		// moves of 15 metres, delivered to onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
	}
	private void sendGetCityTask() {
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("CityLevel", "2");
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_CITY_LIST, params);
	}
	
	
	public void onDestroy() {
		super.onDestroy();
		// mLocationManagerProxy is set by init from setupView, and updates are stopped here in
		// case no fix ever arrived.
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = ((Adapter) parent.getAdapter()).getItem(position);
		// Only city rows hold a JCityStruct; header taps are handled by the currentCity click
		// listener instead.
		if (item instanceof BusinessUtil.JCityStruct) {
			BusinessUtil.JCityStruct city = (BusinessUtil.JCityStruct) item;
			BusinessUtil.JCityStruct currentCity = CityUtil.getCity(getContext());
			if ( isFromRegister ) {
				setIntentForResult(city.CityName);
			}else{
				if (!city.CityName.equals(currentCity.CityName) || !city.CityCode.equals(currentCity.CityCode)) {
					CityUtil.saveCity(getContext(), city.CityName, city.CityCode);
					LocationStatueManager.onLocationChange(city.CityName);
				}
			}
			finish();
		}
	}

	/**
	 * 在注册界面点击选择地区时，需要回调数据
	 * 
	 * @param cityName
	 */
	private void setIntentForResult(String cityName) {
		Intent mIntent = new Intent();
		mIntent.putExtra("name", cityName);
		// 设置结果，并进行传送
		getActivity().setResult(Activity.RESULT_OK, mIntent);
	}
	
	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		if(cmd == Cmd.CMD_SEARCH_CITY_LIST) {
			if(state == JavaLogic.STATE_SUCCESS_BUFF) {
				// The reply itself carries no list, so the cache is re-read; on failure the
				// current list stays as it is.
				info = JavaLogic.nativeGetCityList();
				if(info != null&&info.length>0){
					mAdapter.clear();
					mAdapter.addAll(info);
				}
			} 
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 marks a successful fix.
		if ( amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0 ){
			currentCity.setText(amapLocation.getCity());
			progress.setVisibility(View.GONE);
			// The city code is kept in the tag for the header's click listener to save or compare.
			currentCity.setTag(amapLocation.getCityCode());
			// Updates stop after the first good fix, so the header keeps that city.
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		} else {
			// On failure the spinner stays and updates keep coming until a good fix or onDestroy.
			Log.e("AmapErr", "Location ERR:" + (amapLocation == null ? null : amapLocation.getAMapException().getErrorMessage()));
		}
	}

}
