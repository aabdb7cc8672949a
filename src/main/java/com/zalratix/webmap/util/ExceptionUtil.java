/*
 * Turns a throwable's full stack trace into a String by printing it through a PrintWriter onto an
 * in-memory StringWriter.
 */
package com.zalratix.webmap.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {
	public static String getStackTrace(final Throwable exception) {
		final StringWriter stringHolder = new StringWriter();
		final PrintWriter writer = new PrintWriter(stringHolder);
		try {
			exception.printStackTrace(writer);
			return stringHolder.toString();
		} finally {
			writer.close();
		}
	}
}
