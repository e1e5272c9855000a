package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator headless, in this JVM and in its
 * own MIDlet class loader, drives it by key codes and reads its objects by reflection.
 */
public final class Phone {
    /**
     * Negative codes are what this device sends for the soft and navigation keys; digit keys send
     * their character code, so '1' is 49.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static {
        try {
            // record stores go to files under a home of this JVM's own, so they survive a restart
            System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        } catch (Exception e) {
            // A checked exception cannot leave a static initializer, so it is wrapped and every
            // test using Phone fails at once.
            throw new RuntimeException(e);
        }
    }

    /** Starts the MIDlet with the descriptor's attributes, some replaced by "Key: value" pairs. */
    public static void start(String... attributes) throws Exception {
        // The system property "jad" can point the tests at another descriptor.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("jad", "src/main/jad/Bejeweled.jad")), StandardCharsets.UTF_8);
        for (String attribute : attributes) {
            // The key keeps its colon, so "DEMO_TIME: 3" drops only lines starting "DEMO_TIME:".
            // With no colon, the key is empty and every line is dropped.
            String key = attribute.substring(0, attribute.indexOf(':') + 1);
            lines.removeIf(line -> line.startsWith(key));
            // Replacements go at the end, in the order given.
            lines.add(attribute);
        }
        File jad = File.createTempFile("phone", ".jad");
        jad.deleteOnExit();
        try (FileWriter out = new FileWriter(jad)) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        }
        // "--rms file" keeps record stores as files under user.home, where wipe() deletes them.
        String[] args = {"--rms", "file", "--device", "org/microemu/device/large/device.xml",
            "--appclasspath", "target/classes", "com.telredex.BejeweledMIDlet", "--propertiesjad", jad.getPath()};
        // startApp() may wait on the demo wrapper: start on a thread of its own
        Thread starter = new Thread(() -> Headless.main(args));
        // A daemon thread, so a MIDlet that never returns cannot keep the JVM alive.
        starter.setDaemon(true);
        starter.start();
        // An empty name means nothing is shown yet. "List" is what the tests see after the MIDlet
        // quits, so it does not count as started.
        waitFor(() -> !screen().equals("") && !screen().equals("List"), 15000, "the MIDlet to start");
    }

    /** Starts the MIDlet and waits for the main menu. */
    public static void startToMenu(String... attributes) throws Exception {
        start(attributes);
        waitForScreen("MenuScreen", 15000);
    }

    public static void key(int code) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        // Gives the MIDlet time to handle the key before the next one.
        Thread.sleep(50);
    }

    public static Object current() {
        try {
            return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        } catch (NullPointerException e) {
            return null;
        }
    }

    public static String screen() {
        Object current = current();
        return current == null ? "" : current.getClass().getSimpleName();
    }

    public static void waitForScreen(String name, long timeout) throws Exception {
        // The message is built when the wait begins, so it names the screen at the call, not at
        // the timeout.
        waitFor(() -> screen().equals(name), timeout, "screen " + name + ", not " + screen());
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * The condition is checked at least once, then every 50 ms. An exception from it ends the wait
     * at once rather than at the timeout.
     */
    public static void waitFor(Condition condition, long timeout, String what) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** A class of the game, as the MIDlet's class loader has it. */
    public static Class<?> gameClass(String name) throws Exception {
        // The MIDlet's loader, so statics are the running game's, not a second copy loaded by the
        // test's loader.
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /**
     * A Class target reads a static field. Otherwise the nearest declaring class, starting from
     * the runtime class, wins.
     */
    public static Object get(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                // Field.set unboxes and may only widen: a long field takes an Integer, but an int
                // field does not take a Long.
                field.set(target instanceof Class ? null : target, value);
                return;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** Calls the method of that name and argument count, private ones too. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                // Only name and argument count are matched. The first such method found is invoked
                // and argument types are not checked.
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(target instanceof Class ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // Rethrows the method's own exception, not the reflection wrapper.
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The game canvas, GameCanvas.getInstance(). */
    public static Object canvas() throws Exception {
        return call(gameClass("unnamed.GameCanvas"), "getInstance");
    }

    public static Object scene(int id) throws Exception {
        // getScene takes a byte, so the boxed Byte must match its parameter.
        return call(canvas(), "getScene", (byte) id);
    }

    /** Deletes the record stores: the next start is a first start. */
    public static void wipe() {
        // listFiles gives null when the folder does not exist yet, as on the first run.
        File[] stores = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            stores[i].delete();
        }
    }

    /** Ends the trial, as a completed purchase does (a test's own call). */
    public static void unlock() throws Exception {
        Object wrapper = get(gameClass("unnamed.DemoMidlet"), "wrapper");
        set(wrapper, "unlockState", 2);
        set(gameClass("unnamed.DemoMidlet"), "isRegistered", false);
    }

    /** Quits the running MIDlet, as a restart of the phone's application would. */
    public static void stop() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
        MIDletBridge.notifyDestroyed();
        Thread.sleep(500);
    }
}
