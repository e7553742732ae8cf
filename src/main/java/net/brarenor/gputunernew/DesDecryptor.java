/*
 * Decrypts Base64-encoded DES ciphertext with a key derived from the given string. Any failure,
 * blank input included, returns the input unchanged.
 */
package net.brarenor.gputunernew;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesDecryptor {
  private final String key;

  private DesDecryptor(String key) {
    this.key = deriveKey(key);
  }

  public static DesDecryptor of(String key) {
    return new DesDecryptor(key);
  }

  private SecretKey createSecretKey() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
    // This exception is caught in decrypt, so a blank key makes decrypt return its input.
    if (key == null || key.trim().length() == 0) {
      throw new RuntimeException("QCipher ERROR - missing key!");
    }
    // The key bytes use the platform default charset. DESKeySpec needs at least 8 bytes, so a
    // shorter derived key fails and decrypt returns its input.
    DESKeySpec keySpec = new DESKeySpec(key.getBytes());
    return SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
  }

  /**
   * Lowercases and reverses the key, then appends each character's offset from 'a' plus 7 as
   * decimal digits. For example, "ab" becomes "ba", and 'b' gives 8 and 'a' gives 7, so the result
   * is "87". A null key throws here.
   */
  private String deriveKey(String key) {
    StringBuilder sb = new StringBuilder();
    String st = reverse(key.toLowerCase());
    int base = (int) 'a';
    for (int i = 0; i < st.length(); i++) {
      sb.append(st.charAt(i) - base + 7);
    }
    return sb.toString();
  }

  private String reverse(String text) {
    if (text == null || text.trim().length() == 0) return text;

    StringBuilder result = new StringBuilder();
    for (int i = text.length() - 1; i >= 0; i--) {
      result.append(text.charAt(i));
    }
    return result.toString();
  }

  public final String decrypt(String encrypted) {
    // Null or blank input is returned as is, without decrypting.
    if (encrypted == null || encrypted.trim().length() == 0) return encrypted;

    try {
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.DECRYPT_MODE, createSecretKey());

      byte[] decrypted = cipher.doFinal(Base64.decode(encrypted.getBytes(), Base64.DEFAULT));

      return new String(decrypted, "UTF-8");
    } catch (Exception ignored) {
    }

    return encrypted;
  }
}
