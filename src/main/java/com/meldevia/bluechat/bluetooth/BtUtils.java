package com.meldevia.bluechat.bluetooth;

import com.meldevia.bluechat.file.FileNavigator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class BtUtils
{
	
	/**
	 * Returns the pieces between separators and drops a final empty piece. Examples: "a%^b%^"
	 * gives [a, b], "a%^%^" gives [a, ""], and "" gives an empty Vector.
	 */
	public static Vector split(final String encoded, final String splitter)
	{
		final Vector parts = new Vector();
		for (int i = 0; i < encoded.length();)
		{
			final int ndx = encoded.indexOf(splitter, i);
			if (ndx != -1)
			{
				final String part = encoded.substring(i,ndx);
				parts.addElement(part);
				i = ndx + splitter.length();
			}
			else
			{
				parts.addElement(encoded.substring(i));
				break;
			}
		}
		return parts;
	}

	
	/**
	 * Every part is followed by the splitter, so [x, y] becomes "x%~y%~" and split restores [x,
	 * y]. An empty Vector gives "".
	 */
	public static String join(final Vector parts, final String splitter)
	{
		final StringBuffer buf = new StringBuffer();
		final Enumeration iter = parts.elements();
		while (iter.hasMoreElements())
		{
			final String part = (String)iter.nextElement();
			buf.append(part).append(splitter);
		}
		return buf.toString();
	}
	/**
	 * Check if the FileConnection API is available.
	 * @return true if the FileConnection class can be loaded
	 */
	public static boolean isFileConnectionSupported()
	{
		boolean result = true;
		try
		{
			Class.forName("javax.microedition.io.file.FileConnection");
		}
		catch (final Exception ex)
		{
			result = false;
		}
		return result;
	}

	/**
	 * Get a file store, if supported
	 * @param listener
	 * @return a file navigator reporting to the listener
	 */
	public static FileNavigator openFileStore(final BluetoothCallback listener)
	{
		FileNavigator fileNav = new FileNavigator();
		fileNav.setHandler(listener);
		return fileNav;  
	}

	/**
	 * Copy size bytes from input to output, reporting progress every tenth of the size.
	 * @throws Exception 
	 */
	public static void copyFile(final BluetoothCallback handler, final DataOutputStream output, final DataInputStream input, final long size) throws Exception
	{
		int transferred = 0;
		// For 25 bytes the step is 2, so progress is reported at 2, 4, ... 24. Below 10 bytes the
		// step is 0 and no progress is reported.
		final int step = (int)(size / 10);
				
		while (transferred < size)
		{
			// Copies one byte at a time. A stream that ends early throws, so the caller sees a
			// failure rather than a short file.
			output.writeByte(input.readByte());
			transferred++;
			if (step > 0 && transferred % step == 0)
			{
				handler.updateProgress(transferred);
			}
		}
	}
}
