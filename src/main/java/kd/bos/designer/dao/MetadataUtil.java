package kd.bos.designer.dao;

public class MetadataUtil {

	/** The SVN root URL of the subsystem, from the setting bos.svn.root.&lt;subsystem&gt;. */
	public static String getSVNRoot(String subsystem) {
		return System.getProperty("bos.svn.root." + subsystem);
	}
}
