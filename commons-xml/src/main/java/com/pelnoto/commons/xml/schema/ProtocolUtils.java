package com.pelnoto.commons.xml.schema;

import java.net.URL;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ProtocolUtils {

	protected ProtocolUtils() {}
	
	/**
	 * @param url The url we want to check
	 * @return true if the url points to a remote resource (http or https), false otherwise
	 */
	public static boolean isResourceRemote(@NonNull URL url) {
		boolean ret;
		ret = StringUtils.startsWith(url.toString(),Protocol.HTTP.getPrefix()) || StringUtils.startsWith(url.toString(),Protocol.HTTPS.getPrefix());
		logger.debug("URL [{}] is remote ? [{}]", url, ret);
		return ret;
	}

	/**
	 * @param url The url we want to check (as a string)
	 * @return true if the url points to a remote resource (http or https), false otherwise
	 */
	public static boolean isResourceRemote(@NonNull String url) {
		boolean ret;
		ret = StringUtils.startsWith(url,Protocol.HTTP.getPrefix()) || StringUtils.startsWith(url, Protocol.HTTPS.getPrefix());
		logger.debug("URL [{}] is remote ? [{}]", url, ret);
		return ret;
	}
}
