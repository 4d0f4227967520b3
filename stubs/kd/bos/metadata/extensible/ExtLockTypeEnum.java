// Stand-in of the form platform: how an extension may change an inherited property.
package kd.bos.metadata.extensible;

public enum ExtLockTypeEnum {
	unlock, lock, speciallock
}
