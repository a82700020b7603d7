package com.peltetra.Util;

/**
 * Answer of a request to the SDK server, on the main thread.
 */
public interface SdkHttpListener {

	void onResponse(String response);

	void onError();
}
