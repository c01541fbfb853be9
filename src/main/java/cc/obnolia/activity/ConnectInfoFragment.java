/*
 * Builds the connect page once and, on every resume, shows either the phone's Wi-Fi address
 * details or a prompt to connect. onCreate inflates the layout, keeps its views and registers this
 * fragment as the click listener for the QR scan button and the first-time guide. onCreateView
 * hands back that same view. onResume reads the Wi-Fi state and the stored guide flag from
 * StorageHelper to choose what is visible. onClick either starts CaptureActivity or dismisses the
 * guide and saves that choice. TCAgent page tracking starts in onResume and ends in onPause.
 */
package cc.obnolia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.utils.NetworkUtils;

import com.tendcloud.tenddata.TCAgent;

public class ConnectInfoFragment extends DrawerFragment implements View.OnClickListener{
	Button qrScanButton;
	private ConnectActivity activity;
	private TextView wifiNameText;
	private TextView ipAddressText;
	private WifiManager wifiManager;
	private View rootView;
	private LinearLayout firstGuideLayout;
	private TextView offlineTipText;
	private TextView offlineIpText;
	private LinearLayout offlineIpLayout;
	private LinearLayout orLayout;
	private TextView obnoliaAddressText;
	/**
	 * Page name reported to TCAgent in onResume and onPause; it evaluates to
	 * "ConnectInfoFragment".
	 */
	private final String pageName = ConnectInfoFragment.class.getSimpleName();
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ConnectActivity)getActivity();
		// Inflated against the activity's connect_frame but not attached (false), so onCreateView
		// can return it later; the activity's own views must already exist when onCreate runs.
		rootView = activity.getLayoutInflater().inflate(R.layout.fragment_connect,(ViewGroup)activity.findViewById(R.id.connect_frame),false);
		qrScanButton = (Button) rootView.findViewById(R.id.btnConnectQrScan);
		qrScanButton.setOnClickListener(ConnectInfoFragment.this);
		wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		wifiNameText = (TextView)rootView.findViewById(R.id.connect_wifi_name);
		ipAddressText = (TextView)rootView.findViewById(R.id.wifi_ip_address);
		firstGuideLayout = (LinearLayout)rootView.findViewById(R.id.first_guid_connect);
		firstGuideLayout.setOnClickListener(this);
		offlineTipText =(TextView)rootView.findViewById(R.id.offline_tip);
		offlineIpText = (TextView)rootView.findViewById(R.id.offline_ip);
		offlineIpLayout = (LinearLayout)rootView.findViewById(R.id.offline_ip_layout);
		obnoliaAddressText = (TextView)rootView.findViewById(R.id.obnolia_address);
		orLayout = (LinearLayout)rootView.findViewById(R.id.or_layout);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The same rootView is returned on each call; if a previous container still holds it, that
		// container's children are removed so the view can be attached again without an "already
		// has a parent" error.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		TCAgent.onPageStart(activity, pageName);
		TCAgent.onResume(activity);
	    setupDrawer(activity,rootView,R.string.app_name);
	    // Once the stored flag is set, as onClick does when the guide is dismissed, the guide
	    // stays hidden on every later resume.
	    if(StorageHelper.isConnectTipFirst(activity)){
			firstGuideLayout.setVisibility(View.GONE);
		}
		boolean connected = NetworkUtils.isWifi(activity);
		if(connected == true){
			// The offline address row is filled and shown only while the guide flag is still
			// unset.
			if(!StorageHelper.isConnectTipFirst(activity)){
				offlineTipText.setText(R.string.offline_tip_string);
				offlineIpText.setText("http://" + NetworkUtils.getIpAddress(activity) +":33455");
				offlineIpLayout.setVisibility(View.VISIBLE);
			}
			obnoliaAddressText.setPadding(0, StorageHelper.dpToPx(activity, 10F), 0, 0);
			ipAddressText.setVisibility(View.VISIBLE);
			orLayout.setVisibility(View.VISIBLE);
			// The SSID is appended exactly as WifiManager returns it, which on many Android
			// versions includes surrounding quotes.
			wifiNameText.setText(getString(R.string.current_wifi)+ wifiManager.getConnectionInfo().getSSID());
			ipAddressText.setText("http://" + NetworkUtils.getIpAddress(activity) + ":33455");
		}else{
			// Without Wi-Fi, the padding above obnoliaAddressText is removed and the address, "or"
			// separator and offline rows are hidden, leaving only the connect prompt.
			obnoliaAddressText.setPadding(0, 0, 0, 0);
			ipAddressText.setVisibility(View.GONE);
	        orLayout.setVisibility(View.GONE);
	        offlineIpLayout.setVisibility(View.GONE);
			wifiNameText.setText(R.string.connect_prompt);
		}
	}
	
	@Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.btnConnectQrScan:
				TCAgent.onEvent(activity, "QRScan");
				Intent intent = new Intent();
				intent.setClass(getActivity(), CaptureActivity.class);
				// Request code 0; the transition below slides CaptureActivity in from the right.
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
				break;
				
			case R.id.first_guid_connect:
				firstGuideLayout.setVisibility(View.GONE);
				StorageHelper.setConnectTipFirst(activity);
				break;
		}
		
		// Any click, including the QR button, also dismisses a guide that is still visible and
		// stores the flag; after the first_guid_connect case the guide is already gone, so nothing
		// more happens here.
		if(firstGuideLayout.getVisibility() == View.VISIBLE){
			firstGuideLayout.setVisibility(View.GONE);
		    StorageHelper.setConnectTipFirst(activity);
		}
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		TCAgent.onPageEnd(activity, pageName);
		TCAgent.onPause(activity);
	}
}
