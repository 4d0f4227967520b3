// Stand-in of the form platform: the category a metadata is stored under.
package kd.bos.metadata.dao;

public enum MetaCategory {
	Entity, Form
}
