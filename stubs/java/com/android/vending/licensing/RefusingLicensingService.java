package com.android.vending.licensing;

import android.os.RemoteException;

/**
 * Stand-in for the store's licensing server: it always refuses, answering NOT_LICENSED (1) with
 * signed data made from the request and no real signature. Only a test binds it.
 */
public class RefusingLicensingService extends ILicensingService.Stub {
	@Override
	public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
			throws RemoteException {
		listener.verifyLicense(1, "1|" + nonce + "|" + packageName, "unsigned");
	}
}
