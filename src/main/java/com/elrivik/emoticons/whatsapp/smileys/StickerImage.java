/*
 * Holds a sticker's name plus either a drawable resource id or a file path, with the isResource
 * flag telling callers which one applies. It is ordered both as Comparable and as Comparator by
 * the integer after the last underscore in the name, so sorted collections order stickers by that
 * number alone.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import java.util.Comparator;

public class StickerImage implements Comparable<StickerImage>, Comparator<StickerImage>{
	private String name;
	private int resId;
	private String path;
	private boolean isResource;
	
	public StickerImage(String name){
		super();
		this.name = name;
		// This constructor and the path one leave resId at 0; only the resource constructor sets
		// isResource to true.
		this.path = "";
		this.isResource = false;
	}
	
	public StickerImage(int res, String name){
		super();
		this.name = name;
		this.resId = res;
		this.path = "";
		this.isResource = true;
	}
	
	public StickerImage(String name, String path){
		super();
		this.name = name;
		this.isResource = false;
		this.path = path;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public boolean isResource(){
		return this.isResource;
	}

    @Override
    public int compareTo(StickerImage another) {
        return compare(this, another);
    }

    // Orders by the numeric suffix after the last '_' in the name
    @Override
    public int compare(StickerImage lhs, StickerImage another) {
        String name1 = lhs.getName();
        int indexIni1 = name1.lastIndexOf('_');
        String name2 = another.getName();
        int indexIni2 = name2.lastIndexOf('_');
        // With no '_' the whole name is parsed; a suffix that is not an integer throws
        // NumberFormatException, so every name that goes into a sorted collection needs a numeric
        // ending.
        int index1 = Integer.parseInt(name1.substring(indexIni1 + 1));
        int index2 = Integer.parseInt(name2.substring(indexIni2 + 1));
        // Example: "sticker_love_12" against "sticker_hand_3" gives 12 - 3 = 9, so love_12 sorts
        // after. Names from different sets with the same number compare equal.
        return index1 - index2;
    }
}
