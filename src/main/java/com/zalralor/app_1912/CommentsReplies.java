/*
 * Lists the replies to one comment: readItem takes the item from itemId and sets parentId to the
 * comment's thisId, so Comments builds a replies URL.
 */
package com.zalralor.app_1912;

/**
 * The replies to a comment (extras thisId, the comment, and itemId, its item), listed as
 * Comments lists comments.
 */
public class CommentsReplies extends Comments {

	@Override
	protected void readItem() {
		itemId = extras.getString("com.zalralor.application.itemId");
		parentId = extras.getString("com.zalralor.application.thisId");
	}
}
