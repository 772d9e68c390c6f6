package com.lanverix.dashboard.util;

import com.lanverix.logging.core.Logger;

import java.io.File;

/**
 * Removes old files inside a directory. Old files are identified by the timestamp in the file name: a ".txt" file
 * whose name timestamp is less than the expiry time is removed. Empty directories are removed as well.
 *
 */
public class RemoveExpiredFile {

	/**
	 * These fields are static, so the latest constructor call sets the directory and expiry for
	 * every caller of removeFiles.
	 */
	private static File directory = null;	
	private static long expiryTime = 0;
	
	/**
	 * Runs the cleanup immediately.
	 * @param dir the directory to clean
	 * @param expiryTime files with an older name timestamp are removed
	 */
	public RemoveExpiredFile(File dir, long expiryTime) {
		RemoveExpiredFile.directory = dir;
		RemoveExpiredFile.expiryTime = expiryTime;
		
		// The cleanup runs synchronously inside the constructor, on the calling thread.
		runCleanup();
	}
		
	
	private void runCleanup () {

		long start = System.currentTimeMillis();
		Logger.getLogger(RemoveExpiredFile.class).debug("Removing file thread for " + RemoveExpiredFile.directory);

		removeFiles(RemoveExpiredFile.directory);

		long end = System.currentTimeMillis();
		Logger.getLogger(RemoveExpiredFile.class).debug("Files has been removed inside : " + RemoveExpiredFile.directory.getAbsolutePath() + " (" + (end-start) + "ms)");
		
	}


	public static void removeFiles(File dir) {
		if (dir.isDirectory()) {
			File[] fileArray = dir.listFiles();

			// A directory is deleted only if it is already empty when visited, including the top
			// one. A directory emptied in this pass is left until a later run.
			if(fileArray != null && fileArray.length > 0 ){
				int arrayLen = fileArray.length;
				for (int i = 0; i < arrayLen; i++) {
					
					if (fileArray[i].isDirectory()) {	
						removeFiles(fileArray[i]);
					} else {
						String fileName	= "", path = "";
						String[] split = null;
						long timestamp = 0;
						String textstring = fileArray[i].getName();
						if(textstring.contains(".txt")){
							// split takes a regular expression, so the dot matches any character.
							// For example, "1500.txt" yields "1500", which is compared with
							// expiryTime in the same unit as the name.
							split = textstring.split(".txt");
							// A name whose part before ".txt" is not a number is passed over.
							try {
								timestamp = Long.parseLong(split[0]);
							} catch (NumberFormatException e) {
								continue;
							}
							if(timestamp < RemoveExpiredFile.expiryTime){							
								if(fileArray[i].exists()){
									try {
										long start = System.currentTimeMillis();
										// Delete file (and print the result)
										path = fileArray[i].getPath();
										if (fileArray[i].delete()) {
											long end = System.currentTimeMillis();
											Logger.getLogger(RemoveExpiredFile.class).debug("Removing file " + path +"  - successfull ("+(end-start)+"ms)");
										}
										else{		       	
											long end = System.currentTimeMillis();
											Logger.getLogger(RemoveExpiredFile.class).debug("Removing file " + path +"  - failed ("+(end-start)+"ms)");
										}
									} catch(Exception e) {
										e.printStackTrace();
									}								
								}						
							}
						}

					}		
				} // end for loop

			}
			else{
				// delete the directory when it is empty
				try {
					if (dir.delete()) {
						Logger.getLogger(RemoveExpiredFile.class).debug("Removing empty directory " + dir.getAbsolutePath() +"  - successfull");
					}
					else{
						Logger.getLogger(RemoveExpiredFile.class).debug("Removing empty directory " + dir.getAbsolutePath() +"  - failed");
					}
				} catch(Exception e) {
					Logger.getLogger(RemoveExpiredFile.class).error("Execption occured while removing " + dir.getAbsolutePath(), e);
				}
			}
		}

	}		

}
