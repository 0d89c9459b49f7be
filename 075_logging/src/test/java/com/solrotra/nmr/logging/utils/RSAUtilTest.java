/*
 * Signs content with a fresh 2048-bit RSA pair passed as Base64 strings of the keys' standard
 * encodings (PKCS#8 private, X.509 public). It checks that the signature verifies, that it fails
 * once one byte of the content changes, and that an unparsable key string makes signKey throw.
 */
package com.solrotra.nmr.logging.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class RSAUtilTest {

	@Test
	void signatureVerifiesAndFailsForTamperedContent() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		String priKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		String pubKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		byte[] content = "2024-03-01 10:15:00.123 - alice - Login\n".getBytes(StandardCharsets.UTF_8);

		String sign = RSAUtil.signKey(content, priKey);

		assertTrue(RSAUtil.validKey(content, sign, pubKey));
		byte[] tampered = content.clone();
		// One changed byte must be enough to break verification.
		tampered[26] = 'b';
		assertFalse(RSAUtil.validKey(tampered, sign, pubKey));
		assertThrows(Exception.class, () -> RSAUtil.signKey(content, "not a key"));
	}
}
