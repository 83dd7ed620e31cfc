package com.landerel.storymaker.listener;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.resource.ResourceConfigManager;

public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

	public static final String TAG = NetworkStateCallback.class.getSimpleName();

	@Override
	public void onAvailable(Network network) {
		super.onAvailable(network);
		ResourceConfigManager.getInstance(StoryApp.getInstance()).scheduleCallback(null);
	}

	@Override
	public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
		super.onCapabilitiesChanged(network, networkCapabilities);
	}

	/**
	 * Only connection loss is logged. A network coming up starts the resource config check, which
	 * also schedules the periodic MaterialConfigJobService poll.
	 */
	@Override
	public void onLost(Network network) {
		super.onLost(network);
		Log.e(TAG, "onLost: 网络已断开");
	}
}
