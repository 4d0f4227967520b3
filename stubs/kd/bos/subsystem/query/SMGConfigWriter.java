// Stand-in of the form platform: the SVN login of each user per subsystem, in an in-memory table.
package kd.bos.subsystem.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SMGConfigWriter {
	private static final List<Map<String, String>> ROWS = new ArrayList<>();

	public void deleteSMGConfig(String subsystem, String openId) {
		synchronized (ROWS) {
			ROWS.removeIf(row -> Objects.equals(row.get("subsystem"), subsystem) && Objects.equals(row.get("openid"), openId));
		}
	}

	public void insertSMGConfig(String subsystem, String username, String password, String openId) {
		Map<String, String> row = new HashMap<>();
		row.put("subsystem", subsystem);
		row.put("username", username);
		row.put("password", password);
		row.put("openid", openId);
		synchronized (ROWS) {
			ROWS.add(row);
		}
	}

	/** Stand-in only: a copy of the rows (keys subsystem, username, password, openid). */
	public static List<Map<String, String>> getRows() {
		synchronized (ROWS) {
			return new ArrayList<>(ROWS);
		}
	}
}
