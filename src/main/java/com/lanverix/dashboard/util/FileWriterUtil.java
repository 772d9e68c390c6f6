/*
 * Keeps open BufferedWriters by key so callers can append to several files through one object.
 * prepareFile creates the folder and the file, addFileWriter opens a writer once per key,
 * getFileWriter looks it up, and removeFileWriter flushes it, closes it and drops the key.
 */
package com.lanverix.dashboard.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

public class FileWriterUtil {
	
	private HashMap<String, BufferedWriter> writers = new HashMap<String, BufferedWriter>();
	
	public void prepareFile(String fileFolder, String filePath) {
		FileUtil.createFolders(fileFolder);
		FileUtil.createFile(filePath);
	}
	
	public void addFileWriter(String key, String filePath) {
		try {
			// A second add with the same key keeps the first writer and ignores the new path.
			if (!writers.containsKey(key)) {
				// Append mode keeps what the file already holds.
				writers.put(key, new BufferedWriter(new FileWriter(new File(filePath), true)));
			}
		} catch(Exception e) {
			// When opening fails, no entry is stored, so getFileWriter later returns null for that
			// key.
			Logger.getLogger(FileWriterUtil.class).error("Failed to add file writer", e);
		}
	}
	
	public BufferedWriter getFileWriter(String key) {
		BufferedWriter writer = null;
		
		try {
			if (writers.containsKey(key)) {
				writer = writers.get(key);
			}
		} catch(Exception e) {
			Logger.getLogger(FileWriterUtil.class).error("Failed to retrive file writer.", e);
		}
		
		return writer;
	}
	
	public void removeFileWriter(String key) {
		if (writers.containsKey(key)) {
			BufferedWriter writer = writers.get(key);
			
			try {
				if (writer != null) {
					writer.flush();
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
					writer = null;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The key is removed even when flush or close threw, or when it was never present.
		writers.remove(key);
	}
}
