// Stand-in of the form platform: runs SQL over JDBC on the database of the setting bos.jdbc.url
// (by default an H2 database in memory, made from the schema db/meta.sql).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.dataentity.SqlParameter;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {

	public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
		String url = System.getProperty("bos.jdbc.url", "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/meta.sql'");
		try (Connection con = DriverManager.getConnection(url); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; params != null && i < params.length; i++) {
				ps.setObject(i + 1, params[i].getValue(), params[i].getSqlType());
			}
			try (ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQL, e.getMessage());
		}
	}
}
