/*
 * Drains one child-process stream on its own thread, appending each character to a caller-owned
 * StringBuffer until end of stream; a read error appends a note with the exception message instead
 * of propagating.
 */
package com.syrerio.twg.tier;

import java.io.InputStream;
import java.io.InputStreamReader;

public class CertStreamReaderThread extends Thread {

	StringBuffer outStrings;
	InputStreamReader certInputStream;
	public CertStreamReaderThread(InputStream inStream, StringBuffer outStream) {
		outStrings = outStream;
		certInputStream = new InputStreamReader(inStream);
	}

	public void run() {
		int ch;

	try {                
	    while ((ch = certInputStream.read()) != -1) {
		outStrings.append((char)ch);
	    }
	}
	    catch (Exception e) { 
		    outStrings.append("\nCertStreamReaderThread: error on character read "+e.getMessage());
	    } 
	}

}
