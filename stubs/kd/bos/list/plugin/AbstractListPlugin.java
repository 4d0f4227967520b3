// Stand-in of the form platform: the base of a list plug-in.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
}
