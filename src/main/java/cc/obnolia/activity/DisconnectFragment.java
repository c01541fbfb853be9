/*
 * Shows the page used when no network is available. onCreate inflates the layout once, wires the
 * Wi-Fi, mobile data and close_ap buttons to this fragment, and keeps the status, network and
 * access-point views. onCreateView returns that same view on each call. onResume sets up the
 * drawer and resets the page to the network layout with the access-point layout hidden. onClick
 * opens system settings screens; close_ap clicks reach it but match no case.
 */
package cc.obnolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.obnolia.R;
import cc.obnolia.materialdesign.views.ProgressWheel;

public final class DisconnectFragment extends DrawerFragment implements View.OnClickListener{
	private ActionBarActivity activity;
	
	private TextView networkStatusText;
	private ScrollView networkLayout;
	private ScrollView openApLayout;
	private ProgressWheel apProgress;
	private TextView apAddressText;
	private TextView apTipsText;
	private ImageView netChangeImage;
	private View rootView;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActionBarActivity)getActivity();
		// Inflated against connect_frame without attaching, so the view can be kept and handed
		// back from onCreateView; the activity layout must exist by the time onCreate runs.
		rootView = activity.getLayoutInflater().inflate(R.layout.fragment_disconnect,(ViewGroup)activity.findViewById(R.id.connect_frame),false);
		Button button = (Button)rootView.findViewById(R.id.setwifi);
		button.setOnClickListener(this);
		button = (Button)rootView.findViewById(R.id.setMobileData);
		button.setOnClickListener(this);
		((Button)rootView.findViewById(R.id.close_ap)).setOnClickListener(DisconnectFragment.this);
		networkStatusText = (TextView)rootView.findViewById(R.id.network_status);
		networkLayout = (ScrollView)rootView.findViewById(R.id.network_layout);
		openApLayout = (ScrollView)rootView.findViewById(R.id.open_ap_layout);
		apProgress = (ProgressWheel)rootView.findViewById(R.id.ap_progress);
		apAddressText = (TextView)rootView.findViewById(R.id.ap_address);
		apTipsText = (TextView)rootView.findViewById(R.id.ap_connect_pc_tips);
		netChangeImage = (ImageView)rootView.findViewById(R.id.net_change_image);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// If an earlier container still holds rootView, its children are removed so the same view
		// can be attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		setupDrawer(activity, rootView, R.string.app_name);
		// Each resume starts from the network layout, whatever layout was visible before the
		// pause.
		networkLayout.setVisibility(View.VISIBLE);
		openApLayout.setVisibility(View.GONE);
	}
	
	@Override
	public final void onClick(View view){
		switch(view.getId()){
		case R.id.setwifi:
		    // Raw action string for the system Wi-Fi picker screen.
		    startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
			break;
			
		case R.id.setMobileData:
			 // Opens the general wireless settings screen; no screen specific to mobile data is
			 // requested.
			 startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			 break;
		}
	}
	
	/**
	 * Created during construction, so it is bound to the Looper of the thread that creates the
	 * fragment.
	 */
	Handler handler = new Handler();
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
