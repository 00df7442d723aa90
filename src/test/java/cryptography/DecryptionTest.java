package cryptography;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Without a script from the RPS, the built-in script is decrypted before it is sent. */
class DecryptionTest {

	@Test
	void aKeyOfAnInvalidLengthGivesNoText() {
		assertEquals("", new Decryption().decryptString(new byte[16], "short"));
	}
}
