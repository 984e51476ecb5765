/*
 * Registers the Bouncy Castle FIPS JCA provider once, when the class loads, and acts as the
 * factory that turns the library's algorithm enums into digest, HMAC, cipher and random-generator
 * objects. Each factory method switches on its enum and builds a concrete class from this package,
 * passing the provider name "BCFIPS" so that JCA lookups resolve to the FIPS provider. Enum values
 * with no mapping raise SmCryptoLibException with the unsupported-provider message. A null enum
 * passed to the switch-based factory methods throws NullPointerException, because Java switches on
 * the enum's ordinal; only getDigestAlgoFromEnum checks for null first.
 */
package com.ca.sso.smcrypto.bcfipsimpl;

import com.ca.sso.smcrypto.ISmCrypto;
import com.ca.sso.smcrypto.ISmDigest;
import com.ca.sso.smcrypto.ISmHmacDigest;
import com.ca.sso.smcrypto.ISmRandom;
import com.ca.sso.smcrypto.SmCryptoConstants;
import com.ca.sso.smcrypto.SmCryptoLibException;
import com.ca.sso.smcrypto.provider.ISmCryptoProvider;
import com.ca.sso.smcrypto.resources.SmCryptoMessages;

import java.security.Security;
import java.util.ResourceBundle;

import org.bouncycastle.crypto.fips.FipsAES;
import org.bouncycastle.crypto.fips.FipsDRBG;
import org.bouncycastle.crypto.fips.FipsSHS;
import org.bouncycastle.crypto.general.SecureHash;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;

public class SmCryptoBCFIPSProvider implements ISmCryptoProvider {

    /**
     * Set only in the static initializer and returned by getProviderName; every instance shares
     * it, and it is passed to the JCA-based classes as the provider to look up.
     */
    private static String mProviderName = null;
	/**
	 * Eight bytes is the DES and Triple-DES block size, so the DES-family and 3DES PBE ciphers use
	 * 8-byte IVs.
	 */
	private final static int DEFAULT_IV_SIZE = 8;
	/**
	 * Sixteen bytes is the AES block size, used for the AES-based PBE ciphers.
	 */
	private final static int AES_IV_SIZE = 16;

    protected static final String MESSAGES_CLASS_NAME = SmCryptoMessages.getName();
    /**
     * Loaded during class initialization, so a missing bundle throws MissingResourceException and
     * this class cannot be used at all.
     */
    protected static ResourceBundle cBundle = ResourceBundle.getBundle(MESSAGES_CLASS_NAME);

    static {

    	// Adds the provider only when none named "BCFIPS" is installed, so loading this class
    	// after another component has registered it does not try to install a second one.
    	if (null == Security.getProvider("BCFIPS")) {
    	    Security.addProvider(new BouncyCastleFipsProvider());
    	}

        mProviderName = "BCFIPS";

        // This second check only prints to stdout and does not throw. mProviderName stays
        // "BCFIPS", so a missing provider surfaces later as a wrapped NoSuchProviderException, for
        // example from the SmDigest or SmHmacDigest constructor.
        if (null == Security.getProvider("BCFIPS")) {
            System.out.println("BCFIPS security provider not set");    		
        }
    }

    public SmCryptoBCFIPSProvider() {
    }

    public String getProviderName() {
        return mProviderName;
    }

	/**
	 * MD5 takes its name from the general (non-FIPS) SecureHash algorithm set, while the SHA
	 * variants come from FipsSHS. Each call returns a new SmDigest holding its own MessageDigest.
	 */
	public ISmDigest getDigestInstance(SmCryptoConstants.SmDigestAlgo algoDigest) throws SmCryptoLibException {
		ISmDigest digestProvider = null;

		switch (algoDigest) {
		case SHA512:
			digestProvider = new SmDigest(FipsSHS.Algorithm.SHA512.getName(), mProviderName);
			break;
		case SHA256:
			digestProvider = new SmDigest(FipsSHS.Algorithm.SHA256.getName(), mProviderName);
			break;
		case SHA1:
			digestProvider = new SmDigest(FipsSHS.Algorithm.SHA1.getName(), mProviderName);
			break;
		case MD5:
			digestProvider = new SmDigest(SecureHash.Algorithm.MD5.getName(), mProviderName);
			break;
		default:
			throw new SmCryptoLibException(cBundle.getString("M_SMCRYPTO_UNSUPPORTED_PROVIDER"));

		}
		return digestProvider;
	}

