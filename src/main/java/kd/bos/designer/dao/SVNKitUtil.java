package kd.bos.designer.dao;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import kd.bos.encrypt.Encrypters;

public class SVNKitUtil {

	/**
	 * Connects to the repository at the URL as the user, the password given as Encrypters encoded it.
	 * On failure SVN's message is added to info and false is returned.
	 */
	public static boolean testSvnConnection(String url, String user, String encodedPassword, OperationInfo info) {
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
		if (url == null) {
			info.addErrorMessage("svn: no repository URL is set");
			return false;
		}
		String password = Encrypters.decode(encodedPassword);
		SVNRepository repository = null;
		try {
			repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url));
			repository.setAuthenticationManager(
					BasicAuthenticationManager.newInstance(user, password == null ? new char[0] : password.toCharArray()));
			repository.testConnection();
			return true;
		} catch (SVNException e) {
			info.addErrorMessage(e.getMessage());
			return false;
		} finally {
			if (repository != null) {
				repository.closeSession();
			}
		}
	}
}
