/*
 * Contract for a DRBG random source, configured by randomInit from a FipsDRBG base, strength and
 * entropy bits.
 */
package com.ca.sso.smcrypto;

import org.bouncycastle.crypto.fips.FipsDRBG;

public interface ISmRandom
{
	public void randomInit(FipsDRBG.Base shaAlgo , int secStrength ,int entropyBits);

	public void nextBytes(byte[] randomBytes);

	public int nextInt();

	public long nextLong();

	public void setSeed(byte[] seed);

	public void setSeed(long seed);

	public void autoSeed();
}
