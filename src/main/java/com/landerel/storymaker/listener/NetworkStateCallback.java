package com.landerel.storymaker.listener;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

	public static final String TAG = NetworkStateCallback.class.getSimpleName();

	@Override
	public void onAvailable(Network network) {
		super.onAvailable(network);
	}

	@Override
	public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
		super.onCapabilitiesChanged(network, networkCapabilities);
	}

	/**
	 * Only connection loss is logged. Availability and capability changes just defer to the
	 * default NetworkCallback behaviour.
	 */
	@Override
	public void onLost(Network network) {
		super.onLost(network);
		Log.e(TAG, "onLost: 网络已断开");
	}
}
