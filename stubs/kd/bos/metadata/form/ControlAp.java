// Stand-in of the form platform: the layout element of a control on a form.
package kd.bos.metadata.form;

import kd.bos.metadata.Element;

public class ControlAp<T> extends Element {
}
