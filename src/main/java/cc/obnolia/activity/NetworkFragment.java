/*
 * Shows how the phone is connected and lets the user disconnect. onCreate inflates the view once
 * and creates a ChannelBroadcastReceiver with this fragment as its MessageListener. It then picks
 * the local or remote wording and icon from two application flags. A message of type -1325400055
 * switches the display to local mode, and the disconnect button sends a disconnect message through
 * the same receiver. Each onResume sets up the drawer and opens ConnectActivity unless the
 * application reports an active action mode.
 */
package cc.obnolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnolia.BeanCloudApplication;
import cc.obnolia.R;
import cc.obnolia.StorageHelper;
import cc.obnolia.service.ChannelBroadcastReceiver;
import cc.obnolia.service.MessageListener;
import cc.obnolia.service.ServiceMessage;
import cc.obnolia.service.WebMessages;
import cc.obnolia.utils.NetworkUtils;

public final class NetworkFragment extends DrawerFragment implements View.OnClickListener, MessageListener {
    ChannelBroadcastReceiver channelReceiver;
    private View rootView;
    private TextView networkTypeText;
    private ImageView networkTypeIcon;
    private ActionBarActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached rootView is detached from its previous
        // container before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeAllViewsInLayout();
        return rootView;
    }

    @Override
    public void onMessage(ServiceMessage msg) {
        if (msg != null) {
            switch (msg.getType()) {
                case -1325400055:
                    // Switches to the local wording and icon, the same ones onCreate uses when
                    // either flag is set.
                    StorageHelper.sendNotificationStatus(activity, 2);
                    networkTypeText.setText(R.string.connect_type_local);
                    networkTypeIcon.setImageResource(R.drawable.ic_disconnect_direct_link);
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ActionBarActivity) getActivity();

        // main_frame is passed only to supply layout params; the view is attached when
        // onCreateView returns it.
        rootView = activity.getLayoutInflater()
                .inflate(R.layout.fragment_network, (ViewGroup) activity.findViewById(R.id.main_frame), false);

        channelReceiver = new ChannelBroadcastReceiver(activity, this);

        TextView title = (TextView) rootView
                .findViewById(R.id.tvNetworkHintText);
        networkTypeText = (TextView) rootView
                .findViewById(R.id.ivNetworkTypeText);
        Button disconnect = (Button) rootView
                .findViewById(R.id.btnNetworkDisconnect);
        networkTypeIcon = (ImageView) rootView
                .findViewById(R.id.ivNetworkType);
        disconnect.setOnClickListener(this);

        // Local mode also shows the device's IP address after the current_wifi label.
        if (BeanCloudApplication.flagC || BeanCloudApplication.debugMode) {
            networkTypeText.setText(R.string.connect_type_local);
            String wifiName = getString(R.string.current_wifi)
                    + NetworkUtils.getIpAddress(activity);
            title.setText(wifiName);
            networkTypeIcon.setImageResource(R.drawable.ic_disconnect_direct_link);
        } else {
            networkTypeText.setText(R.string.connect_type_remote);
            title.setText(R.string.connect_address);
            networkTypeIcon.setImageResource(R.drawable.ic_disconnect_cloud_link);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupDrawer runs on every resume, after the view exists, with this screen's menu title.
        setupDrawer(activity, rootView, R.string.menu_connect_mode);

        if (!BeanCloudApplication.hasActiveActionMode) {
            Intent intent = new Intent(activity, ConnectActivity.class);
            // The check runs on each resume, so ConnectActivity is started again whenever the
            // fragment resumes while the flag is false.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNetworkDisconnect:
                // Sent through the receiver created in onCreate, so a click relies on onCreate
                // having run.
                channelReceiver.sendMessage(new ServiceMessage(
                        -1325400057,
                        WebMessages.phoneDisconnectedMessage()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
