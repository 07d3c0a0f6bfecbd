/*
 * The gobbler must be started with start() to read in the background. Its thread ends when the
 * stream ends or fails.
 */
package com.velvera.ssm.powercontrol.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drains a child process's output stream on its own thread (so the child never blocks on a full
 * pipe) and logs each line.
 */
public class StreamGobbler extends Thread {
	private static final Logger logger = LoggerFactory.getLogger( StreamGobbler.class );
	private final InputStream mInput;

	public StreamGobbler( InputStream aInput ) {
		mInput = aInput;
		setDaemon( true );
	}

	@Override
	public void run() {
		// Try-with-resources closes the reader and with it the stream. Bytes are decoded with the
		// platform default charset.
		try( BufferedReader reader = new BufferedReader( new InputStreamReader( mInput ) ) ) {
			String line;
			while( ( line = reader.readLine() ) != null ) {
				logger.debug( "> {}", line );
			}
		} catch( IOException e ) {
			// An IOException only ends the reading; it is logged at debug level and not rethrown.
			logger.debug( "stream closed: {}", e.getMessage() );
		}
	}
}
