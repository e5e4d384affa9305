/*
 * Callback for a posted comment, given the device and the item, parent and type the comment was
 * posted on.
 */
package com.zalralor.userActions;

public interface OnUserActionCommentPost {

	void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType);
}
