// Stand-in for the maker's framework class cn.callera.commons.data.DataProperties, which no registry serves.
package cn.callera.commons.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The data of one field of a {@link DataFile} class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataProperties {
	String value();
}
