/*
 * Public-field holder for one folder's name, path, bucket id, a counter starting at zero, and the
 * Photo entries gathered under it.
 */
package com.bridera.jingluoys.domian;

import java.util.ArrayList;

public class ImageFolder {
	
	public String name;
	public String path;
	public int bucket_id;
	public int pisNum = 0;
	public ArrayList<Photo> filePathes = new ArrayList<Photo>();

}
