/*
 * Gives DAO subclasses one JDBC connection built from the dashboard settings' DB_URL, DB_USER and
 * DB_PASSWORD. openConnection must run before the connection is used, and the close helpers log
 * failures instead of throwing.
 */
package com.lanverix.repository.common;

import com.lanverix.constant.dashboard.DashboardConstant;
import com.lanverix.logging.core.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of the DAOs: one JDBC connection from the dashboard settings.
 */
public abstract class BaseDAO {
	protected Connection connection;

	protected void openConnection() throws SQLException {
		DashboardConstant settings = DashboardConstant.getInstance();
		connection = DriverManager.getConnection(settings.DB_URL, settings.DB_USER, settings.DB_PASSWORD);
	}

	/**
	 * A null statement is skipped, so callers can close in a finally block even when the statement
	 * was never created.
	 */
	protected void closeStatement(Statement statement) {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			Logger.getLogger(BaseDAO.class).error("Failed to close statement", e);
		}
	}

	protected void closeConnection() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			Logger.getLogger(BaseDAO.class).error("Failed to close connection", e);
		}
	}
}
