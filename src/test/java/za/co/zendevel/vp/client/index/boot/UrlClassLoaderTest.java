/*
 * These tests exercise UrlClassLoader over two folder URLs. Before each test, the bytecode of two
 * nested fixture classes is copied into separate folders, a manifest is written into the first
 * folder, and each folder gets its own data.txt. The tests cover loading classes and resources
 * from either folder, defining a package from the manifest, concurrent loading, absent classes, an
 * interrupted caller, and per-name loading locks.
 */
package za.co.zendevel.vp.client.index.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The class path that the launcher builds: one URL per folder.
 */
public class UrlClassLoaderTest {

    /**
     * Empty fixtures whose compiled class files are copied from the test's own class path.
     */
    static class First {
    }

    static class Second {
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File one;
    private File two;
    private UrlClassLoader loader;

    @Before
    public void layOutFolders() throws IOException {
        one = temp.newFolder("one");
        two = temp.newFolder("two");
        copyClass(First.class, one);
        copyClass(Second.class, two);
        // The main section gives the title and sealing. A per-entry section keyed by the package
        // path gives the version, and a blank line ends each section. The package test expects
        // both to apply.
        write(new File(one, "META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nImplementation-Title: Fixtures\nSealed: true\n\n"
                + "Name: za/co/zendevel/vp/client/index/boot/\nImplementation-Version: 1.2\n\n");
        write(new File(one, "data.txt"), "one");
        write(new File(two, "data.txt"), "two");
        loader = new UrlClassLoader(null, Arrays.asList(one.toURI().toURL(), two.toURI().toURL()));
    }

    private static void copyClass(Class type, File folder) throws IOException {
        // The binary name keeps "$" for nested classes, giving a path such as
        // za/co/zendevel/vp/client/index/boot/UrlClassLoaderTest$First.class.
        String path = type.getName().replace('.', '/') + ".class";
        try (InputStream in = type.getClassLoader().getResourceAsStream(path)) {
            File target = new File(folder, path);
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath());
        }
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void loadsClassesFromEitherFolder() throws Exception {
        Class first = loader.loadClass(First.class.getName());
        Class second = loader.loadClass(Second.class.getName());
        assertSame(loader, first.getClassLoader());
        assertSame(loader, second.getClassLoader());
        // A different Class object from the test's own shows that the loader defined the class
        // from the folder.
        assertNotSame(First.class, first);
    }

    @Test
    public void findsResourcesInEitherFolder() throws Exception {
        assertEquals(new File(two, "za/co/zendevel/vp/client/index/boot/UrlClassLoaderTest$Second.class").toURI().toURL(),
                loader.getResource("za/co/zendevel/vp/client/index/boot/UrlClassLoaderTest$Second.class"));
        // Both folders hold data.txt, and the results follow the URL list order: folder one, then
        // folder two.
        List found = Collections.list(loader.getResources("data.txt"));
        assertEquals(Arrays.asList(new File(one, "data.txt").toURI().toURL(), new File(two, "data.txt").toURI().toURL()), found);
    }

    @Test
    public void definesPackageFromFolderManifest() throws Exception {
        Package pkg = loader.loadClass(First.class.getName()).getPackage();
        assertEquals("1.2", pkg.getImplementationVersion());
        assertEquals("Fixtures", pkg.getImplementationTitle());
        // The first folder's URL is the seal base because that is where First was found.
        assertTrue(pkg.isSealed(one.toURI().toURL()));
    }

    /**
     * Each round uses a new loader, so the two threads define the package for the first time
     * together. The barrier releases both loads at once, and twenty rounds raise the chance of
     * overlap.
     */
    @Test
    public void loadsOnePackageOnTwoThreads() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            for (int i = 0; i < 20; i++) {
                UrlClassLoader fresh = new UrlClassLoader(null, Arrays.asList(one.toURI().toURL(), two.toURI().toURL()));
                CyclicBarrier barrier = new CyclicBarrier(2);
                Future first = threads.submit(() -> { barrier.await(); return fresh.loadClass(First.class.getName()); });
                Future second = threads.submit(() -> { barrier.await(); return fresh.loadClass(Second.class.getName()); });
                assertSame(fresh, ((Class) first.get()).getClassLoader());
                assertSame(fresh, ((Class) second.get()).getClassLoader());
            }
        } finally {
            threads.shutdown();
        }
    }

    @Test(expected = ClassNotFoundException.class)
    public void absentClassIsNotFound() throws Exception {
        loader.loadClass("za.co.zendevel.vp.client.index.boot.Absent");
    }

    /**
     * With the interrupt flag set beforehand, loading must still succeed. Thread.interrupted()
     * checks that the flag survived and also clears it so later tests do not see it.
     */
    @Test
    public void interruptedThreadStillLoadsAndKeepsItsFlag() throws Exception {
        Thread.currentThread().interrupt();
        Class first;
        try {
            first = loader.loadClass(First.class.getName());
        } finally {
            assertTrue(Thread.interrupted());
        }
        assertSame(loader, first.getClassLoader());
    }

    @Test
    public void oneLockPerClassName() {
        // The same name returns the identical lock object, and a different name returns a
        // different one.
        Object lock = loader.getClassLoadingLock("a.B");
        assertSame(lock, loader.getClassLoadingLock("a.B"));
        assertNotSame(lock, loader.getClassLoadingLock("a.C"));
    }

}
