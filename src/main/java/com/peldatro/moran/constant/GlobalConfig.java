package com.peldatro.moran.constant;

/**
 * App-wide constants. The local error codes are negative so they never collide with the error
 * codes the server sends (401, 413, 512, 602 ...), which the screens test.
 */
public class GlobalConfig {

	private GlobalConfig() {
	}

	/** No reply, or a reply with an HTTP status other than 200. */
	public static final int LOCAL_ERROR_CODE_NETWORK_ERROR = -1;
	public static final String LOCAL_ERROR_MSG_NETWORK_ERROR = "网络连接失败，请检查网络后重试";

	/** A reply body that is empty or is not the expected JSON. */
	public static final int LOCAL_ERROR_CODE_DATA_PARSE_ERROR = -2;
	public static final String LOCAL_ERROR_MSG_DATA_PARSE_ERROR = "数据解析失败，请稍后重试";
}
