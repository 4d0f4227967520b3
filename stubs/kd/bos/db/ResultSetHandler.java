// Stand-in of the form platform: turns the rows of a query into a result.
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler<T> {
	T handle(ResultSet rs) throws SQLException;
}
