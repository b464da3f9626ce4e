package com.pelnoto.commons.xml.processinginstructions;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.xml.XmlPrintUtils;
import com.pelnoto.commons.xml.exceptions.XmlErrorContext;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;

import java.util.Collection;

import lombok.NonNull;

import org.w3c.dom.Document;

public class ProcessingInstructionsUtils {
	protected ProcessingInstructionsUtils() {}
	
	/**
	 * @param document The document where we want to get the content without processing instructions
	 * @return The first line of the document that is not a processing instruction
	 */
	public static String retrieveFirstNonProcessingInstructionLine(@NonNull Document document) {
		Collection<String> lines =
				  XmlPrintUtils.stringify(document, new XmlPrintUtils.Options().setOmitXmlDeclaration(true));
		return retrieveFirstNonProcessingInstructionLine(lines);
	}

	/**
	 * @param lines The lines where we want to find the non processing instructions
	 * @return The first non processing instruction
	 */
	public static String retrieveFirstNonProcessingInstructionLine(@NonNull Collection<String> lines) {
		for(String line: lines) {
			if (!line.matches(ProcessingInstructionsConstants.PROCESSING_INSTRUCTION_START)) {
				return line;
			}
		}
		throw new ApplicationException(XmlErrorType.XML_NO_NON_PI_LINE, "Found no non-processing-instruction line").addContextValue(XmlErrorContext.LINES, lines);
	}

}
