package com.pelnoto.commons.xml.processinginstructions;

public class ProcessingInstructionsConstants {
	/**
	 * Processing instructions in XML can be matched using
	 * <pre>
	 * {@code <\?.*?\?>}
	 * </pre>
	 */
	public static final String PROCESSING_INSTRUCTION_REGEXP = "<\\?.*?\\?>";
	/**
	 * Processing instruction start
	 */
	public static final String PROCESSING_INSTRUCTION_START = "\\s*?<\\?.*";

	protected ProcessingInstructionsConstants() {
	}
}
