package com.veltatix.facilitytracking.network;

/**
 * Receives the reply of a background task on the main thread: the reply text of a service call,
 * or null when the call failed.
 */
public interface GetDataCallBack {

	void processResponse(Object response);
}
