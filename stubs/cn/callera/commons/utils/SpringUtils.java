// Stand-in for the maker's framework class cn.callera.commons.utils.SpringUtils, which no registry serves.
package cn.callera.commons.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives code that is not a bean the beans of the running context; declare it as a bean.
 */
public class SpringUtils implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBeanOfType(Class<T> type) {
		return context.getBean(type);
	}
}
