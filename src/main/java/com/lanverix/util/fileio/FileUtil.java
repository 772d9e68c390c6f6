package com.lanverix.util.fileio;

import com.lanverix.logging.core.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File and folder helpers; failures are logged.
 */
public final class FileUtil {
	private FileUtil() {
	}

	/**
	 * copy a file over another
	 * @param from
	 * @param to
	 */
	public static void cloneFile(File from, File to) {
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Logger.getLogger(FileUtil.class).error("Failed to copy " + from + " to " + to, e);
		}
	}

	/**
	 * delete a folder with all it holds
	 * @param directory
	 */
	public static void removeDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				removeDirectory(file);
			}
		}
		removeFile(directory);
	}

	public static void removeFile(File file) {
		if (!file.delete()) {
			Logger.getLogger(FileUtil.class).debug("Failed to remove " + file.getAbsolutePath());
		}
	}

	/**
	 * make a folder and its parents
	 * @param path
	 */
	public static void createFolders(String path) {
		new File(path).mkdirs();
	}

	/**
	 * create the file when absent
	 * @param path
	 */
	public static void createFile(String path) {
		try {
			new File(path).createNewFile();
		} catch (IOException e) {
			Logger.getLogger(FileUtil.class).error("Failed to create " + path, e);
		}
	}
}
