/*
 * Encrypts and decrypts strings, preferring the native library loaded by the constructor and
 * otherwise falling back to the Java CRYPTO routines with UTF-8 conversion. Both public methods
 * branch on loadLib, and their fallback paths print any exception and return null.
 */
package com.syrerio.twh.ksz;

import candle.kjr.util.CRYPTO;
import candle.kjr.util.CryptoFailedException;

public class kszutil {

	/**
	 * Set only after loadLibrary succeeds, so a failed load leaves every call on the Java path.
	 */
	boolean loadLib = false;

	public native String decrypt(String el);
	public native String encrypt(String el);

	public kszutil() {
		try
		{
			System.loadLibrary("kszutil");
			loadLib = true;
		} catch (UnsatisfiedLinkError e) {
			// Native library unavailable; fall back to the Java CRYPTO implementation.
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String KSZDecrypt(String str) {
		if (loadLib) {
			return decrypt(str);
		}

		byte []dectest1 = null;
		String s = null;		
		try {
			dectest1 = CRYPTO.decrypt(str);
			// Decrypted bytes are read as UTF-8, matching the encoding the fallback in KSZEncrypt
			// uses.
			s = new String(dectest1, "UTF-8");
		}
		catch(CryptoFailedException e) {
			e.printStackTrace();
			return s;
		}
		catch(Exception e) {
			e.printStackTrace();
			return s;
		}
		return s;
	}	

	public String KSZEncrypt(String str) {
		if (loadLib) {
			return encrypt(str);
		}
		String enctest1 = null;
		try {
			enctest1 = CRYPTO.encrypt(str.getBytes("UTF-8"), "default", "default");
		}
		catch(CryptoFailedException e) {
			e.printStackTrace();
			return enctest1;
		}
		catch(Exception e) {
			e.printStackTrace();
			return enctest1;
		}
		return enctest1;
	}

	/**
	 * Sends a fixed string through encryption and back, printing each stage.
	 */
	public static void main(String args[]) {
		kszutil x = new kszutil();
		String test1 = "abcd";
		System.out.println("test1 = " + test1);
	
		String enctest1 = x.KSZEncrypt(test1);
		System.out.println("enctest1 = " + enctest1);

		String test2 = x.KSZDecrypt(enctest1);
		System.out.println("test2 = " + test2);
	}
}
