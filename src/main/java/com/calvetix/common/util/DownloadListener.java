/*
 * Callback interface that reports the success or failure of a connection and of a download.
 */
package com.calvetix.common.util;

public interface DownloadListener {
	void onConnectionFailed();
	void onConnectionSucceeded();
	void onDownloadFailed();
	void onDownloadSucceeded();
}
