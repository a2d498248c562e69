/*
 * Holds four static arrays of 36 slots each, shared process-wide, for song and play-list names and
 * ids.
 */
package com.jaltevik.utilities;

public class Utilities {
	public static String[] song_list = new String[36];
    public static int[] song_ids = new int[36];
    public static String[] play_list = new String[36];
    public static int[] play_ids = new int[36];
}
