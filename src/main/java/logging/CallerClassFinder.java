/*
 * Finds the name of the first class on the current thread's stack that lies outside this package's
 * hierarchy; LogDispatcher matches that name against its prefix lists. A frame is passed over when
 * its class name starts with this package's name. It is also passed over when the LRU cache
 * reports that the class's interfaces or superclass chain reach into the package. The cache loads
 * each class once by name and keeps up to 100 answers.
 */
package logging;

import android.util.LruCache;

public final class CallerClassFinder {
    public static String packageName;
    public static final LruCache internalClassCache;
    static {
        Package pkg = CallerClassFinder.class.getPackage();
        if (pkg == null) {
            packageName = null;
        } else {
            packageName = pkg.getName();
        }
        // Caches per class name whether the class belongs to this package's
        // hierarchy and must be skipped when looking for the caller
        internalClassCache = new LruCache(100) {
            // Checks only the directly declared interfaces; create() also applies this test to
            // each superclass.
            private boolean shouldBeSkipped(Class clazz) {
                Class[] interfaces = clazz.getInterfaces();
                if (interfaces != null && interfaces.length != 0) {
                    for (Class interfaceCls : interfaces) {
                        String interfaceName = interfaceCls.getName();
                        if (packageName != null && interfaceName.startsWith(packageName)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public final Object create(Object key) {
                String className = (String) key;
                Boolean value;
                try {
                    Class clazz = Class.forName(className);
                    if (shouldBeSkipped(clazz)) {
                        value = true;
                    } else {
                        Class superClass = clazz.getSuperclass();
                        value = false;
                        while (superClass != null) {
                            String superClassName = superClass.getName();
                            boolean startsWithPackageName = (packageName != null && superClassName.startsWith(packageName));

                            if (startsWithPackageName || shouldBeSkipped(superClass)) {
                                value = true;
                                break;
                            }
                            superClass = superClass.getSuperclass();
                        }
                    }
                } catch (Exception e) {
                    // A class that cannot be loaded counts as not skipped, and that answer is
                    // cached like any other.
                    return false;
                }
                return value;
            }
        };
    }

    public static String getCallerOuterClassName() {
        String callerClassName = getCallerClassName();
        String[] callerClassTokens = callerClassName.split("\\.");
        if (callerClassTokens.length <= 1) {
            return callerClassName;
        }
        // Cuts off the last dot-separated token: for a.b.Foo, 7 - 1 - 3 = 3 gives a.b. A name with
        // no dot comes back whole.
        return callerClassName.substring(0, callerClassName.length() - 1 - callerClassTokens[callerClassTokens.length - 1].length());
    }

    public static String getCallerClassName() {
        boolean doesStartWithPackageName;
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Starts past the first three frames; any later frames of this package are still skipped
        // by the name test.
        for (int i = 3; i < stackTraceElements.length; i++) {
            String className = stackTraceElements[i].getClassName();
            doesStartWithPackageName = packageName != null && className.startsWith(packageName);
            if (doesStartWithPackageName) {
                continue;
            }
            if ((Boolean) internalClassCache.get(className)) {
                continue;
            }
            return className;
        }
        // Fallback when every frame belongs to the package hierarchy.
        return "Cat";
    }
}
