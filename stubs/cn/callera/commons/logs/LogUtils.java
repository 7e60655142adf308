// Stand-in for the maker's framework class cn.callera.commons.logs.LogUtils, which no registry serves.
package cn.callera.commons.logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Appends log lines to named files in the folder that the system property "callera.log.dir" names
 * (default logs/).
 */
public class LogUtils {
	private static final AtomicLong SEQUENCE = new AtomicLong();
	private static final ThreadLocal<String> IDENTITY = new ThreadLocal<String>() {
		@Override
		protected String initialValue() {
			return Thread.currentThread().getName() + "-" + SEQUENCE.incrementAndGet();
		}
	};

	/**
	 * Appends one line: format() of a GeneralLog, else toString().
	 */
	public static synchronized void log(String logName, Object message) {
		CharSequence line = message instanceof GeneralLog ? ((GeneralLog) message).format() : String.valueOf(message);
		File dir = new File(System.getProperty("callera.log.dir", "logs"));
		dir.mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, logName), true), StandardCharsets.UTF_8)) {
			writer.append(line).append('\n');
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + logName, e);
		}
	}

	/**
	 * @return the id of the current thread's request, the same for all lines it logs
	 */
	public static String getLogTransactionalIdentity() {
		return IDENTITY.get();
	}
}
