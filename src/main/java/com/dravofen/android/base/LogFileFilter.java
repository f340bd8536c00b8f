/*
 * Accepts a directory entry only when its name ends with ".log", case-sensitively, so ".LOG" is
 * rejected; the constructor argument is ignored.
 */
package com.dravofen.android.base;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 只选出日志目录里的 .log 文件。
 */
public class LogFileFilter implements FilenameFilter {

	public LogFileFilter(Object owner) {
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".log");
	}
}
