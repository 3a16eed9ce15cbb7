package com.cyroto.mvideo.utils.imagecompress;

/**
 * 文件路径解析
 */
public class FilePath{
	/**
	 * Parsed on construction; a missing dot or slash leaves the matching field null.
	 */
	String path;
	String extension;
	String name;
	
	public FilePath(String path){
		this.path = path;
		int dot  = path.lastIndexOf(".");
		int slash = path.lastIndexOf("/");
		// A dot before the last slash belongs to a folder, not to the file's name.
		if(dot<slash) dot = -1;
		
		if(dot!=-1&&slash!=-1){
			// "/sd/a.jpg" gives name "a"; without a slash name stays null.
			this.name = path.substring(slash+1, dot);
		}
		
		if(dot!=-1){
			// The extension keeps its dot: ".jpg".
			this.extension = path.substring(dot, path.length());
		}
	}

}
