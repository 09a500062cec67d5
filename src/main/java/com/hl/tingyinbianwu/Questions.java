/*
 * Holds one question's four text fields, a static list that MainActivity fills from the sound
 * table, and a shared stage number starting at 1.
 */
package com.hl.tingyinbianwu;

import java.util.ArrayList;

public class Questions {
	public static int curStage = 1;
	String name, type, similar, music;
	public static ArrayList<Questions> ques=new ArrayList<Questions>();

	public Questions(String name, String type, String similar, String music) {
		this.name = name;
		this.type = type;
		this.similar = similar;
		this.music = music;
	}
}
