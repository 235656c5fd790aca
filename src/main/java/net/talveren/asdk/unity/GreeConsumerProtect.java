/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, producing or reading
 * Base64 text without line breaks. Both directions build their cipher through setupCipher with the
 * same fixed IV, so decrypt reverses encrypt when it is given the same key. main wraps the two
 * operations as a command-line tool.
 */
package net.talveren.asdk.unity;

import android.util.Base64;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class GreeConsumerProtect {
    // DER-encoded IV: an OCTET STRING (tag 0x04) of 8 bytes
    private static final byte[] enc_param_ =
    {(byte) 0x04, (byte) 0x08, (byte) 0x80, (byte) 0x38, (byte) 0x14,
     (byte) 0x83, (byte) 0xB1, (byte) 0xC0, (byte) 0x93, (byte) 0x79};

    private static Cipher setupCipher(int ci_mode, String sec_key)
        throws NoSuchAlgorithmException, IOException, NoSuchPaddingException,
               InvalidKeyException, InvalidAlgorithmParameterException {
        // The key string's bytes, in the platform default charset, become the DES key material.
        SecretKeySpec sks = new SecretKeySpec(sec_key.getBytes(), "DES");
        AlgorithmParameters params = AlgorithmParameters.getInstance("DES");
        // Passing a byte array makes AlgorithmParameters decode the encoded form, so the IV is
        // read from the DER bytes above.
        params.init(enc_param_);
        Cipher cp = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cp.init(ci_mode, sks, params);
        return cp;
    }

    public static String encrypt(String enc_value, String sec_key)
        throws NoSuchAlgorithmException, IOException, NoSuchPaddingException,
               InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cp = setupCipher(Cipher.ENCRYPT_MODE, sec_key);
        // The plaintext is turned into bytes with the default charset and padded to whole 8-byte
        // blocks before encryption. For example, 5 bytes become one 8-byte block, and 8 bytes
        // become two blocks.
        byte[] encrypted = cp.doFinal(enc_value.getBytes());
        byte[] encoded = Base64.encode(encrypted, Base64.NO_WRAP);
        // Base64 output is plain ASCII, so reading it as ISO-8859-1 gives the same characters.
        return new String(encoded, "iso-8859-1");
    }

    public static String decrypt(String dec_value, String sec_key)
        throws NoSuchAlgorithmException, IOException, NoSuchPaddingException,
               InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Decoding happens before the cipher is built, so malformed Base64 fails here with
        // IllegalArgumentException.
        byte[] decArr = Base64.decode(dec_value, Base64.NO_WRAP);
        Cipher cp = setupCipher(Cipher.DECRYPT_MODE, sec_key);
        // The plaintext bytes are read back with the default charset. A wrong key usually shows up
        // as a BadPaddingException from doFinal.
        return new String(cp.doFinal(decArr));
    }

    /**
     * Expects exactly three arguments: a mode flag (--encrypt or -e, --decrypt or -d), the key,
     * and the text. Any other count or flag prints an error and exits with status 1. The result is
     * printed with no trailing newline, and an error during the cipher work prints a stack trace
     * instead.
     */
    public static void main(String[] args) {
        if (args.length != 3) {
            System.err.println("You must pass three arguments.");
            System.exit(1);
        }

        final String parameter = args[0];
        final String keyString = args[1];
        final String str = args[2];
        boolean isEncrypting = false;
        boolean isDecrypting = false;

        if (parameter.equals("--encrypt") || parameter.equals("-e")) {
            isEncrypting = true;
        }
        if (parameter.equals("--decrypt") || parameter.equals("-d")) {
            isDecrypting = true;
        }
        if (!isEncrypting && !isDecrypting) {
            System.err.println("You passed wrong parameters.");
            System.exit(1);
        }

        try {
            if (isEncrypting) {
                System.out.printf("%s", encrypt(str, keyString));
            } else if (isDecrypting) {
                System.out.printf("%s", decrypt(str, keyString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
