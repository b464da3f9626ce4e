package com.pelnoto.commons.xml.schema;

import com.pelnoto.commons.xml.inputsource.InputSourceBuilder;
import com.pelnoto.commons.xml.sax.SaxParsingExecutor;

import java.io.File;
import java.net.URL;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.xml.sax.InputSource;

@Slf4j
public class XmlSchemaUtils {
	protected XmlSchemaUtils() {}
	
	/**
	 * This will look for the schema in the folder where the xml is located
	 * 
	 * @param xmlFile The XML file for which we want to extract the schema URL
	 * @return The URL of the XSD
	 */
	public static URL extractSchemaUrl(@NonNull File xmlFile) {
		File parentFolder = xmlFile.getAbsoluteFile().getParentFile();
		return extractSchemaUrl(xmlFile, parentFolder);
	}
	
	/**
	 * @param xmlFile The xml file to validate
	 * @param schemaFolder The path where the schema is located. If the XSI does not have a specific protocol (file,http,https) then this is the folder where we'll look for it
	 * @return The URL where the XSD is located
	 */
	public static URL extractSchemaUrl(@NonNull File xmlFile, @NonNull File schemaFolder){
		URL ret = extractSchemaUrl(InputSourceBuilder.newInputSource(xmlFile), schemaFolder);
		logger.info("Schema of XML file [{}] is located at [{}]", xmlFile, ret);
		return ret;
	}
	
	/**
	 * @param xmlInputSource The xml input source to validate
	 * @param schemaFolder The path where the schema is located. If the XSI does not have a specific protocol (file,http,https) then this is the folder where we'll look for it
	 * @return The URL where the XSD is located
	 */
	public static URL extractSchemaUrl(@NonNull InputSource xmlInputSource, @NonNull File schemaFolder){
		SchemaLocationSaxHandler schemaLocationHandler = new SchemaLocationSaxHandler(schemaFolder);
		SaxParsingExecutor.parseXmlFile(xmlInputSource, schemaLocationHandler);
		URL ret = schemaLocationHandler.getSchemaUrl();
		logger.info("Schema of XML file is located at [{}]", ret);
		return ret;
	}

}
