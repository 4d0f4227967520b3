// Stand-in of the form platform: calls to the client side of a view.
package kd.bos.form;

import kd.bos.form.control.AbstractGrid.GridState;

public interface IClientViewProxy {

	void invokeControlMethod(String key, String method, Object... args);

	GridState getEntryState(String key);
}
