package com.lanverix.util.imageio.chart;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Draws a time line chart of counts per minute into a PNG file.
 */
public class LineChart {
	private File file;
	private String noDataMessage;
	private String title;
	private int width;
	private int height;

	public LineChart(File file, String noDataMessage, String title, int width, int height) {
		this.file = file;
		this.noDataMessage = noDataMessage;
		this.title = title;
		this.width = width;
		this.height = height;
	}

	/**
	 * draw the chart in time order; null shows the no-data message
	 * @param counts - epoch milliseconds as text to count
	 */
	public void generateChart(Hashtable<String, Integer> counts) {
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		if (counts != null) {
			TimeSeries series = new TimeSeries("Events");
			for (String millis : counts.keySet()) {
				series.addOrUpdate(new Minute(new Date(Long.parseLong(millis))), counts.get(millis));
			}
			dataset.addSeries(series);
		}
		JFreeChart chart = ChartFactory.createTimeSeriesChart(title, "Time", "Events", dataset, false, false, false);
		chart.getXYPlot().setNoDataMessage(noDataMessage);
		((NumberAxis) chart.getXYPlot().getRangeAxis()).setAutoRangeIncludesZero(true);
		((XYLineAndShapeRenderer) chart.getXYPlot().getRenderer()).setDefaultShapesVisible(true);
		PieChart.save(chart, file, width, height);
	}
}
