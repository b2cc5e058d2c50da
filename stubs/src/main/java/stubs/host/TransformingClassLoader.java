// Part of the stand-in host: loads the game's and the mods' classes itself, each passed through
// Mixin's transformer first; the JDK, the libraries and the host's own glue stay with the parent.
package stubs.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Defines each class the parent finds as a non-JDK class file outside the listed packages itself,
 * after Mixin's transformer has rewritten it; all other names go to the parent.
 */
final class TransformingClassLoader extends ClassLoader {
    private static final List<String> PARENT_PACKAGES = List.of("org.spongepowered.", "org.objectweb.asm.",
            "com.google.", "org.slf4j.", "stubs.host.");

    private final IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null || url.getProtocol().equals("jrt") || PARENT_PACKAGES.stream().anyMatch(name::startsWith)) {
                    return super.loadClass(name, resolve);
                }
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}
