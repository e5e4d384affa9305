/*
 * Callbacks for login and logout results; each reports the device id.
 */
package com.zalralor.userActions;

public interface OnUserActionLogin {

	void onUserLoginSuccessfully(String deviceId);

	void onUserLogoutSuccessfully(String deviceId);
}
