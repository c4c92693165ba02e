/*
 * Shows where an order's delivery is on a map. The order code travels in the intent, and onCreate
 * sends the location query for it. onLogicCallback reads the position on success and hands the
 * marker or the error message to the UI thread. onDestroy removes the activity as a listener.
 */
package com.cn.obrenix.ui.module.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.maps.MapView;
import com.cn.obrenix.R;
import com.cn.obrenix.constants.OrderConstants;
import com.cn.obrenix.ui.BaseActivity;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;

import java.util.HashMap;

/**
 * 实时物流: the delivery position of an order on the map.
 */
public class MapActivity extends BaseActivity implements JavaLogic.ILogicListener {

	private MapView map;

	/**
	 * The order code is the only input, carried under OrderConstants.PARAM_ORDER_CODE.
	 */
	static void startMapActivity(Context context, String orderCode) {
		Intent intent = new Intent(context, MapActivity.class);
		intent.putExtra(OrderConstants.PARAM_ORDER_CODE, orderCode);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		getTitleBar().setTitle("实时物流").setDisplayUpEnabled(true);
		map = (MapView) findViewById(R.id.map);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderCode", getIntent().getStringExtra(OrderConstants.PARAM_ORDER_CODE));
		// The answer comes back through onLogicCallback, with this activity as the listener.
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_USERLATLNG, params);
	}

	@Override
	public void onLogicCallback(int cmd, int state, final String message, long key, Object hash) {
		// The position is looked up by key only on success and while the callback is running. A
		// null position means failure, and the message is shown instead.
		final BusinessUtil.JUserLatIngStruct position = state == JavaLogic.STATE_SUCCESS_BUFF ? JavaLogic.nativeGetUserLatIngByPoing(key) : null;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (position != null) {
					// The position's lat and lng are strings, so they are parsed to doubles for
					// the marker.
					map.setMarker(Double.parseDouble(position.lat), Double.parseDouble(position.lng), "配送员");
				} else {
					Toast.makeText(MapActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity as a listener, so later replies are not delivered to it.
		JavaLogic.nativeRemoveListener(this);
	}
}
