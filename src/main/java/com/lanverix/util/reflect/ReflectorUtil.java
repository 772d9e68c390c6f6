package com.lanverix.util.reflect;

/**
 * Builds objects from class names.
 */
public final class ReflectorUtil {
	private ReflectorUtil() {
	}

	/**
	 * calls the static no-argument method of the named class
	 * @param className
	 * @param methodName
	 * @return Object what the method returns
	 */
	public static Object loadInstance(String className, String methodName) throws Exception {
		return Class.forName(className).getMethod(methodName).invoke(null);
	}
}