	/**
	 * HMAC_SHA1 and HMAC_SHA256 use plain JCA Mac names. PBE_HMAC_SHA256_P12 instead builds an
	 * SmPBEHmac from SHA-256 and the value 16. Any other enum value, including the plain digest
	 * values, throws.
	 */
	public ISmHmacDigest getHmacDigestInstance(SmCryptoConstants.SmDigestAlgo algoDigest) throws SmCryptoLibException {
		ISmHmacDigest digestProvider = null;

		switch (algoDigest) {
		case HMAC_SHA1:
			digestProvider = new SmHmacDigest("HmacSHA1", mProviderName);
			break;
		case HMAC_SHA256:
			digestProvider = new SmHmacDigest("HmacSHA256", mProviderName);
			break;
		case PBE_HMAC_SHA256_P12:
			digestProvider = new SmPBEHmac("HMacSHA256", FipsSHS.Algorithm.SHA256, 16, mProviderName);
			break;
		default:
			throw new SmCryptoLibException(cBundle.getString("M_SMCRYPTO_UNSUPPORTED_PROVIDER"));
		}
		return digestProvider;
	}

    /**
     * Turns the key-digest enum into the JCA algorithm name that the cipher constructors expect.
     * Both a null argument and NO_ALGO yield null, so callers can omit a key digest.
     * PBE_HMAC_SHA256_P12 has no case here, so it reaches the default branch and throws.
     */
    String getDigestAlgoFromEnum(SmCryptoConstants.SmDigestAlgo eDigestAlgo) throws SmCryptoLibException {

        String digestAlgoStr = null;
        if (null == eDigestAlgo) {
            return null;
        }

        switch (eDigestAlgo) {
        case SHA512:
            digestAlgoStr = FipsSHS.Algorithm.SHA512.getName();
            break;
        case SHA256:
            digestAlgoStr = FipsSHS.Algorithm.SHA256.getName();
            break;
        case SHA1:
            digestAlgoStr = FipsSHS.Algorithm.SHA1.getName();
            break;
        case MD5:
            digestAlgoStr = SecureHash.Algorithm.MD5.getName();
            break;
        case HMAC_SHA1:
            digestAlgoStr = "HmacSHA1";
            break;
        case HMAC_SHA256:
            digestAlgoStr = "HmacSHA256";
            break;
        case NO_ALGO:
            break;
        default:
            throw new SmCryptoLibException(cBundle.getString("M_SMCRYPTO_UNSUPPORTED_PROVIDER"));
        }
        return digestAlgoStr;
    }

