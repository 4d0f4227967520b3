// Stand-in of the form platform: marks a getter as a collection property and names its element type.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CollectionPropertyAttribute {

	Class<?> collectionItemPropertyType();
}
