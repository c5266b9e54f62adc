/*
 * Callback type for one piece of work that may throw SQLException.
 */
package by.melvono.core.helper;

import java.sql.SQLException;

public interface SqlAction {
	void doIt() throws SQLException;
}
