// Stand-in for the maker's framework class cn.callera.broadcast.RequestUtils, which no registry serves.
package cn.callera.broadcast;

/**
 * The session whose request this thread handles; the host sets it before it calls a controller.
 */
public class RequestUtils {
	private static final ThreadLocal<Integer> CURRENT_SID = new ThreadLocal<Integer>();

	public static void setCurrentSid(int sid) {
		CURRENT_SID.set(sid);
	}

	/**
	 * @return the session id of the current request, or -1 outside a request
	 */
	public static int getCurrentSid() {
		Integer sid = CURRENT_SID.get();
		return sid == null ? -1 : sid;
	}
}
