package camera;

import java.lang.reflect.Method;

/** A method found by reflection and the object it is called on. */
public final class ReflectionHelper {
	public static Object target;
	public static Method method;

	public static void dispatchChange(Method method, Object target, Object[] params) {
		try {
			method.invoke(target, params);
		} catch (ReflectiveOperationException e) {
		}
	}
}
