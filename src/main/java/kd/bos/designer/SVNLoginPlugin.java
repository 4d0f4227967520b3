/*
 * Collects an SVN username and password for the subsystem named in the "subsystem" custom
 * parameter and tests them against that subsystem's SVN root. On success it stores them in three
 * places: the SMG config for the user's open id, the current session, and a distributed cache
 * region. The OK button and a grid row double-click both run the same save path, and cancel just
 * closes the view. After a successful save the form returns true to its parent before closing.
 */
package kd.bos.designer;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.dao.MetadataUtil;
import kd.bos.designer.dao.OperationInfo;
import kd.bos.designer.dao.SVNKitUtil;
import kd.bos.encrypt.Encrypters;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.subsystem.query.SMGConfigWriter;

public class SVNLoginPlugin extends AbstractFormPlugin implements RowClickEventListener {

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	/**
	 * Region name of the distributed cache that holds the credentials, keyed by the open id plus
	 * "_username" or "_password".
	 */
	private static final String CACHE_REGIONINFO = "SVN_LOGININFO";

	public void initialize() {
		this.addClickListeners(new String[]{"btnok", "btncancel"});
	}

	public void click(EventObject evt) {
		Button btn = (Button) evt.getSource();
		// Keys are lower-cased with an English locale, so "BtnOK" still matches; any other button
		// key does nothing.
		switch (btn.getKey().toLowerCase(Locale.ENGLISH)) {
		case "btnok":
			newAccountFile();
			break;
		case "btncancel":
			cancel();
			break;
		}
	}

	private void cancel() {
		getView().close();
	}

	private void newAccountFile() {
		// 校验账户密码
		String username = (String) getModel().getValue(USERNAME);
		String password = (String) getModel().getValue(PASSWORD);
		if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
			// The password is encoded before the connection test, so SVNKitUtil receives the
			// encoded form and every store below keeps it rather than the typed text.
			password = Encrypters.encode(password);
			String subFNumber = (String) getView().getFormShowParameter().getCustomParam("subsystem");
			OperationInfo operationInfo = new OperationInfo();
			if (!SVNKitUtil.testSvnConnection(MetadataUtil.getSVNRoot(subFNumber), username, password,
					operationInfo)) {
				getView().showErrorNotification(operationInfo.getErrorMessageString());
			} else {
				SMGConfigWriter smgConfigWriter = new SMGConfigWriter();
				// Any existing config for this subsystem and open id is deleted first, then the
				// new credentials are inserted.
				smgConfigWriter.deleteSMGConfig(subFNumber, RequestContext.get().getUserOpenId());
				// bossid(这里用openid)、子系统里面的元数据管理度量中心配置信息
				smgConfigWriter.insertSMGConfig(subFNumber, username, password, RequestContext.get().getUserOpenId());
				SessionManager.getCurrent().put("smgusername", username);// 设置用户名
				SessionManager.getCurrent().put("smgpassword", password);

				DistributeSessionlessCache loginInfoCache = CacheFactory.getCommonCacheFactory()
						.getDistributeSessionlessCache(CACHE_REGIONINFO, new DistributeCacheHAPolicy());
				// For an open id "u1" the cache keys are "u1_username" and "u1_password".
				loginInfoCache.put(RequestContext.get().getUserOpenId() + "_" + USERNAME, username);
				loginInfoCache.put(RequestContext.get().getUserOpenId() + "_" + PASSWORD, password);
				getView().returnDataToParent(true);
				getView().close();
			}
		} else {
			getView().showErrorNotification(
					ResManager.loadKDString("用户名或密码不能为空。", "SVNLoginPlugin_0", "bos-designer-plugin", new Object[0]));
		}
	}

	public void closedCallBack(ClosedCallBackEvent e) {
		// do nothing
	}

	public void entryRowClick(RowClickEvent evt) {
		// do nothing
	}

	public void entryRowDoubleClick(RowClickEvent evt) {
		// Runs the same validation and save path as the OK button.
		newAccountFile();
		getView().close();
	}

}
