package com.lanverix.util.fileio;

import java.io.File;

/**
 * A CSV table: its file, header and the row shown when there is no data.
 */
public class CSV {
	private File file;
	private String[] header;
	private String[] defaultRow;

	public CSV(File file, String[] header, String[] defaultRow) {
		this.file = file;
		this.header = header;
		this.defaultRow = defaultRow;
	}
}
