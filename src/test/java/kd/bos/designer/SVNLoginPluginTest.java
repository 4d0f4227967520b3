/*
 * Drives the ide_svnlogin dialog for subsystem S1, pointing it at a repository root and user
 * through system properties. A good login against a local repository must replace the stored
 * config row and put the username and encoded password into the session and into the SVN_LOGININFO
 * cache under openId-prefixed keys. An unreachable repository or blank input must keep the dialog
 * open and store nothing.
 */
package kd.bos.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import kd.bos.cache.CacheFactory;
import kd.bos.encrypt.Encrypters;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.mvc.SessionManager;
import kd.bos.subsystem.query.SMGConfigWriter;

public class SVNLoginPluginTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * login sets both properties JVM-wide, so clearing them after each test keeps one test's root
	 * and user out of the next.
	 */
	@After
	public void clearSettings() {
		System.clearProperty("bos.svn.root.S1");
		System.clearProperty("bos.user.openId");
	}

	/**
	 * Sets the S1 root and current openId, opens the dialog, fills both fields and clicks OK; the
	 * caller reads errors, closed and returnData from the returned view.
	 */
	private static FormView login(String root, String openId, String username, String password) {
		System.setProperty("bos.svn.root.S1", root);
		System.setProperty("bos.user.openId", openId);
		FormShowParameter p = new FormShowParameter();
		p.setFormId("ide_svnlogin");
		p.setCustomParam("subsystem", "S1");
		FormView v = FormView.open(p);
		v.getModel().setValue("username", username);
		v.getModel().setValue("password", password);
		v.click("btnok");
		return v;
	}

	/**
	 * Keeps only the config rows for subsystem S1 and the given openId, so rows left by other
	 * users do not disturb the counts.
	 */
	private static List<Map<String, String>> rows(String openId) {
		return SMGConfigWriter.getRows().stream().filter(r -> "S1".equals(r.get("subsystem")) && openId.equals(r.get("openid")))
				.collect(Collectors.toList());
	}

	/**
	 * Reads one key from the SVN_LOGININFO sessionless cache, or null when nothing was stored.
	 */
	private static String cached(String key) {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("SVN_LOGININFO", null).get(key);
	}

	@Test
	public void logsInToTheSubsystemsRepository() throws Exception {
		// A real file repository, so the connection test inside the login succeeds.
		SVNURL root = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false);
		// A row for the same subsystem and openId already holds old credentials; the single-row
		// check below shows login overwrites it instead of adding another.
		new SMGConfigWriter().insertSMGConfig("S1", "old", "oldpw", "svnlogin-ok");
		FormView v = login(root.toString(), "svnlogin-ok", "alice", "s3cret");
		assertEquals("[]", v.errors.toString());
		List<Map<String, String>> rows = rows("svnlogin-ok");
		assertEquals(1, rows.size());
		assertEquals("alice", rows.get(0).get("username"));
		assertEquals(Encrypters.encode("s3cret"), rows.get(0).get("password"));
		assertEquals("alice", SessionManager.getCurrent().get("smgusername"));
		assertEquals(Encrypters.encode("s3cret"), SessionManager.getCurrent().get("smgpassword"));
		// Cache keys carry the openId as a prefix, for example svnlogin-ok_username, and the bare
		// key must stay empty.
		assertEquals("alice", cached("svnlogin-ok_username"));
		assertEquals(Encrypters.encode("s3cret"), cached("svnlogin-ok_password"));
		assertNull(cached("username"));
		assertEquals(Boolean.TRUE, v.returnData);
		assertTrue(v.closed);
	}

	@Test
	public void reportsAFailedOrBlankLoginAndStoresNothing() throws Exception {
		// A file URL to an empty folder with no repository in it, so the connection fails with
		// SVN's E180001 message.
		String none = SVNURL.fromFile(tmp.newFolder("none")).toString();
		FormView v = login(none, "svnlogin-bad", "bob", "pw");
		assertEquals(1, v.errors.size());
		assertTrue(v.errors.get(0), v.errors.get(0).startsWith("svn: E180001: Unable to open"));
		assertFalse(v.closed);
		assertNull(v.returnData);
		assertEquals(0, rows("svnlogin-bad").size());
		assertNotEquals("bob", SessionManager.getCurrent().get("smgusername"));
		assertNull(cached("svnlogin-bad_username"));

		// A whitespace-only password and a null username each yield the same single message, and
		// the dialog stays open.
		for (String[] blank : new String[][] { { "bob", " " }, { null, "pw" } }) {
			v = login(none, "svnlogin-bad", blank[0], blank[1]);
			assertEquals("[用户名或密码不能为空。]", v.errors.toString());
			assertFalse(v.closed);
		}
		assertEquals(0, rows("svnlogin-bad").size());

		// Cancel closes the dialog without return data.
		v.click("btncancel");
		assertTrue(v.closed);
		assertNull(v.returnData);
	}
}
