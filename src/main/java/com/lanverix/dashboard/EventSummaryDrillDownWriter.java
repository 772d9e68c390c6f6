/*
 * Turns a minute's buffered event-summary matches into drill-down text files, and prunes those
 * files. When the dashboard's rotateMinute sees the minute change, it calls setPreviousMinute and
 * then open. open takes that minute's entries out of the dashboard buffer and writes one file per
 * severity and ip, under a directory named by the severity. rotateMinute then calls write with the
 * minute after the old one, which deletes files for that minute. close runs once when the
 * dashboard starts and removes every subdirectory of the root.
 */
package com.lanverix.dashboard;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.dashboard.util.FileWriterUtil;
import com.lanverix.logging.core.Logger;
import com.lanverix.realtimemonitor.util.FileNameUtil;
import com.lanverix.util.fileio.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/*
 * Location : com.lanverix.dashboard.EventSummaryDrillDownWriter.java
 * 
 * Description : Writes the buffered drill down entries into per-minute files.
 */

/**
 * The Class EventSummaryDrillDownWriter.
 */
public final class EventSummaryDrillDownWriter implements DashboardWriter{
	
	/** The instance. */
	private static EventSummaryDrillDownWriter instance = null;
		
	/** The str root directory path. */
	public static final String strRootDirectoryPath = DashboardConstant.getInstance().OUTPUT_PATH_FOR_LOG + "Events";

	/** The file writer. */
	public FileWriterUtil fileWriter = new FileWriterUtil();

	/** The previous minute. */
	public String previousMinute = "";
	
	/**
	 * Gets the single instance of EventSummaryDrillDownWriter.
	 * 
	 * @return single instance of EventSummaryDrillDownWriter
	 */
	public static EventSummaryDrillDownWriter getInstance() {
		if (instance == null) {
			instance = new EventSummaryDrillDownWriter();
			Logger.getLogger(EventSummaryDrillDownWriter.class).info("INIT Writer");
		}
		return instance;
	}

	/**
	 * Sets the previous minute.
	 * 
	 * @param strKey the new previous minute
	 */
	public void setPreviousMinute(String strKey) {
		this.previousMinute = strKey;
	}
	
	/**
	 * Writes the buffered entries of the previous minute.
	 */
	@Override
	public void open() {
		// removeBufferedMinute takes the minute out of the dashboard buffer as it returns it, so a
		// minute's entries are written at most once. Null means nothing was buffered for that
		// minute, and no file is made.
		LinkedHashMap<String, LinkedHashMap> lhmSeverityIpMatch = EventSummaryDashboard.getInstance().removeBufferedMinute(this.previousMinute);		
		if(lhmSeverityIpMatch != null) {
			for(String strSeverityIp : lhmSeverityIpMatch.keySet()) {
				String strKey = (this.previousMinute) + "&&" + extractFirstField(strSeverityIp) + "&&" + extractSecondField(strSeverityIp);
				String strDirName = buildDirectoryName(strKey);
				String strIp = extractThirdField(strKey);
				String strFileName = buildFileName(strKey);
								
				// The value passed on maps each source file name to the list of log sizes buffered
				// for it.
				writeMinuteFile(strKey, strDirName, strIp, strFileName, lhmSeverityIpMatch.get(strSeverityIp));							
			}
		}
	}
	
	private String extractFirstField(String strKey) {
		return strKey.split("&&")[0];
	}
	
	private String extractSecondField(String strKey) {
		return strKey.split("&&")[1];
	}
	
	private String buildFileName(String strKey) {
		String strFileName = "";
		String strStatKey[] = strKey.split("&&");
			strFileName = FileNameUtil.generateCurrentFilename() + "_"
						+ strStatKey[0] + ".txt";
		return strFileName;
	}
	
	private String buildDirectoryName(String strKey) {
		String strDirName = "";
		String strStatKey[] = strKey.split("&&");
		strDirName = strStatKey[1]
				+ File.separator;
		return strDirName;
	}
	
	private String extractThirdField(String strKey) {
		return strKey.split("&&")[2];
	}
	
