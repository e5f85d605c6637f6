/*
 * Sorts a file into one of three display types using configured name lists and extensions.
 * Excluded names are hidden, included names are stepped into but not shown, and directories and
 * files with a listed extension are shown.
 */
package com.baidu.shucheng91.bookshelf;

import java.io.File;

/**
 * 文件类型分类器
 *
 */
public final class FileClassifier {
	
	/**
	 * 排除的标签名字
	 */
	private String[] excludedNames;
	/**
	 * 包含的标签名字
	 */
	private String[] includedNames;
	/**
	 * 文件后缀名
	 */
	private String[] extensions;
	
	public FileClassifier(String[] excludedNames, String[] includedNames, String[] extensions) {
		this.excludedNames = excludedNames;
		this.includedNames = includedNames;
		this.extensions = extensions;
	}
	
	/**
	 * 文件的分类列表
	 */
	public static enum FileDisplayType {
		NoNeed, 		//不需要
		NeedDisplay,	//需要显示
		NoDisplayButInclude, // 不显示，但需要进入递归
	}
	
	/***
	 * 对文件进行分类
	 * @param file
	 */
	public final FileDisplayType classify(File file) {
		// 文件不存在
		if (file == null || !file.exists()) {
			return FileDisplayType.NoNeed;
		}
		// Names are lowercased for the readme and extension checks, while the name lists compare
		// ignoring case.
		String name = file.getName();
		name = name.toLowerCase();
		
		// Is excluded folder?
		// ---------------------------------------------------------------------
		if (excludedNames != null && excludedNames.length > 0) {
			// Names starting with readme_v and ending in .txt are hidden, but this check runs only
			// when an excluded list is present.
			if (name.startsWith("readme_v") && name.endsWith(".txt")) {
				return FileDisplayType.NoNeed;
			}
			for (int i = 0; i < excludedNames.length; i++) {
				if (file.getName().equalsIgnoreCase(excludedNames[i])) {
					return FileDisplayType.NoNeed;
				}
			}
		}
		
		// Included names are checked before the directory test, so a matching plain file also gets
		// NoDisplayButInclude.
		if (includedNames != null && includedNames.length > 0) {
			for (int i = 0; i < includedNames.length; i++) {
				if (file.getName().equalsIgnoreCase(includedNames[i])) {
					return FileDisplayType.NoDisplayButInclude;
				}
			}
		}
		
		// Is Folder?
		// ---------------------------------------------------------------------
		if (file.isDirectory()) {
			// Every directory not matched above is shown.
			return FileDisplayType.NeedDisplay;
		}

		// is legel book file?
		// ---------------------------------------------------------------------
		if (extensions == null || extensions.length <= 0) {
			return FileDisplayType.NoNeed;
		}
		boolean isBookFileName = false;
		int len = extensions.length;
		for (int i = 0; i < len; i++) {
			String filetype = extensions[i];
			// Suffix match on the lowercased name, so Book.TXT matches an entry .txt, while an
			// entry containing capitals matches no file.
			if (name.endsWith(filetype)) {
				isBookFileName = true;
				break;
			}
		}
		if (isBookFileName) {
			return FileDisplayType.NeedDisplay;
		}
				
		return FileDisplayType.NoNeed;
	}		
}
