package com.lantenix.lexiang.commonlib.util;

/**
 * Settings shared by the album picker screens: num is the most pictures the next picker lets the
 * user choose. Each screen sets it before opening the picker.
 */
public class PublicWay {
	public static int num = 9;
}