	/**
	 * Write minute file.
	 * 
	 * @param strKey the str key
	 * @param strDirName the str dir name
	 * @param strIp the str ip
	 * @param strFileName the str file name
	 * @param lhmIpFileMatch the lhm ip file match
	 */
	private void writeMinuteFile(String strKey, String strDirName,
			String strIp, String strFileName, LinkedHashMap<String, LinkedList> lhmIpFileMatch) {
		BufferedWriter brWriter = null;
		try{
			String strDirPath = strRootDirectoryPath
					+ File.separator
					+ strDirName;
			String strFilePath = strDirPath 
					+ strFileName;
						
			Logger.getLogger(EventSummaryDrillDownWriter.class).debug("Directory Path : "
					+ strDirPath);
			Logger.getLogger(EventSummaryDrillDownWriter.class).debug(
					"File Path : " + strFilePath);
			
			fileWriter.prepareFile(strDirPath, strFilePath);
			// The writer is registered under the key and removed in the finally block, so it is
			// dropped whether or not writing succeeds.
			fileWriter.addFileWriter(strKey, strFilePath);
			
			brWriter = fileWriter.getFileWriter(strKey);
			
			int iFileSize = 0;
			// Totals the buffered sizes across all source files; the total is used only for the
			// debug line.
			for(Iterator i = lhmIpFileMatch.keySet().iterator(); i.hasNext();){
				iFileSize += lhmIpFileMatch.get(i.next()).size();
			}
			Logger.getLogger(EventSummaryDrillDownWriter.class)
			.debug("File size to write : " + iFileSize);
			
			// Each source file gets three lines: @@ip@@, then ##file name, then its sizes, each
			// followed by a dash and the whole run led by two dashes. Sizes 120 and 85 give
			// --120-85-, and an empty list writes only the line break.
			for(String strIpFile : lhmIpFileMatch.keySet()){										
				brWriter.write("@@" + strIp	+ "@@" + FileNameUtil.LINE_SEPARATOR);
				brWriter.write("##" + strIpFile + FileNameUtil.LINE_SEPARATOR);				
				LinkedList<Integer> lsMatchValues = lhmIpFileMatch.get(strIpFile); 
				for(int index = 0; index < lsMatchValues.size(); index++){
					if (index == 0) {
						brWriter.write("--");
					}
					brWriter.write(lsMatchValues.get(index) + "-");
				}								
				brWriter.write(FileNameUtil.LINE_SEPARATOR);
			}
			
			brWriter.flush();
		} catch (IOException e) {
			Logger.getLogger(EventSummaryDrillDownWriter.class).error(
					"Exception while writing logs to file failed.", e);
		} finally {			
			fileWriter.removeFileWriter(strKey);
		}
	}
	
	/**
	 * Removes all drill down directories under the root directory.
	 */
	@Override
	public void close() {
		File fileRootDirectory = new File(strRootDirectoryPath);
		if (fileRootDirectory.exists() && fileRootDirectory.isDirectory()) {
			File[] fileDirectories = fileRootDirectory.listFiles();
			// Only directories are removed; plain files lying directly in the root stay.
			for (int index = 0; index < fileDirectories.length; index++) {
				if(fileDirectories[index].exists() && fileDirectories[index].isDirectory()) {
					FileUtil.removeDirectory(fileDirectories[index]);
				}
			}
		}
	}

	@Override
	public void write(String minuteKey) {
		File fileRootDirectory = new File(strRootDirectoryPath);
		if (fileRootDirectory.exists() && fileRootDirectory.isDirectory()) {
			File[] fileDirectories = fileRootDirectory.listFiles();
			for (int index = 0; index < fileDirectories.length; index++) {
				if(fileDirectories[index].exists() && fileDirectories[index].isDirectory()) {
					File[] files = fileDirectories[index].listFiles();
					for(int dt=0; dt<files.length; dt++) {							
						// Files are matched on the _minute.txt suffix that buildFileName appends.
						// The break stops after the first match, so at most one file per severity
						// directory is removed.
						if(files[dt].exists() && files[dt].isFile() && files[dt].getName().endsWith("_" + minuteKey + ".txt")) {
							Logger.getLogger(EventSummaryDrillDownWriter.class).debug("Removing file : " + files[dt].getAbsolutePath());
							FileUtil.removeFile(files[dt]);
							break;
						}
					}
				}
			}
		}

	}
}
