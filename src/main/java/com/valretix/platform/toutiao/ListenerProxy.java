/*
 * Lets a listener declared in this package stand in for an SDK listener interface known only at
 * run time. newProxy builds a java.lang.reflect.Proxy for the given interfaces. Each call on that
 * proxy is looked up by name on the target's public methods and invoked with the same arguments.
 * For the three ad-load callbacks, the lookup uses a single Object parameter instead of the SDK's
 * ad type.
 */
package com.valretix.platform.toutiao;

import com.valretix.platform.base.PlatformClassSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Use proxy to implement target listener.
 */
class ListenerProxy implements InvocationHandler {

    private Object target;

    static Object newProxy(Class<?>[] ifaces, InvocationHandler invocationHandler) {
        // The interfaces must be visible from PlatformClassSource's class loader, or
        // Proxy.newProxyInstance throws IllegalArgumentException.
        return Proxy.newProxyInstance(PlatformClassSource.class.getClassLoader(), ifaces, invocationHandler);
    }

    ListenerProxy(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        Object result;
        switch (method.getName()) {
            case "onInteractionAdLoad":
            case "onSplashAdLoad":
            case "onRewardVideoAdLoad":
                result = getMethod(method.getName(), Object.class).invoke(target, args);  // single param
                break;
            case "":
                result = getMethod(method.getName(), List.class).invoke(target, args);
                break;
            default:
                // Other methods reuse the SDK's parameter types exactly. A target without such a
                // method throws NoSuchMethodException out of the proxied call.
                result = getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
                break;
        }
        return result;
    }

    /** The target's public method; made accessible because the target may be an anonymous class. */
    private Method getMethod(String name, Class<?>... types) throws NoSuchMethodException {
        Method m = target.getClass().getMethod(name, types);
        m.setAccessible(true);
        return m;
    }
}
