/*
 * Maps message codes to text loaded from the Messages.properties resource; until load runs, the
 * table is empty and getMessage returns null for every code.
 */
package com.meldevia.bluechat.ui;

import java.util.Hashtable;

public class Strings {
	private static Hashtable messages = new Hashtable();
	
	public static String getMessage(String code) {
		return (String)messages.get(code);
	}
	
	public static String formatMessage(String code, String message) {
		return Utils.replace(getMessage(code),
				message != null ? message : "", "{0}");
	}
	
	public static String formatMessage2(String code, 
			String message0, String message1) {
		// {0} is replaced before {1}, so a first argument containing "{1}" is replaced as well.
		return Utils.replace(Utils.replace(getMessage(code),
				message0 != null ? message0 : "", "{0}"),
				message1 != null ? message1 : "", "{1}");
	}
	
	public static void load() throws Exception {
		messages = Utils.loadProperties("/Messages.properties");
	}

}
