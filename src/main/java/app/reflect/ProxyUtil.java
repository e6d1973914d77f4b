/*
 * Reflection helpers. newProxy builds a dynamic proxy for one interface. forwardingHandler gives a
 * handler that, on each call, finds the same method again by class name and parameter types in the
 * delegate's class loader and invokes it on the delegate. A null handler or delegate yields null
 * instead of a proxy or handler. containsDebugTag also accepts a tag ending in ":dev", but only on
 * eng or userdebug builds.
 */
package app.reflect;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public abstract class ProxyUtil {
  public static <T> T newProxy(Class<T> iface, InvocationHandler handler) {
    if (handler == null) {
      return null;
    }
    return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(),
        new Class<?>[] { iface }, handler));
  }

  public static boolean containsDebugTag(Collection<String> tags, String tag) {
    // Example: tag "x" matches "x" on any build, and matches "x:dev" only on eng or userdebug
    // builds.
    return tags.contains(tag) || (isDebugBuild() && tags.contains(tag + ":dev"));
  }

  private static boolean isDebugBuild() {
    return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
  }

  public static InvocationHandler forwardingHandler(Object delegate) {
    if (delegate == null) {
      return null;
    }
    return new DelegatingHandler(delegate);
  }

  private static class DelegatingHandler implements InvocationHandler {
    private final Object target;

    public DelegatingHandler(Object target) {
      this.target = target;
    }

    @Override
    public Object invoke(Object object, Method method, Object[] args) throws Throwable {
      // The proxied method may belong to a class loaded by another loader, so it is looked up
      // again in the delegate's loader.
      ClassLoader targetLoader = target.getClass().getClassLoader();
      try {
        return resolveMethod(method, targetLoader).invoke(target, args);
      } catch (InvocationTargetException e) {
        // Unwraps the exception so the caller sees the one thrown by the delegate itself.
        throw e.getTargetException();
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException("Reflection failed for method " + method, e);
      }
    }
  }

  public static Method resolveMethod(Method originalMethod, ClassLoader loader)
      throws ClassNotFoundException, NoSuchMethodException {
    // The class and the parameter types are loaded in loader, the class initialized.
    // getDeclaredMethod finds only methods declared on that class itself, not inherited ones.
    Class<?> targetClass = Class.forName(
        originalMethod.getDeclaringClass().getName(),
        true, loader);
    Class<?>[] parameterTypes = originalMethod.getParameterTypes();
    for (int i = 0; i < parameterTypes.length; i++) {
      // Primitive classes are shared by every loader, and Class.forName cannot load a name such as
      // "int".
      if (!parameterTypes[i].isPrimitive()) {
        parameterTypes[i] = Class.forName(parameterTypes[i].getName(), false, loader);
      }
    }
    return targetClass.getDeclaredMethod(originalMethod.getName(), parameterTypes);
  }
}
