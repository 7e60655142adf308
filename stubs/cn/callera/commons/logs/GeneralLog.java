// Stand-in for the maker's framework class cn.callera.commons.logs.GeneralLog, which no registry serves.
package cn.callera.commons.logs;

/**
 * A log record that formats itself as one line.
 */
public abstract class GeneralLog {
	public abstract CharSequence format();
}
