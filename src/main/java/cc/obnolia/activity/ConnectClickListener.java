/*
 * Listener that keeps a reference to a ConnectActivity; its onClick takes no action on any view.
 */
package cc.obnolia.activity;

import android.view.View;

final class ConnectClickListener implements View.OnClickListener{

	final ConnectActivity activity;
	
	ConnectClickListener(ConnectActivity connectActivity){
		activity = connectActivity;
	}
	
	@Override
	public void onClick(View v){
	}
}
