package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 *  Provides a simple set of factory methods for creating InputStreams and
 *  OutputStreams that wrap the source or destination streams with a crypto
 *  stream using a password based secret key (PBEWithMD5AndDES). The salt is
 *  written in front of the encrypted data.
 */
public class PBEIOStreamFactory {
	public final static String TRACE_CONTEXT = "PBEIOStreamFactory";

	public final static int SALT_LENGTH = 8;

	public static InputStream getInputStream(char[] password, InputStream in)
			throws IOException, Exception {
		try {
			byte[][] ppbSalt = new byte[1][SALT_LENGTH];
			if (in.read(ppbSalt[0]) != SALT_LENGTH) {
				IOException ioe = new IOException();
				Trace.logError(TRACE_CONTEXT,
						"Unable to read salt from encrypted input stream.",
						ioe);
				throw ioe;
			}

			Cipher cipher = createCipher(password, ppbSalt, false);
			return new CipherInputStream(in, cipher);
		} catch (IOException ioe) {
			Trace.logError(TRACE_CONTEXT,
					"Exception while creating password encrypted input stream.",
					ioe);
			throw ioe;
		} catch (Throwable th) {
			Trace.logError(TRACE_CONTEXT,
					"Error while creating PBE input stream.", th);
			throw new Exception();
		}
	}

	/**
	 *  <p> Provides an output stream that will encrypt all data written to it.
	 *  The generated salt is written to the destination before the encrypted
	 *  data. </p> <p> The cipher algorithms used in these streams are provided
	 *  by the Java framework. </p>
	 *
	 *@param  password  The password associated with the stream.
	 *@param  out       The encrypted data recipient.
	 *@return           The configured output stream.
	 *@throws  Exception
	 */
	public static OutputStream getOutputStream(char[] password,
			OutputStream out) throws Exception {
		try {
			byte[][] ppbSalt = new byte[1][];
			ppbSalt[0] = new byte[0]; // allow the salt to be regenerated so it
			// can be read when requesting an input stream

			Cipher cipher = createCipher(password, ppbSalt, true);
			out.write(ppbSalt[0]);
			return new CipherOutputStream(out, cipher);
		} catch (Throwable th) {
			Trace.logError(TRACE_CONTEXT,
					"Error while creating PBE output stream.", th);
			throw new Exception();
		}
	}

	/**
	 *  constructs a cipher configured with the password and salt. For
	 *  encryption a new salt is generated and stored in salt[0].
	 *
	 *@param  password    The password used to derive the key.
	 *@param  salt        Holder for the salt.
	 *@param  encryption  True for an encrypting cipher, false for decrypting.
	 *@return             The initialised cipher.
	 *@throws  Exception  If the salt holder is missing or the cipher fails.
	 */
	static Cipher createCipher(char[] password, byte[][] salt, boolean encryption)
			throws Exception {
		// if salt isn't provided then it isn't available
		if ((encryption) && ((salt == null) || (salt.length == 0))) {
			throw new Exception();
		}

		// setup cipher salt. If this is an encryption stream then we need to
		// generate a salt, if it isn't then we need to find the salt inside the
		// stream
		if ((encryption)) {
			byte[] ppb = new byte[SALT_LENGTH];
			SecureRandom rand = new SecureRandom();
			rand.nextBytes(ppb);
			salt[0] = ppb;
		}

		// setup cipher parms and key
		int iterationCount = 1000;
		PBEKeySpec keySpec = new PBEKeySpec(password);
		SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
				.generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init((encryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE),
				key, new PBEParameterSpec(salt[0], iterationCount));

		return cipher;
	}
}
