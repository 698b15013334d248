// Stand-in for the library's holder of reflectively found methods.
package compat;

import java.lang.reflect.Method;

public class ReflectiveCalls {
    public static Method threeArgMethod;
    public static Method twoArgMethod;
}
