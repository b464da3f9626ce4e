package com.pelnoto.commons.xml.schema;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Protocols we may use when getting resources
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public enum Protocol{
	HTTP("http:"),HTTPS("https:"),FILE("file:");
	private final String prefix;
}
