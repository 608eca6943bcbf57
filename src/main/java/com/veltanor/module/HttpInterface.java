package com.veltanor.module;

/**
 * Receives the trimmed reply body on the UI thread ("" when the request failed).
 */
public interface HttpInterface {
	void onResult(String result);
}
