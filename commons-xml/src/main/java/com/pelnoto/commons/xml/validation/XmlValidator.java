package com.pelnoto.commons.xml.validation;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.exceptions.ValidationException;
import com.pelnoto.commons.file.exceptions.FileErrorType;
import com.pelnoto.commons.xml.exceptions.XmlErrorContext;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;
import com.pelnoto.commons.xml.inputsource.InputSourceBuilder;
import com.pelnoto.commons.xml.schema.XmlSchemaUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Slf4j
public class XmlValidator {
	private Object xml; // Xml as File, String or bytes, so we can print them in case of error
	private InputSource inputSource; // Needed to be able to read the xml file AND find the schema url
	/**
	 * The folder where we'll find the schemas when their location in the XML is relative
	 */
	private File schemaFolder = new File(".");
	/**
	 * You can directly provide the schemaUrl if you already have it. Otherwise it is taken from the XSI
	 */
	private URL schemaUrl;
	/**
	 * Used to find the xsds
	 */
	private LSResourceResolver resourceResolver;


	/**
	 * Initialize the validator
	 * @param xmlFile The file to be parsed and validated
	 * @return The XML validator ready to be customized and used
	 */
	public static XmlValidator of(@NonNull File xmlFile) {
		XmlValidator ret = new XmlValidator();
		ret.inputSource = InputSourceBuilder.newInputSource(xmlFile);
		ret.xml = xmlFile;
		return ret;
	}
	
	/**
	 * Initialize the validator
	 * @param xml The XML as a String to be parsed and validated
	 * @return The XML validator ready to be customized and used
	 */
	public static XmlValidator of(@NonNull String xml) {
		XmlValidator ret = new XmlValidator();
		ret.inputSource = InputSourceBuilder.newInputSource(xml);
		ret.xml = xml;
		return ret;
	}

	/**
	 * Initialize the validator
	 * @param xml The XML as bytes to be parsed and validated
	 * @return The XML validator ready to be customized and used
	 */
	public static XmlValidator of(@NonNull byte[] xml) {
		XmlValidator ret = new XmlValidator();
		ret.inputSource = InputSourceBuilder.newInputSource(xml);
		ret.xml = xml;
		return ret;
	}

	/**
	 * @param schemaFolder The folder where to find the schema of the xml file
	 * @return This validator
	 */
	public XmlValidator withSchemaFolder(@NonNull File schemaFolder) {
		this.schemaFolder = schemaFolder;
		return this;
	}

	/**
	 * @param schemaUrl The schema url when it is known/fixed and we don't want to retrieve or derive it.
	 * If not set, it will be retrieved from the XML file. If you specify a schemaUrl, it will be taken instead of the one found in the XML file, if any
	 * @return This validator
	 */
	public XmlValidator withSchemaUrl(@NonNull URL schemaUrl) {
		this.schemaUrl = schemaUrl;
		return this;
	}

	/**
	 * @param resourceResolver The resource resolver to use to retrieve the XSDs
	 * @return This validator
	 */
	public XmlValidator withResourceResolver(@NonNull LSResourceResolver resourceResolver) {
		this.resourceResolver = resourceResolver;
		return this;
	}

	/**
	 * Validates the XML file against the given schema URL or the URL of the xsd found in the file
	 */
	public void validate(){
		try {
			// Get factory instance
			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			// if specified
			Optional.ofNullable(resourceResolver)
			.ifPresent(schemaFactory::setResourceResolver);

			URL sUrl = Optional.ofNullable(this.schemaUrl).orElseGet(() -> XmlSchemaUtils.extractSchemaUrl(inputSource, schemaFolder));
			if (sUrl == null) {
				throw new ApplicationException(XmlErrorType.NO_SCHEMA_FOUND, "Cannot find schema URL in XML").addContextValue(XmlErrorContext.XML_FILE, xml);
			} else {
				Schema schema = schemaFactory.newSchema(sUrl);
				Validator validator = schema.newValidator();
				// The document's external DTD and entities are not read
				validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");

				try (InputStream xmlInputStream = inputSource.getByteStream()) {
					// The stream may already have been consumed (e.g. when looking up the schema), so we reset it.
					if(xmlInputStream.available() == 0) {
						xmlInputStream.reset();
					}
					// do the validation
					validator.validate(new StreamSource(xmlInputStream));
				}
			}
		}
		catch (SAXException e) {
			throw new ValidationException(XmlErrorType.XML_INVALID_AGAINST_SCHEMA, e).addContextValue(XmlErrorContext.XML_FILE, xml);
		} 
		catch (IOException e) {
			throw new SystemException(FileErrorType.ERROR_READING_FILE, e).addContextValue(XmlErrorContext.XML_FILE, xml);
		}
	}

}
