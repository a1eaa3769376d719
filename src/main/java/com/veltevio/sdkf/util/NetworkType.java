package com.veltevio.sdkf.util;

public enum NetworkType {
	/**
	 * NA means no active network was visible at all. Networks of an unknown type are OTHER.
	 */
	NA,
	WIFI,
	MOBILE,
	OTHER
}
