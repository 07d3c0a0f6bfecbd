/*
 * Encrypts and decrypts with AES-GCM under a key derived from a key text. Encryption makes a fresh
 * random IV on every call, places it before the cipher text and tag, and Base64-encodes the
 * result. Decryption expects those bytes already Base64-decoded, splits off the IV and has the
 * cipher check the tag. The two methods share only the key derivation and the layout constants.
 */
package com.velvera.ssm.common.bmc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a 256-bit key made from the SHA-256 of a key text. The cipher text is Base64 of
 * a 12-byte random IV followed by the encrypted bytes and the 128-bit tag.
 */
public class BmcEncryptorUtil {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom mRandom = new SecureRandom();

	private BmcEncryptorUtil() {
	}

	private static SecretKeySpec toKey( String aKey ) throws Exception {
		// Key text of any length hashes to 32 bytes, so AES-256 is always used, and the same text
		// always gives the same key.
		byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest( aKey.getBytes( StandardCharsets.UTF_8 ) );
		return new SecretKeySpec( digest, "AES" );
	}

	public static String encryptStringByCipherAESGCM( String aKey, byte[] aPlain ) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new IV on each call keeps an IV from repeating under one key, as GCM needs, and makes
		// equal plain texts encrypt to different output.
		mRandom.nextBytes( iv );
		Cipher cipher = Cipher.getInstance( TRANSFORMATION );
		cipher.init( Cipher.ENCRYPT_MODE, toKey( aKey ), new GCMParameterSpec( TAG_BITS, iv ) );
		byte[] encrypted = cipher.doFinal( aPlain );
		return Base64.getEncoder().encodeToString( ByteBuffer.allocate( iv.length + encrypted.length ).put( iv ).put( encrypted ).array() );
	}

	/**
	 * Takes the bytes the Base64 text of encryptStringByCipherAESGCM decodes to. A wrong key or
	 * changed bytes fail the tag check (AEADBadTagException).
	 */
	public static String decryptStringByCipherAESGCM( String aKey, byte[] aEncrypted ) throws Exception {
		Cipher cipher = Cipher.getInstance( TRANSFORMATION );
		// The first 12 bytes are read as the IV, and input shorter than that fails here.
		cipher.init( Cipher.DECRYPT_MODE, toKey( aKey ), new GCMParameterSpec( TAG_BITS, aEncrypted, 0, IV_LENGTH ) );
		// Everything after the IV, tag included, goes to doFinal, which checks the tag before it
		// returns any plain bytes.
		return new String( cipher.doFinal( aEncrypted, IV_LENGTH, aEncrypted.length - IV_LENGTH ), StandardCharsets.UTF_8 );
	}
}
