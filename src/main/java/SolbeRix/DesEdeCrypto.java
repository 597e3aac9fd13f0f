/*
 * Static helpers that run Triple-DES in CBC mode with PKCS5 padding through the standard JCE
 * Cipher, on byte arrays or on streams. Each method builds and initialises its own Cipher from the
 * key and IV it is given, so calls share no state. The key must be valid for DESede and the IV one
 * 8-byte block, or init throws.
 */
package SolbeRix;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Triple-DES (DESede/CBC/PKCS5Padding) helpers. **/

public class DesEdeCrypto {

	public DesEdeCrypto() {

	}

	/** Encrypt bytes to DES EDE. */
	public static byte[] encryptDesEde(byte[] plaintext, byte[] key, byte[] iv) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key, "DESede");
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
		// Padding always adds at least one byte, rounding up to a multiple of 8: 20 bytes encrypt
		// to 24, and 16 bytes also encrypt to 24.
		return cipher.doFinal(plaintext);
	}

	/** Decrypt bytes from DES EDE. */
	public static byte[] decryptDesEde(byte[] ciphertext, byte[] key, byte[] iv) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key, "DESede");
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
		return cipher.doFinal(ciphertext);
	}

	/** Encrypt stream to DES EDE, passing the shared prefix and the stream data through the filters. */
	public static void encryptStream(byte[] shared, InputStream in, OutputStream out, byte[] key, byte[] iv, StreamFilter[] filters) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key, "DESede");
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
		cipher.getBlockSize();
		for (int i = 0; i < filters.length; i ++) {
			if (filters[i] != null) {
				filters[i].init();
				// Filters get the shared prefix first and write their output back into the same
				// array at offset 0, so whatever they produce is what the cipher then encrypts.
				filters[i].update(shared, 0, shared.length, shared, 0);
			}
		}
		if (shared.length > 0) out.write(cipher.update(shared));
		// One 1 MiB buffer is reused for every read, and only the first c bytes of each read are
		// filtered and encrypted.
		byte[] block = new byte[1048576];
		int c = 0;
		while ((c = in.read(block)) > 0) {
			for (int i = 0; i < filters.length; i ++) {
				if (filters[i] != null) {
					filters[i].update(block, 0, c, block, 0);
				}
			}
			out.write(cipher.update(block, 0, c));
		}
		for (int i = 0; i < filters.length; i ++) {
			if (filters[i] != null) {
				// Each filter is finished with an empty range after the last chunk, before the
				// cipher writes its final padded block.
				filters[i].doFinal(block, 0, 0);
			}
		}
		out.write(cipher.doFinal());
	}
	
	/** Decrypt stream from DES EDE. */
	public static void decryptStream(InputStream in, OutputStream out, byte[] key, byte[] iv) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key, "DESede");
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
		byte[] block = new byte[1048576];
		int c = 0;
		while ((c = in.read(block)) > 0) {
			out.write(cipher.update(block, 0, c));
		}
		// The padding is stripped here; input whose length is not a multiple of 8 or whose padding
		// is invalid makes doFinal throw.
		out.write(cipher.doFinal());
	}

	/** Retrieve cipher block size. */
	public static int getCipherBlockSize(byte[] key, byte[] iv) throws Exception {
		SecretKeySpec secretKey = new SecretKeySpec(key, "DESede");
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
		// Triple-DES works on 8-byte blocks, so this is 8; key and IV are needed only because the
		// cipher is initialised first.
		return cipher.getBlockSize();
	}

}
