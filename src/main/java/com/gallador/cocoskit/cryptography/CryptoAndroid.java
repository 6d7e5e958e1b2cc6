/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS5 padding. Both methods use the
 * caller's key and the shared ivBytes, so output from encrypt decrypts back with the same key.
 * Each method starts its result as the input and replaces it only when doFinal succeeds, so any
 * caught exception is logged or printed and the input comes back unchanged. A caller can therefore
 * tell failure only by comparing the result with what it passed in.
 */
package com.gallador.cocoskit.cryptography;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoAndroid 
{
	/**
	 * Sixteen bytes to match the AES block size that CBC needs for its IV.
	 */
	static final byte[] ivBytes = new byte[16]; // all-zero IV

	private static final String LOG_TAG = "CryptoAndroid_java";
	
	// Returns the input unchanged if decryption fails.
	public static byte[] decrypt(byte[] contentToDecrypt, byte[] key) 
	{
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        // The key length selects the AES variant: 16, 24 or 32 bytes. A 20-byte key, for example,
        // makes cipher.init throw InvalidKeyException, which is caught, so the input is returned.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        
        byte[] decrypted = contentToDecrypt;
		try 
		{			

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			// The input must be a whole number of 16-byte blocks, or IllegalBlockSizeException is
			// thrown, and it must end in valid padding, which a wrong key usually breaks with
			// BadPaddingException. Both are caught, leaving decrypted as the original input.
			decrypted = cipher.doFinal(contentToDecrypt);
		}
		catch (NoSuchAlgorithmException e) 
		{
			Log.e(LOG_TAG, "decrypt, NoSuchAlgorithmException" + e.toString());
		} 
		catch (NoSuchPaddingException e) 
		{
			Log.e(LOG_TAG, "decrypt, NoSuchPaddingException" + e.toString());
		} 
		catch (InvalidKeyException e)
		{
			Log.e(LOG_TAG, "decrypt, InvalidKeyException" + e.toString());
		} catch (InvalidAlgorithmParameterException e) 
		{
			Log.e(LOG_TAG, "decrypt, InvalidAlgorithmParameterException" + e.toString());
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return decrypted;
    }
	
	// Returns the input unchanged if encryption fails.
	public static byte[] encrypt(byte[] dataToEncrypt, byte[] key) 
	{
			
		IvParameterSpec iv = new IvParameterSpec(ivBytes);
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		
        byte[] encrypted = dataToEncrypt;

        try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

	     	// PKCS5 padding adds 1 to 16 bytes, so 20 bytes of data become 32 bytes, and exactly
	     	// 16 bytes also become 32.
	     	encrypted = cipher.doFinal(dataToEncrypt);
        } catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "encrypt, NoSuchAlgorithmException" + e.toString());
		} catch (NoSuchPaddingException e) {
			Log.e(LOG_TAG, "encrypt, NoSuchPaddingException" + e.toString());
		} catch (InvalidKeyException e) {
			Log.e(LOG_TAG, "encrypt, InvalidKeyException" + e.toString());
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

        return encrypted;
    }
}
