/*
 * Puts a FIPS DRBG behind the ISmRandom interface. randomInit builds the generator from the given
 * DRBG base, security strength and entropy requirement, with a platform SecureRandom as the
 * entropy source, and the other methods delegate to that generator.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmRandom;

import java.security.SecureRandom;

import org.bouncycastle.crypto.fips.FipsDRBG;

class SmSecureRandom implements ISmRandom {
	private SecureRandom secureRandom;

	SmSecureRandom(FipsDRBG.Base drbgBase, int securityStrength, int entropyBitsRequired) {
		randomInit(drbgBase, securityStrength, entropyBitsRequired);
	}
	
	public void randomInit(FipsDRBG.Base drbgBase, int securityStrength, int entropyBitsRequired) {
		FipsDRBG.Builder drbgBuilder = drbgBase.fromEntropySource(new SecureRandom(), true)
			.setSecurityStrength(securityStrength)
			.setEntropyBitsRequired(entropyBitsRequired);
		// The generator is built with a null nonce and no prediction resistance. Calling
		// randomInit again replaces it and drops any seed material added earlier.
		secureRandom = drbgBuilder.build(null, false);
	}
	
	public void nextBytes(byte[] bytes) {
		secureRandom.nextBytes(bytes);
	}
	
	public int nextInt() {
		return secureRandom.nextInt();
	}

	public long nextLong() {
		return secureRandom.nextLong();
	}

	public void setSeed(byte[] seed) {
		// A null array is never passed on; instead, a 32-byte seed drawn from a fresh SecureRandom
		// is mixed in.
		if (null == seed) {
			autoSeed();
		} else {
			secureRandom.setSeed(seed);
		}
	}
	
	public void setSeed(long seed) {
		secureRandom.setSeed(seed);
	}
	
	public void autoSeed() {
		SecureRandom seedRandom = new SecureRandom();
		// As SecureRandom.setSeed does, the time value adds to the new generator's own seeding
		// rather than replacing it.
		seedRandom.setSeed(System.currentTimeMillis());
		byte[] seed = new byte[32];
		seedRandom.nextBytes(seed);
		secureRandom.setSeed(seed);
	}
}