	/**
	 * Only the RC2, RC4 and DES-family branches use keyDigestAlgo, which they resolve through
	 * getDigestAlgoFromEnum. The AES branches ignore it, and the SmAesCrypto branches do not
	 * receive the provider name either. Key sizes are always read from the matching SmCryptoAlgo
	 * constant rather than computed here.
	 */
	public ISmCrypto getCryptoInstance(SmCryptoConstants.SmCryptoAlgo algoCrypt,
			SmCryptoConstants.SmDigestAlgo keyDigestAlgo) throws SmCryptoLibException {
		ISmCrypto provider = null;

		switch (algoCrypt) {
		case RC2:
			provider = new SmRC2Crypto(getDigestAlgoFromEnum(keyDigestAlgo), mProviderName);
			break;
		case RC2_SHA1:
			provider = new SmRC2SHA1Crypto(getDigestAlgoFromEnum(keyDigestAlgo), mProviderName);
			break;
		case RC2_HMAC_SHA1:
			provider = new SmRC2HMacSHA1Crypto(getDigestAlgoFromEnum(keyDigestAlgo), mProviderName);
			break;
		case RC4_SHA1:
			provider = new SmRC4Sha1Crypto(getDigestAlgoFromEnum(keyDigestAlgo), mProviderName);
			break;
		case DES:
			// Passing true as the last argument gives the cipher an 8-byte digest length; the
			// *_WITH_NO_SALT variants pass false, which makes it 0.
			provider = new SmDESCrypto("DES/CBC/PKCS5Padding", getDigestAlgoFromEnum(keyDigestAlgo),
					SmCryptoConstants.SmCryptoAlgo.DES.getKeySize(), DEFAULT_IV_SIZE, mProviderName, true);
			break;
		case DES2_WITH_NO_SALT:
			provider = new SmDES3Crypto("DESede/CBC/PKCS5Padding", getDigestAlgoFromEnum(keyDigestAlgo),
					SmCryptoConstants.SmCryptoAlgo.DES2_WITH_NO_SALT.getKeySize(), DEFAULT_IV_SIZE, mProviderName, false);
			break;
		case DES2:
			provider = new SmDES3Crypto("DESede/CBC/PKCS5Padding", getDigestAlgoFromEnum(keyDigestAlgo),
					SmCryptoConstants.SmCryptoAlgo.DES2.getKeySize(), DEFAULT_IV_SIZE, mProviderName, true);
			break;
		case DES3:
			provider = new SmDES3Crypto("DESede/CBC/PKCS5Padding", getDigestAlgoFromEnum(keyDigestAlgo),
					SmCryptoConstants.SmCryptoAlgo.DES3.getKeySize(), DEFAULT_IV_SIZE, mProviderName, true);
			break;
		case DES3_WITH_NO_SALT:
			provider = new SmDES3Crypto("DESede/CBC/PKCS5Padding", getDigestAlgoFromEnum(keyDigestAlgo),
					SmCryptoConstants.SmCryptoAlgo.DES3_WITH_NO_SALT.getKeySize(), DEFAULT_IV_SIZE, mProviderName, false);
			break;
		// For the AES cases the constructor gets the key size from the enum and a FIPS mode
		// object, rather than a transformation string.
		case AES128_OFB_NOPADDING:
			provider = new SmAesCrypto(SmCryptoConstants.SmCryptoAlgo.AES128_OFB_NOPADDING.getKeySize(), FipsAES.OFB);
			break;
		case AES128_ECB_NOPADDING:
			provider = new SmAesCrypto(SmCryptoConstants.SmCryptoAlgo.AES128_ECB_NOPADDING.getKeySize(), FipsAES.ECB);
			break;
		// Names ending in PKCS5PADDING map to FipsAES.CBCwithPKCS7; with AES's 16-byte block the
		// two paddings produce the same bytes.
		case AES128_CBC_PKCS5PADDING:
			provider = new SmAesCrypto(SmCryptoConstants.SmCryptoAlgo.AES128_CBC_PKCS5PADDING.getKeySize(),
					FipsAES.CBCwithPKCS7);
			break;
		case AES128_CBC_PKCS5PADDING_HMAC_SHA256:
			// Unlike the other AES128 cases, this one is configured with a JCA transformation
			// string and the provider name rather than a FipsAES mode.
			provider = new SmAesHMacSHA256("AES/CBC/PKCS5Padding",
					SmCryptoConstants.SmCryptoAlgo.AES128_CBC_PKCS5PADDING_HMAC_SHA256.getKeySize(), mProviderName);
			break;

		case AES192_OFB_NOPADDING:
			provider = new SmAesCrypto(SmCryptoConstants.SmCryptoAlgo.AES192_OFB_NOPADDING.getKeySize(), FipsAES.OFB);
			break;
		case AES192_ECB_NOPADDING:
			provider = new SmAesCrypto(SmCryptoConstants.SmCryptoAlgo.AES192_ECB_NOPADDING.getKeySize(), FipsAES.ECB);
			break;
		case AES192_CBC_PKCS5PADDING:
			provider = new SmAesCrypto(SmCryptoConstants.SmCryptoAlgo.AES192_CBC_PKCS5PADDING.getKeySize(),
					FipsAES.CBCwithPKCS7);
			break;
		case AES256_OFB_NOPADDING:
			provider = new SmAesCrypto(SmCryptoConstants.SmCryptoAlgo.AES256_OFB_NOPADDING.getKeySize(), FipsAES.OFB);
			break;
		case AES256_ECB_NOPADDING:
			provider = new SmAesCrypto(SmCryptoConstants.SmCryptoAlgo.AES256_ECB_NOPADDING.getKeySize(), FipsAES.ECB);
			break;
		case AES256_CBC_PKCS5PADDING:
			provider = new SmAesCrypto(SmCryptoConstants.SmCryptoAlgo.AES256_CBC_PKCS5PADDING.getKeySize(),
					FipsAES.CBCwithPKCS7);
			break;
		case AES_FIPS140:
			provider = new SmAesCryptoFIPS140();
			break;
		// The PBE 3DES cases use the DES3 key size with 8-byte IVs, and the PBE AES cases use the
		// CBC key size for their strength with 16-byte IVs. The FipsSHS algorithm passed along is
		// SHA-1 or SHA-256, as named in the case.
		case PBE_SHA1_3DES_P12:
			provider = new SmPBECrypto("DESede/CBC/PKCS5Padding", FipsSHS.Algorithm.SHA1,
					SmCryptoConstants.SmCryptoAlgo.DES3.getKeySize(), DEFAULT_IV_SIZE, mProviderName);
			break;
		case PBE_SHA256_3DES_P12:
			provider = new SmPBECrypto("DESede/CBC/PKCS5Padding", FipsSHS.Algorithm.SHA256,
					SmCryptoConstants.SmCryptoAlgo.DES3.getKeySize(), DEFAULT_IV_SIZE, mProviderName);
			break;
		case PBE_SHA256_AES128_P12:
			provider = new SmPBECrypto("AES/CBC/PKCS5Padding", FipsSHS.Algorithm.SHA256,
					SmCryptoConstants.SmCryptoAlgo.AES128_CBC_PKCS5PADDING.getKeySize(), AES_IV_SIZE, mProviderName);
			break;
		case PBE_SHA256_AES192_P12:
			provider = new SmPBECrypto("AES/CBC/PKCS5Padding", FipsSHS.Algorithm.SHA256,
					SmCryptoConstants.SmCryptoAlgo.AES192_CBC_PKCS5PADDING.getKeySize(), AES_IV_SIZE, mProviderName);
			break;
		case PBE_SHA256_AES256_P12:
			provider = new SmPBECrypto("AES/CBC/PKCS5Padding", FipsSHS.Algorithm.SHA256,
					SmCryptoConstants.SmCryptoAlgo.AES256_CBC_PKCS5PADDING.getKeySize(), AES_IV_SIZE, mProviderName);
			break;
		case PBE_SHA1_AES128_P12:
			provider = new SmPBECrypto("AES/CBC/PKCS5Padding", FipsSHS.Algorithm.SHA1,
					SmCryptoConstants.SmCryptoAlgo.AES128_CBC_PKCS5PADDING.getKeySize(), AES_IV_SIZE, mProviderName);
			break;
		case PBE_SHA1_AES192_P12:
			provider = new SmPBECrypto("AES/CBC/PKCS5Padding", FipsSHS.Algorithm.SHA1,
					SmCryptoConstants.SmCryptoAlgo.AES192_CBC_PKCS5PADDING.getKeySize(), AES_IV_SIZE, mProviderName);
			break;
		case PBE_SHA1_AES256_P12:
			provider = new SmPBECrypto("AES/CBC/PKCS5Padding", FipsSHS.Algorithm.SHA1,
					SmCryptoConstants.SmCryptoAlgo.AES256_CBC_PKCS5PADDING.getKeySize(), AES_IV_SIZE, mProviderName);
			break;
		case AES_TLI:
			provider = new SmAesCryptoTli(mProviderName);
			break;
		default:
			throw new SmCryptoLibException(cBundle.getString("M_SMCRYPTO_UNSUPPORTED_PROVIDER"));
		}

		return provider;
	}

