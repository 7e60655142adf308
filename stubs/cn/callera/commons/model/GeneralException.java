// Stand-in for the maker's framework class cn.callera.commons.model.GeneralException, which no registry serves.
package cn.callera.commons.model;

import java.util.Arrays;

/**
 * An error that the client is told of by its code, with the arguments of its message.
 */
public class GeneralException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int code;
	private final Object[] args;

	public GeneralException(int code) {
		this(code, new Object[0]);
	}

	public GeneralException(int code, Object... args) {
		super("error code " + code + (args.length > 0 ? " " + Arrays.toString(args) : ""));
		this.code = code;
		this.args = args;
	}

	public int getCode() {
		return code;
	}

	public Object[] getArgs() {
		return args;
	}
}
