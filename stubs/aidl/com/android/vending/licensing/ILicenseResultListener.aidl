// Stand-in for the store's licence answer interface, written from IxlanexStore's calls.
package com.android.vending.licensing;

oneway interface ILicenseResultListener {
	void verifyLicense(int responseCode, String signedData, String signature);
}
