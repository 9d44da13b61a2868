package com.drasavik.freeVideoHD.providers.downloads;

/**
 * Values shared by the download classes.
 */
public class Constants {
	/** Title of the last queued download; DownloadService names a file by it when its own row has none. */
	public static String DEFAULT_DL_FILENAME = "download";
}
