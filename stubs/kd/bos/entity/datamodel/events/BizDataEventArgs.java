// Stand-in of the form platform: sent when a form's new data is created.
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
}