    /**
     * Each case passes the FIPS DRBG variant together with the security strength and entropy bit
     * count stored on that same enum constant, so changing the numbers means editing
     * SmSecureRandomAlgo, not this switch.
     */
    public ISmRandom getSecureRandomInstance(SmCryptoConstants.SmSecureRandomAlgo algoRandom) throws SmCryptoLibException {
        ISmRandom randomInstance = null;
        switch (algoRandom) {
        case SHA1_RANDOM:
            randomInstance = new SmSecureRandom(FipsDRBG.SHA1, SmCryptoConstants.SmSecureRandomAlgo.SHA1_RANDOM.getSecurityStrength(),
            		SmCryptoConstants.SmSecureRandomAlgo.SHA1_RANDOM.getEntropyBits());
            break;
        case SHA256_RANDOM:
            randomInstance = new SmSecureRandom(FipsDRBG.SHA256, SmCryptoConstants.SmSecureRandomAlgo.SHA256_RANDOM.getSecurityStrength(),
            		SmCryptoConstants.SmSecureRandomAlgo.SHA256_RANDOM.getEntropyBits());
            break;
        case SHA512_RANDOM:
            randomInstance = new SmSecureRandom(FipsDRBG.SHA512, SmCryptoConstants.SmSecureRandomAlgo.SHA512_RANDOM.getSecurityStrength(),
            		SmCryptoConstants.SmSecureRandomAlgo.SHA512_RANDOM.getEntropyBits());
            break;
        default:
            throw new SmCryptoLibException(cBundle.getString("M_SMCRYPTO_UNSUPPORTED_PROVIDER"));
        }
        return randomInstance;
    }

}
