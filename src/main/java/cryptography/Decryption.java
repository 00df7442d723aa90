/*
 * Turns AES-encrypted bytes back into a String, using a key built by XOR-ing each password
 * character with the character at the same index of the fixed string key2. Every failure path,
 * from empty input through cipher setup to a failed doFinal, ends in the empty string rather than
 * an exception.
 */
package cryptography;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Decryption {
	
	private final String DECRYPTION_ALGORITHM = "AES";
	/**
	 * A bare algorithm name with no mode or padding, so the provider's default mode and padding
	 * are used and the encrypting side has to match them.
	 */
	private final String DECRYPTION_TRANSFORMATION = "AES";

	
	public Decryption() {}
	
	/**
	 * 
	 * @param encryptedText the encrypted bytes
	 * @param password the password the key is derived from
	 * @return the decrypted String
	 */
	public String decryptString(byte[] encryptedText, String password) {
		
		String decryptedText = "";
		
		// Null input or an empty password gives the empty string without touching the cipher.
		if(encryptedText == null || password.equals(""))
			return decryptedText;
		
		String key2 = "KEY2_PLACEHOLDER";
		StringBuilder sb = new StringBuilder();
		
		//derive the key by combining the password with key2
		for( int i = 0; i < password.length(); i++) {

			sb.append( (char) (password.charAt(i) ^ key2.charAt(i)) );
			
		}
		
		// The key bytes come from the platform default charset, and AES accepts only 16, 24 or 32
		// of them. For example, a 16-character password whose XOR results all stay below 0x80
		// yields a 128-bit key, while other byte counts make init throw InvalidKeyException.
		final Key key = new SecretKeySpec(sb.toString().getBytes(), DECRYPTION_ALGORITHM);
		
		if( key == null )
			return decryptedText;
		
		Cipher cipher = null;
		
		try {
			
			cipher = Cipher.getInstance(DECRYPTION_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			
		} catch (NoSuchAlgorithmException e) {
			System.err.println("Cannot create cipher for decryption");
			e.printStackTrace();
			return decryptedText;	//nothing to decrypt with
		} catch (NoSuchPaddingException e) {
			System.err.println("Cannot create cipher for decryption");
			e.printStackTrace();
			return decryptedText;	//nothing to decrypt with
		} catch (InvalidKeyException e) {
			System.err.println("Cannot create cipher for decryption");
			e.printStackTrace();
			return decryptedText;	//nothing to decrypt with
		}
		
		byte[] text = null;		
		
		try {
			
			text = cipher.doFinal(encryptedText);
			
		} catch (IllegalBlockSizeException e) {
			System.err.println("Error decrypting the given text");
			e.printStackTrace();
		} catch (BadPaddingException e) {
			System.err.println("Error decrypting the given text");
			e.printStackTrace();
		}
			
		if(text != null) {
			
			// Decoded with the platform default charset, so non-ASCII text only round-trips if the
			// encrypting side used the same charset.
			decryptedText = new String(text);
			
		}
		
		return decryptedText;
		
	}

}
