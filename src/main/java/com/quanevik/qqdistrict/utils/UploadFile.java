package com.quanevik.qqdistrict.utils;

/**
 * Every field, including the size, is a public String, and the empty constructor leaves all of
 * them null.
 */
public class UploadFile {
	public String fileId;//文件id
	public String url;//文件url
	public String fileSize;//文件大小
	public String fileName;//文件名
	public String saveName;//文件保存名
	
	public UploadFile() {}
	
}
