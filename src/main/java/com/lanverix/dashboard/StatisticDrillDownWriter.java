/*
 * Writes the drill-down files for one finished minute and deletes old ones on disk.
 * StatisticDashboard sets previousMinute and calls open. open takes each category's buffered
 * entries for that minute from the dashboard, which removes them there, and writes one text file
 * per category into a subdirectory named after that category. close deletes all subdirectories of
 * the root, and write deletes files whose names end with a given minute. File writers are
 * registered in FileWriterUtil under the minute&&category key and removed after each file.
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
import java.util.Set;

public final class StatisticDrillDownWriter implements DashboardWriter {

    private static StatisticDrillDownWriter instance;
    /**
     * Root under which each category gets its own subdirectory.
     */
    public static final String strRootDirectoryPath = DashboardConstant.getInstance().OUTPUT_PATH_FOR_LOG + "Statistics";
    public FileWriterUtil fileWriter = new FileWriterUtil();
    /**
     * Must be set through setPreviousMinute before open, which builds its lookup keys from it.
     */
    public String previousMinute = "";

    public static StatisticDrillDownWriter getInstance() {
        if (instance == null) {
            instance = new StatisticDrillDownWriter();
            Logger.getLogger(StatisticDrillDownWriter.class).info("INIT Writer");
        }
        return instance;
    }

    public void setPreviousMinute(String strMinute) {
        this.previousMinute = strMinute;
    }

    @Override
    public void open() {
        String strRootDirectory = "";
        LinkedHashMap<String, LinkedList> infoByfileName = null;
        // Example: with previousMinute M, the vpn key is "M&&vpn". If entries exist, they go to
        // directory "vpn/" under the root, in a file named by
        // FileNameUtil.generateCurrentFilename() followed by "_M.txt". Categories with nothing
        // buffered produce no file.
        for (int i = 0; i < StatisticDashboard.WRITER_KEYS.length; i++) {
            String strKey = previousMinute + "&&" + StatisticDashboard.WRITER_KEYS[i];
            infoByfileName = StatisticDashboard.getInstance().takeBuffer(strKey);
            if (infoByfileName != null) {
                writeMinuteFile(strKey, buildDirectoryName(strKey), buildFileName(strKey), infoByfileName);
            }
        }
    }

    /**
     * The part before "&&" is the minute, so file names end in "_<minute>.txt", the suffix that
     * write later matches for deletion.
     */
    private String buildFileName(String strLog) {
        String[] strKeys = strLog.split("&&");
        return FileNameUtil.generateCurrentFilename() + "_" + strKeys[0] + ".txt";
    }

    /**
     * The part after "&&" is the category key. It becomes the directory name, with a trailing
     * separator so the file name can be appended directly.
     */
    private String buildDirectoryName(String strLog) {
        String[] strKeys = strLog.split("&&");
        return strKeys[1] + File.separator;
    }

    private void writeMinuteFile(String strKey, String strDirectoryName, String strFileName, LinkedHashMap<String, LinkedList> htLogBuffer) {
        BufferedWriter log = null;
        try {
            String strDirectoryPath = strRootDirectoryPath + File.separator + strDirectoryName;
            String strFilePath = strDirectoryPath + strFileName;

            Logger.getLogger(StatisticDrillDownWriter.class).debug("Directory Path : " + strDirectoryPath);
            Logger.getLogger(StatisticDrillDownWriter.class).debug("File Path : " + strFilePath);

            // The writer is looked up under the same key it was registered with.
            fileWriter.prepareFile(strDirectoryPath, strFilePath);
            fileWriter.addFileWriter(strKey, strFilePath);
            log = fileWriter.getFileWriter(strKey);

            // The total number of buffered sizes is computed only for the debug log.
            Iterator i = htLogBuffer.keySet().iterator();
            int count = 0;
            while (i.hasNext()) {
                count += htLogBuffer.get(i.next()).size();
            }
            Logger.getLogger(StatisticDrillDownWriter.class).debug("File size to write : " + count);

            Set<String> bufferKeys = htLogBuffer.keySet();
            LinkedList content;

            // Each file name gets a "##name" line followed by a line of its sizes; for example,
            // sizes 120 and 85 are written as "--120-85-".
            for (String singleKey : bufferKeys) {
                log.write("##" + singleKey + FileNameUtil.LINE_SEPARATOR);
                content = htLogBuffer.get(singleKey);

                for (int x = 0; x < content.size(); x++) {
                    if (x == 0) {
                        log.write("--");
                    }
                    log.write(content.get(x) + "-");
                }// the log sizes for each file name, separated by '-'
                log.write(FileNameUtil.LINE_SEPARATOR);

            }

            log.flush();
        } catch (IOException ex) {
            Logger.getLogger(StatisticDrillDownWriter.class).error("Exception while writing logs to file failed.", ex);
        } finally {
            // Runs on success and on IOException, so the writer registration for this key never
            // outlives one file.
            fileWriter.removeFileWriter(strKey);
        }
    }

    @Override
    public void close() {
        // Only subdirectories are removed; the root and any plain files directly inside it stay.
        File fRootDirectory = new File(strRootDirectoryPath);

        if (fRootDirectory.exists() && fRootDirectory.isDirectory()) {
            // remove all subdirectories inside the rootDirectory, but never the rootDirectory
            final File[] fDirectories = fRootDirectory.listFiles();

            for (int i = 0; i < fDirectories.length; i++) {
                if (fDirectories[i].exists() && fDirectories[i].isDirectory()) {
                    // remove all files then remove the directory
                    FileUtil.removeDirectory(fDirectories[i]);
                }
            }
        }
    }

    @Override
    public void write(String strTimeStampKey) {
        File fRootDirectory = new File(strRootDirectoryPath);
        if (fRootDirectory.exists() && fRootDirectory.isDirectory()) {
            // look into each subdirectory of the rootDirectory
            final File[] fDirectories = fRootDirectory.listFiles();

            for (int i = 0; i < fDirectories.length; i++) {
                if (fDirectories[i].exists() && fDirectories[i].isDirectory()) {
                    // remove only files ending with time stamp key
                    File[] fFiles = fDirectories[i].listFiles();

                    for (int j = 0; j < fFiles.length; j++) {
                        // The break stops after the first match, so at most one file per category
                        // directory is deleted per call.
                        if (fFiles[j].exists() && fFiles[j].isFile() && fFiles[j].getName().endsWith("_" + strTimeStampKey + ".txt")) {
                            Logger.getLogger(StatisticDrillDownWriter.class).debug("Removing file " + fFiles[j].getAbsolutePath());
                            FileUtil.removeFile(fFiles[j]);
                            break;
                        }
                    }
                }
            }
        }
    }
}
