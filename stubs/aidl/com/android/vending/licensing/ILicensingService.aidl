// Stand-in for the store's licensing service interface, written from IxlanexStore's calls.
package com.android.vending.licensing;

oneway interface ILicensingService {
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener);
}
