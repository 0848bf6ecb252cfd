/*
 * Point picker: the map centre is the chosen start or destination. onCreate reads the extras,
 * which must be present, titles the screen by 'code' (1 for start, any other value for
 * destination), centres the map on the passed coordinates and adds it as a fragment. Each map move
 * stores the new coordinates in origin and asks for their address; the answer fills origin's
 * address fields and the label. A confirm click returns origin under 'dorlevik' with result code
 * 1.
 */
package net.dorlevik.cabpassenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.dorlevik.cabpassenger.R;
import net.dorlevik.cabpassenger.map.EasyMap;
import net.dorlevik.cabpassenger.map.baidu.BaiduMapView;
import net.dorlevik.cabpassenger.vo.Origin;
import net.dorlevik.cabpassenger.vo.SerchAddress;

/**
 * 选点：地图中心即所选的起点或目的地，确认后以"dorlevik"返回Origin，结果1
 */
public class TerminalActivity extends FragmentActivity {
	private static final int STARTCODE = 1;
	@ViewInject(R.id.terminal_title)
	private TextView title;
	@ViewInject(R.id.terminal_address)
	private TextView address;
	private Origin origin = new Origin();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before the layout and the map fragment are created.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_terminal);
		ViewUtils.inject(this);
		Bundle extras = getIntent().getExtras();
		title.setText(extras.getInt("code") == STARTCODE ? R.string.terminal_start : R.string.terminal_end);
		BaiduMapView mapView = new BaiduMapView();
		final EasyMap map = mapView;
		map.setOnMapChangeListener(new EasyMap.OnMapChangeListener() {
			@Override
			public void onMapChange(double lon, double lat) {
				origin.setPointLat(lat);
				origin.setPointLon(lon);
				map.wgs84ToAddressName(lon, lat);
			}
		});
		map.setOnGetReverseGeoCodeResultListener(new EasyMap.OnGetReverseGeoCodeResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(SerchAddress serchAddress) {
				origin.setAddress(serchAddress.getAddress());
				origin.setAddressName(serchAddress.getAddressName());
				address.setText(serchAddress.getAddress());
			}
		});
		map.centerTo(extras.getDouble("pointLon"), extras.getDouble("pointLat"));
		getSupportFragmentManager().beginTransaction().add(R.id.terminal_map, mapView).commit();
	}

	public void onClick(View v) {
		// If no address answer has arrived yet, origin holds coordinates but no address.
		setResult(1, new Intent().putExtra("dorlevik", origin));
		finish();
	}
}
