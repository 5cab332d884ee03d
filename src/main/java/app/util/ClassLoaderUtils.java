/*
 * Wraps reflection so code can call into an optional library that may be missing at runtime. Each
 * helper finds its class by name through Class.forName and turns every failure into null, so
 * callers must check for null at each step. Only public members are reached, because getField and
 * getMethod look up public ones.
 */
package app.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 反射调用可选的第三方 SDK；类或成员不存在、目标为 null 或调用出错时都返回 null
 */
public class ClassLoaderUtils {

    public static Object loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Object getStaticField(String className, String fieldName) {
        try {
            // get(null) reads a static field; an instance field throws here and gives null.
            return Class.forName(className).getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object newInstance(String className) {
        try {
            // Needs a constructor that takes no arguments; any other shape throws and gives null.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object newProxy(String interfaceName, InvocationHandler handler) {
        try {
            Class<?> iface = Class.forName(interfaceName);
            // The proxy sends every call on the interface to handler.invoke and is defined in the
            // interface's own class loader.
            return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, handler);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeStatic(String className, String methodName) {
        try {
            return Class.forName(className).getMethod(methodName).invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invoke(Object target, String methodName) {
        return invoke(target, methodName, new Class<?>[0], new Object[0]);
    }

    // target 为 SDK 对象，未初始化时为 null
    public static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        if (target == null) {
            return null;
        }
        try {
            // getMethod matches parameter types exactly, so a primitive parameter must be given as
            // int.class, not Integer.class.
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(target, args);
        } catch (Exception e) {
            // Only this overload logs; the other helpers fail silently.
            LogUtils.logObject("invoke " + methodName + " failed: " + e);
            return null;
        }
    }
}
