/*
 * Checks well-formedness by building a DOM document from the input and discarding it, with
 * namespace awareness and validation turned off. The File overload wraps the file as an input
 * source first.
 */
package com.pelnoto.commons.xml.validation;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.exceptions.ValidationException;
import com.pelnoto.commons.xml.XmlDocumentBuilder;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;
import com.pelnoto.commons.xml.inputsource.InputSourceBuilder;

import java.io.File;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.xml.sax.InputSource;

/**
 * Checks whether XML is well-formed
 *
 */
@Slf4j
public class XmlWellFormednessChecker {

	public static void checkXmlIsWellFormed(@NonNull InputSource inputSource) {
		try {
			XmlDocumentBuilder.of(inputSource)
			.withNamespaceAwareness(false)
			.withValidationEnabled(false)
			.build();
		} catch(ApplicationException e) {
			// A build failure reported as an ApplicationException is rethrown as a
			// ValidationException, keeping the original as its cause.
			throw new ValidationException(XmlErrorType.XML_NOT_WELL_FORMED, "xml is not well-formed", e);
		}
	}
	
	public static void checkXmlIsWellFormed(@NonNull File xmlFile) {
		checkXmlIsWellFormed(InputSourceBuilder.newInputSource(xmlFile));
	}
}
