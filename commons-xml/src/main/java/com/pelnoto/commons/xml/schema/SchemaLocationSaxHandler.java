package com.pelnoto.commons.xml.schema;

import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.xml.exceptions.XmlErrorContext;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler that finds out where the schema is located.
 * Use:
 * <pre>
 * SchemaLocationSaxHandler schemaLocationHandler = new SchemaLocationSaxHandler(getSchemaFolder());
 * SaxParsingExecutor.parseXmlFile(xmlFile, schemaLocationHandler);
 * URL = schemaLocationHandler.getSchemaUrl();
 * </pre>
 *
 */
@Slf4j
final class SchemaLocationSaxHandler extends DefaultHandler {
	
	private static final String XSI_SCHEMA_LOCATION = "xsi:schemaLocation";
	private static final String XSI_NO_NAMESPACE_SCHEMA_LOCATION = "xsi:noNamespaceSchemaLocation";
	private final File schemaFolder;
	/**
	 * This gets built when encountering XSI_SCHEMA_LOCATION
	 */
	private URL schemaUrl;
	
	public SchemaLocationSaxHandler(@NonNull File schemaFolder) {
		this.schemaFolder = schemaFolder;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// look for the schema only once
		if (schemaUrl == null) {
			Optional<String> schemaPath = getSchemaLocationAttribute(attributes);

			if (!schemaPath.isPresent()) {
				// If xsi:schemaLocation was not found, then there are 2 possibilities: either
				// there is no schema or there is xsi:noNamespaceSchemaLocation
				schemaPath = getNoNamespaceSchemaLocation(attributes);
			}

			if (schemaPath.isPresent()) {
				schemaUrl = buildSchemaUrl(schemaPath.get());
			}
		}
	}
	
	/**
	 * @param attributes The attributes we'll search for xsi:schemaLocation (as URL)
	 * @return The path to the schema of the XML file, if any
	 */
	private Optional<String> getSchemaLocationAttribute(Attributes attributes) {
		Validate.notNull(attributes);
		Optional<String> ret = Optional.empty();

		String attributeValue = attributes.getValue(XSI_SCHEMA_LOCATION);
		if (StringUtils.isNotBlank(attributeValue)) {
			logger.debug("xsi:schemaLocation is [{}]", attributeValue);
			// The value of the attribute holds pairs [namespace url] [path to schema], separated by
			// any whitespace. The path of the first pair is taken.
			String pathToSchema = StringUtils.substringBefore(StringUtils.substringAfter(StringUtils.normalizeSpace(attributeValue), " "), " ");
			ret = Optional.ofNullable(StringUtils.trim(pathToSchema));
		}
		return ret;
	}
	
	private Optional<String> getNoNamespaceSchemaLocation(Attributes attributes) {
		Validate.notNull(attributes);

		String candidate = attributes.getValue(XSI_NO_NAMESPACE_SCHEMA_LOCATION);
		Optional<String> ret = Optional.ofNullable(candidate);
		logger.debug("xsi:noNamespaceSchemaLocation is [{}]", ret);
		return ret;
	}

	/**
	 * @param schemaPath The Path to the schema as an URL
	 * @return The URL for enabling the schema of the XML file
	 * @throws SystemException If the url is invalid
	 */
	private URL buildSchemaUrl(String schemaPath){
		Validate.notNull(schemaPath);
		try {
			URL ret;	
			boolean hasProtocol = StringUtils.startsWith(schemaPath,Protocol.HTTP.getPrefix()) ||StringUtils.startsWith(schemaPath,Protocol.HTTPS.getPrefix()) ||StringUtils.startsWith(schemaPath,Protocol.FILE.getPrefix());
			if (hasProtocol) {
				ret = new URL(schemaPath);
			} else {
				// XSI is put in the schemaFolder
				File schemaPathAsFile = new File(schemaPath);
				if (schemaPathAsFile.isAbsolute()) {
					ret = schemaPathAsFile.toURI().toURL();
				} else {
					File schemaFile = new File(schemaFolder, schemaPath);
					ret = schemaFile.toURI().toURL();
				}
			}
			return ret;
		} catch(MalformedURLException e) {
			throw new SystemException(XmlErrorType.MALFORMED_URI, e).addContextValue(XmlErrorContext.URL, schemaPath);
		}
	}

	public URL getSchemaUrl() {
		return schemaUrl;
	}
}
