package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** Proxies across class loaders, as for a type that a plug-in's own loader defines. */
public class ProxyUtilTest {

    public interface Greeter { String greet(Name name); }

    public static class Name {}

    public static class Hello implements Greeter {
        @Override public String greet(Name name) { return "hei"; }
    }

    /** A loader of its own over the test classes, which does not ask the app's loader first. */
    private static ClassLoader pluginLoader() {
        URL classes = ProxyUtilTest.class.getProtectionDomain().getCodeSource().getLocation();
        // Parent null asks only the bootstrap loader first, so Greeter, Name and Hello load anew
        // as classes distinct from the app's.
        return new URLClassLoader(new URL[] {classes}, null);
    }

    @Test
    public void proxiesAndForwardsAcrossClassLoaders() throws Exception {
        ClassLoader plugin = pluginLoader();
        Class<?> pluginGreeter = plugin.loadClass(Greeter.class.getName());
        Object proxy = ProxyUtil.newProxy(pluginGreeter, (p, method, args) -> "moi");
        // Checked against the plug-in's Greeter; the app's Greeter class would not match.
        assertTrue(pluginGreeter.isInstance(proxy));

        // The app's Greeter forwards to the plug-in's Hello, whose greet takes the plug-in's Name.
        Object hello = plugin.loadClass(Hello.class.getName()).getConstructor().newInstance();
        // Greeter.class is the app's copy. The handler must reach the plug-in's greet, whose Name
        // parameter is a different class.
        Greeter forwarded = ProxyUtil.newProxy(Greeter.class, ProxyUtil.forwardingHandler(hello));
        // A null argument fits either Name class, so no argument needs converting.
        assertEquals("hei", forwarded.greet(null));
    }
}
