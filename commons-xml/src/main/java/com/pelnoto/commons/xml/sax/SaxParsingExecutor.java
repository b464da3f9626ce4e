/*
 * Runs a SAX parse of a file or input source, pushing its events into the caller's handler with
 * external general and parameter entities switched off. The File overload only wraps the file as
 * an input source and delegates, so parser setup and error wrapping live in one place.
 */
package com.pelnoto.commons.xml.sax;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.xml.exceptions.XmlErrorContext;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;
import com.pelnoto.commons.xml.inputsource.InputSourceBuilder;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.NonNull;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParsingExecutor {
	
	public static void parseXmlFile(@NonNull File xmlFile, @NonNull DefaultHandler saxHandler) {
		parseXmlFile(InputSourceBuilder.newInputSource(xmlFile), saxHandler);
	}
	
	public static void parseXmlFile(@NonNull InputSource xmlInputSource, @NonNull DefaultHandler saxHandler) {
		try {
		    SAXParserFactory factory = SAXParserFactory.newInstance();
		    // do not resolve external entities
		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    // Both features are set on the factory before newSAXParser, so the parser it creates
		    // inherits them.
		    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    SAXParser saxParser = factory.newSAXParser();
		    saxParser.parse(xmlInputSource, saxHandler);
		} catch (ApplicationException e) {
			// Application exceptions, such as ones a handler raises, pass through as they are; any
			// other failure becomes a SystemException carrying the source's system id and the
			// handler.
			throw e;
		} catch (Exception e) {
			throw new SystemException(XmlErrorType.ERROR_PARSING_XML,
					"Cannot parse xml file with sax parser", e).addContextValue(XmlErrorContext.XML_FILE, xmlInputSource.getSystemId()).addContextValue("saxHandler", saxHandler);
		}
	}
}
