// Stand-in of the form platform: whom a form reports to when it closes: a plug-in and its
// action id, or a control of the parent view.
package kd.bos.form;

public class CloseCallBack {
	private final Object plugin;
	private final String actionId;
	private String controlKey;

	public CloseCallBack(Object plugin, String actionId) {
		this.plugin = plugin;
		this.actionId = actionId;
	}

	/** A callback to the parent's control with this key. */
	public CloseCallBack(String controlKey) {
		this(null, null);
		this.controlKey = controlKey;
	}

	public Object getPlugin() {
		return plugin;
	}

	public String getActionId() {
		return actionId;
	}

	public String getControlKey() {
		return controlKey;
	}
}
