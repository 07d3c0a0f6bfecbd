/*
 * JAX-RS calls isReadable before each body read and then calls readFrom with the same arguments.
 * Both go through findReader, which searches the added readers in the order they were added, first
 * under the declared media type and then under application/json. When several readers accept, the
 * one added earlier wins.
 */
package com.velvera.ssm.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

/**
 * Reads bodies whatever content type the service declares (BMCs often send JSON as text/plain,
 * octet-stream or none): the first added reader that takes the declared type, or else JSON,
 * reads it.
 */
@Provider
@Consumes( MediaType.WILDCARD )
public class CompositeMessageBodyProvider implements MessageBodyReader<Object> {
	/**
	 * A copy-on-write list, so addReader can run while requests are iterating the readers.
	 */
	private final List<MessageBodyReader<?>> mReaders = new CopyOnWriteArrayList<>();

	public void addReader( MessageBodyReader<?> aReader ) {
		mReaders.add( aReader );
	}

	@Override
	public boolean isReadable( Class<?> aType, Type aGenericType, Annotation[] aAnnotations, MediaType aMediaType ) {
		// Declined so that the runtime's own readers handle raw text, streams and bytes.
		if( aType == String.class || aType == InputStream.class || aType == byte[].class ) {
			return false;
		}
		return findReader( aType, aGenericType, aAnnotations, aMediaType ) != null;
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	@Override
	public Object readFrom( Class<Object> aType, Type aGenericType, Annotation[] aAnnotations, MediaType aMediaType,
			MultivaluedMap<String, String> aHeaders, InputStream aStream ) throws IOException, WebApplicationException {
		MessageBodyReader reader = findReader( aType, aGenericType, aAnnotations, aMediaType );
		// Example: a POJO arrives as text/plain and the only reader accepts application/json.
		// findReader finds that reader in the JSON pass, this check fails for text/plain, so the
		// reader is told the body is application/json.
		MediaType mediaType = reader.isReadable( aType, aGenericType, aAnnotations, aMediaType ) ? aMediaType : MediaType.APPLICATION_JSON_TYPE;
		return reader.readFrom( aType, aGenericType, aAnnotations, mediaType, aHeaders, aStream );
	}

	private MessageBodyReader<?> findReader( Class<?> aType, Type aGenericType, Annotation[] aAnnotations, MediaType aMediaType ) {
		// Every reader is tried with the declared type before the JSON pass, so a later reader
		// that accepts the real type beats an earlier one that only accepts JSON.
		for( MediaType mediaType : new MediaType[] { aMediaType, MediaType.APPLICATION_JSON_TYPE } ) {
			for( MessageBodyReader<?> reader : mReaders ) {
				if( reader.isReadable( aType, aGenericType, aAnnotations, mediaType ) ) {
					return reader;
				}
			}
		}
		return null;
	}
}
