// Stand-in of the form platform: an item (field) of an entity metadata.
package kd.bos.metadata.entity;

import kd.bos.metadata.Element;

public class EntityItem<T> extends Element {
}
