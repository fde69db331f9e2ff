/*
 * Serializable record for a file, holding its path, a length and an integer sync type. They are
 * set either all at once by the three-argument constructor or one by one through setters.
 */
package com.bridera.jingluoys.domian;

import java.io.Serializable;

public class RemarksFiles implements Serializable{
	
	/**
	 * Pinned so that serialized instances stay readable while the field layout remains compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String filepath;
	private long filelength;
	private int sync_type;
	
	public RemarksFiles() {
	}

	public RemarksFiles(String filepath, long filelength, int sync_type) {
		this.filepath = filepath;
		this.filelength = filelength;
		this.sync_type = sync_type;
	}

	public String getFilePath() {
		return filepath;
	}

	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}

	public long getFileLength() {
		return filelength;
	}

	public void setFileLength(long filelength) {
		this.filelength = filelength;
	}

	public int getSync_type() {
		return sync_type;
	}

	public void setSync_type(int sync_type) {
		this.sync_type = sync_type;
	}

}
