// Stand-in for the maker's framework class cn.callera.commons.data.DataFile, which no registry serves.
package cn.callera.commons.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the data file that a class of static fields belongs to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataFile {
	String value();
}
