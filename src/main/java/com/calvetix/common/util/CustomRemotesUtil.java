/*
 * Holds two path suffixes, both under a files directory, used to store custom remotes.
 */
package com.calvetix.common.util;

public class CustomRemotesUtil {
	
	public static final String CUSTOM_REMOTES_DOWNLOADED_PATH  = "/files/downloadedCustomRemotes";
	public static final String CUSTOM_REMOTES_PATH  = "/files/customRemotes";
	
}
