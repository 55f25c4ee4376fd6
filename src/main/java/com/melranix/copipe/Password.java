/*
 * Turns a password into a hex string by AES encryption and back again. Both methods build the same
 * 16-byte key the same way, so decode reverses encode.
 */
package com.melranix.copipe;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Password {
	public static String decode(String password) {
		// 復号
		Key		key		=	null;
		byte[]	raw		=	new byte[16];

		for (int i = 0; i < raw.length; i++) {
			raw[i]	=	(byte)(i + 1);
		}

		// Each pair of hex digits becomes one byte, e.g. "0aff" gives 0x0a then 0xff; an odd
		// length or a non-hex character makes substring or parseInt throw.
		byte[]	from	=	new byte[password.length() / 2];

		for (int i = 0, to = 0; i < password.length(); i += 2, to++) {
			from[to]	=	(byte)Integer.parseInt(password.substring(i, i + 2), 16);
		}

		key				=	new SecretKeySpec(raw, "AES");

		try {
			Cipher	cipher	=	Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// The bytes are turned into a String with the platform default charset, matching
			// getBytes in encode.
			return (new String(cipher.doFinal(from)));
		} catch (Exception e) {
			// Any cipher failure, such as input of a wrong length, surfaces as an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}

	public static String encode(String password) {
		// 暗号化
		Key		key		=	null;
		byte[]	raw		=	new byte[16];

		for (int i = 0; i < raw.length; i++) {
			raw[i]	=	(byte)(i + 1);
		}

		key				=	new SecretKeySpec(raw, "AES");
		byte[]	from	=	password.getBytes();

		try {
			String	to		=	new String();

			Cipher	cipher	=	Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[]	out		=	cipher.doFinal(from);

			for (int i = 0; i < out.length; i++) {
				// Masking stops sign extension so each byte gives 00–ff; a single digit gets a
				// leading zero, e.g. 0x0a becomes "0a".
				int	c	=	out[i] & 0xff;
				String	str	=	Integer.toHexString(c);

				if (str.length() <= 1) {
					str	=	"0" + str;
				}

				to	+=	str;
			}

			return to;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
