package com.ca.sso.smcrypto.provider;

import com.ca.sso.smcrypto.bcfipsimpl.SmCryptoBCFIPSProvider;

public class SmCryptoProviderFactory {

	private static volatile ISmCryptoProvider bcInstance = null;

	private SmCryptoProviderFactory() {
	}

	/**
	 * Returns the crypto provider instance.
	 * 
	 * @return Returns the ISmCryptoProvider instance.
	 * 
	 */
	public static ISmCryptoProvider getInstance() {
		if (bcInstance != null) {
			return bcInstance;
		} else {
			//Setting BCFIPS as default provider if no provider set up specified.
			synchronized (SmCryptoProviderFactory.class) {
				// Checked again inside the lock so that two first callers racing past the outer
				// check build only one provider.
				if (bcInstance == null) {
					bcInstance = new SmCryptoBCFIPSProvider();
				}
			}
			return bcInstance;
		}
	}
	
	
}
