/*
 * Turns label counts into a pie chart and writes it as a PNG of the configured size, logging
 * instead of throwing when the file cannot be written. The static save step is package-private,
 * and LineChart also writes through it.
 */
package com.lanverix.util.imageio.chart;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.fileio.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Draws a pie chart of label counts into a PNG file.
 */
public class PieChart {
	private File file;
	private String noDataMessage;
	private String title;
	private int width;
	private int height;

	public PieChart(File file, String noDataMessage, String title, int width, int height) {
		this.file = file;
		this.noDataMessage = noDataMessage;
		this.title = title;
		this.width = width;
		this.height = height;
	}

	/**
	 * draw the chart; a null or empty Vector shows the no-data message
	 * @param entries - Map.Entry of label to Integer count
	 */
	public void generateChart(Vector entries) {
		DefaultPieDataset<String> dataset = new DefaultPieDataset<String>();
		if (entries != null) {
			for (Object entry : entries) {
				// Each element must be a Map.Entry with an Integer value. Keys become text, and a
				// repeated key replaces the earlier slice value instead of adding to it.
				dataset.setValue(String.valueOf(((Map.Entry) entry).getKey()), (Integer) ((Map.Entry) entry).getValue());
			}
		}
		JFreeChart chart = ChartFactory.createPieChart(title, dataset, true, false, false);
		((PiePlot) chart.getPlot()).setNoDataMessage(noDataMessage);
		save(chart, file, width, height);
	}

	static void save(JFreeChart chart, File file, int width, int height) {
		try {
			// Taking the absolute path first gives a bare file name a parent folder to create.
			FileUtil.createFolders(file.getAbsoluteFile().getParent());
			ChartUtils.saveChartAsPNG(file, chart, width, height);
		} catch (IOException e) {
			Logger.getLogger(PieChart.class).error("Failed to write chart " + file, e);
		}
	}
}
