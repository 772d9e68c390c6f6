-- The table that DashboardDAO writes: one row per dashboard class and counted key.
CREATE TABLE IF NOT EXISTS dashboard_summary (
  classname VARCHAR(255) NOT NULL,
  summarykey VARCHAR(255) NOT NULL,
  value VARCHAR(255) NOT NULL,
  updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (classname, summarykey)
);
