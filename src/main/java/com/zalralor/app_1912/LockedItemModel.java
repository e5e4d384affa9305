/*
 * Serializable table mapping Long item keys to Integer content-state codes, with the lock-type and
 * content-state constants as shared names. getItem returns null for a key never put, containsKey
 * tells absent from stored, and put replaces any earlier value for the same key.
 */
package com.zalralor.app_1912;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LockedItemModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String TAG = LockedItemModel.class.getName();
	public static final String LOCK_TYPE_E4M = "e4m";
	public static final String LOCK_TYPE_SHARE = "share";
	public static final String LOCK_TYPE_E4M_SHARE = "e4m_share";
	public static final String LOCK_TYPE_QR = "qr";
	public static final int CONTENT_UNDEFINED = -1;
	public static final int CONTENT_NORMAL = 0;
	public static final int CONTENT_LOCKED = 1;
	public static final int CONTENT_UNLOCKED = 2;
	public static final int CONTENT_PARTIALLY_UNLOCKED = 3;
	
	private Map<Long, Integer> itemMap = new HashMap<Long, Integer>();

	

	/**
	 * Returns null both for a missing key and for a key stored with a null value; use containsKey
	 * to tell them apart.
	 */
	public Integer getItem(Long key) {
		return itemMap. get(key);
	}

	public boolean containsKey(Long key) {
		return itemMap.containsKey(key);
	}

	public void put(Long key, Integer val) {
		itemMap.put(key, val);		
	}
}
