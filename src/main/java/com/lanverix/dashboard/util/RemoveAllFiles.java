/*
 * Deletes files under a directory tree, either on its own thread through run, which logs the time
 * taken, or by calling removeFiles directly.
 */
package com.lanverix.dashboard.util;

import com.lanverix.logging.core.Logger;

import java.io.File;

/**
 * This class creates a thread to remove all files inside a directory.
 *
 */
public class RemoveAllFiles extends Thread {

	private File target = null;
	
	public RemoveAllFiles(File target) {
		this.target = target;
	}
	
	@Override
	public void run() {
		long start = System.currentTimeMillis();
		
		removeFiles(target);
		
		long end = System.currentTimeMillis();
		Logger.getLogger(RemoveAllFiles.class).debug("Files has been removed inside : " + target.getAbsolutePath() + " (" + (end-start) + "ms)");
	}	
	
	/**
	 * Directories are walked but never deleted themselves, while a plain file passed in is
	 * deleted.
	 */
	public final static boolean removeFiles(File dir2del) {
		boolean result = true;

		if (dir2del.isDirectory()) {
			File[] fileArray = dir2del.listFiles();
			// listFiles returns null when the directory cannot be read, which is reported as
			// false.
			if (fileArray == null) {
				return false;
			}
			int arrayLen = fileArray.length;

			for (int i = 0; i < arrayLen; i++) {
				if (fileArray[i].isDirectory()) {
					// The result is overwritten for each entry, so the return value follows the
					// last entry handled: a failed delete followed by a successful one gives true.
					result = removeFiles(fileArray[i]);
				} else {
					// Delete file (and pick up result)
					if (!(fileArray[i].delete())) {
						result = false;
						Logger.getLogger(RemoveAllFiles.class).debug("Failed to removed : " + fileArray[i].getAbsolutePath());
					} else {
						result = true;
					}
				}
			}
		} else	{
			result = dir2del.delete();
		}
	
		return result;
	}	
}
