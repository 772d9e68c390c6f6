/*
 * Maintains the dashboard_summary table, which holds values keyed by class name and stat.
 * updateSummary replaces one class's rows in a single transaction: it deletes them through
 * resetSummaryForSpecificClass on the same connection, then batches an upsert per stat. emptyTable
 * clears the rows of every class. Connections are opened and closed through BaseDAO.
 */
package com.lanverix.dashboard.dao;

import com.lanverix.logging.core.Logger;
import com.lanverix.repository.common.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;

public final class DashboardDAO extends BaseDAO {
	/**
	 * The second and fourth placeholders both carry the value, so a duplicate key overwrites the
	 * stored value with the new one.
	 */
	private static final String upsertSummarySql = " INSERT INTO dashboard_summary VALUES (?,?,?,CURRENT_TIMESTAMP()) "
			+ " ON DUPLICATE KEY UPDATE value=? ";
	private static final String deleteAllSql = "  DELETE FROM dashboard_summary ";
	private static final String deleteClassSql = " DELETE FROM dashboard_summary WHERE classname=? ";

	public boolean updateSummary(Hashtable<String, ?> dashSummaryList, String className) {
		PreparedStatement statement = null;

		Object obj;
		String value;
		Integer total;
		boolean isSuccess = false;

		try {
			openConnection();
			// Autocommit is off so the delete and the upserts succeed or roll back together.
			connection.setAutoCommit(false);
			// This reports its own SQL errors and returns 0 instead of throwing, so a failed
			// delete does not stop the upserts.
			resetSummaryForSpecificClass(className, connection);

			if (dashSummaryList != null && dashSummaryList.size() > 0) {
				statement = connection.prepareStatement(upsertSummarySql);

				for (String stat : dashSummaryList.keySet()) {
					obj = dashSummaryList.get(stat);
					value = "";
					total = 0;

					// Arrays are joined with commas and summed, so {2,0,3} stores "2,0,3" with
					// total 5.
					if (obj instanceof Integer[]) {
						Integer[] array = (Integer[]) obj;

						for (int i = 0; i < array.length; i++) {
							total += array[i];

							if (i == array.length - 1)
								value = value + array[i];
							else
								value = value + array[i] + ",";
						}
					} else if (obj instanceof Integer) {
						total += (Integer) obj;
						value = Integer.toString((Integer) obj);
					} else {
						// Any value that is neither Integer nor Integer[] is cast to String, and
						// its total stays 0.
						value = (String) obj;
					}


					// Only entries whose numbers add up to more than zero are written, so a string
					// value or an all-zero array adds no row.
					if (total > 0) {
						statement.setString(1, className);
						statement.setString(2, stat);
						statement.setString(3, value);
						statement.setString(4, value);
						statement.addBatch();
					} 
				}

				// If no entry was added, the empty batch returns an empty array and the method
				// returns false.
				int[] updatedRows = statement.executeBatch();

				if (updatedRows.length > 0)
					isSuccess = true;
			}
			// Switching autocommit back on commits the delete and the batch, even when the list
			// was null or empty.
			connection.setAutoCommit(true);
		} catch (SQLException sqle) {
			Logger.getLogger(DashboardDAO.class).error("Error in updateSummary() ", sqle);
			try {
				// the delete is undone with the failed batch
				if (connection != null) {
					connection.rollback();
				}
			} catch (SQLException e) {
				Logger.getLogger(DashboardDAO.class).error("Error in rollback() ", e);
			}
		} finally {
			closeStatement(statement);
			closeConnection();
		}

		return isSuccess;
	}

	/**
	 * This runs on the caller's connection and leaves it open, so it joins the caller's
	 * transaction.
	 */
	public int resetSummaryForSpecificClass(String className, Connection con) {
		PreparedStatement statement = null;

		int updatedRows = 0;

		try {
			statement = con.prepareStatement(deleteClassSql);
			statement.setString(1, className);

			updatedRows = statement.executeUpdate();
		} catch (SQLException sqle) {
			Logger.getLogger(DashboardDAO.class).error("Error in resetSummaryForSpecificClass() ", sqle);
		} finally {
			closeStatement(statement);
		}

		return updatedRows;
	}

	public int emptyTable() {
		PreparedStatement statement = null;

		int updatedRows = 0;

		try {
			openConnection();
			statement = connection.prepareStatement(deleteAllSql);

			updatedRows = statement.executeUpdate();
		} catch (SQLException sqle) {
			Logger.getLogger(DashboardDAO.class).error("Error in emptyTable() ", sqle);
		} finally {
			closeStatement(statement);
			closeConnection();
		}

		return updatedRows;
	}

}
