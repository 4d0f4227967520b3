// Stand-in of the form platform: the database a statement is routed to (one database here).
package kd.bos.db;

public class DBRoute {
	public static final DBRoute meta = new DBRoute();
}
