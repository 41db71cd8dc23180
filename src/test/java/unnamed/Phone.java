package unnamed;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs midlet.GameMidlet in-process with no window, as `Headless --rms memory` does, and drives
 * its keys. Each start loads the game's classes afresh in MicroEmulator's MIDlet class loader, so
 * a restart begins with fresh statics, as a new process would; tests reach the game through
 * reflection (cls, get, call).
 */
public final class Phone {
	/**
	 * These codes are passed straight to keyPressed and keyReleased.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static RecordStoreManager store;
	private static ClassLoader loader;

	/** Starts the MIDlet on an empty record store (fresh) or on the one the last start used. */
	public static void start(boolean fresh) throws Exception {
		Headless headless = new Headless();
		// The emulator is held in a private field of Headless.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common emulator = (Common) field.get(headless);
		// The same arguments as the command line: records in memory, and a 240x320 device.
		emulator.initParams(new ArrayList<String>(Arrays.asList("--logCallLocation", "false", "--rms", "memory",
				"--appclasspath", "target/classes", "--resizableDevice", "240", "320", "midlet.GameMidlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		// A fresh start keeps the emulator's new empty store; otherwise the saved store is handed
		// back, so records survive a restart.
		if (fresh || store == null) {
			store = emulator.getRecordStoreManager();
		} else {
			emulator.setRecordStoreManager(store);
		}
		emulator.initMIDlet(true);
		// The game's classes live in this loader, so cls must resolve them here and not in the
		// test's own loader.
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	/** Ends the MIDlet through its own quit path if it still runs, and closes its music players. */
	public static void stop() {
		// Each step ignores its own failure so the later steps still run and teardown never
		// throws.
		try {
			for (Object music : ((Map<?, ?>) get(cls("unnamed.Arrow"), "cache")).values()) {
				call(music, "release");
			}
		} catch (Throwable ignored) {
		}
		try {
			if (running()) {
				call(cls("midlet.GameMidlet"), "quitApp");
			}
		} catch (Throwable ignored) {
		}
		try {
			call(cls("unnamed.GameView"), "shutdown"); // stops the game loop if quitApp did not
		} catch (Throwable ignored) {
		}
		// Until the next start, cls cannot find the game's classes.
		loader = null;
	}

	/** True while GameMidlet.midlet is set (quitApp clears it after notifyDestroyed). */
	public static boolean running() throws Exception {
		return get(cls("midlet.GameMidlet"), "midlet") != null;
	}

	/** The game's canvas, or null once the MIDlet has quit (read without building a new one). */
	public static Object view() throws Exception {
		return get(cls("unnamed.GameView"), "instance");
	}

	/** Simple class name of the current screen (GameView.getScreen()), or null. */
	public static String screen() throws Exception {
		Object view = view();
		Object screen = view == null ? null : call(view, "getScreen");
		return screen == null ? null : screen.getClass().getSimpleName();
	}

	/** The open hint or confirm box (PlacementScreen), which takes the keys ahead of the screen; or null. */
	public static Object dialog() throws Exception {
		return get(cls("unnamed.PlacementScreen"), "instance");
	}

	/**
	 * Presses the key until a frame of the game loop has taken it (the loop then clears it), then
	 * releases it. The loop clears keys pressed while a frame updates, so the press waits for the
	 * rest between frames (GameView.frameTimer restarts after each frame's paint).
	 */
	public static void press(int code) throws Exception {
		Object view = view();
		Class<?> game = view.getClass();
		// When the timer restarted at or after frameStart, the last frame has ended and the loop
		// is between frames.
		waitFor("the game loop to rest between frames", 10000,
				() -> (Long) call(get(game, "frameTimer"), "getStartTime") >= (Long) get(game, "frameStart"));
		call(view, "keyPressed", code);
		// The frame that takes a key clears the pressed keys, so 0 means it was taken.
		waitFor("a frame to take key " + code, 10000, () -> (Integer) call(view.getClass(), "getPressedKeys") == 0);
		call(view, "keyReleased", code);
	}

	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is tried before the clock, and an exception it throws ends the wait at
		// once.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** A class of the running game, e.g. cls("unnamed.GameView"). */
	public static Class<?> cls(String name) throws Exception {
		// Loading with initialize true runs the class's static setup in the game's loader.
		return Class.forName(name, true, loader);
	}

	/** A field's value; target is an object, or a Class for a static field. */
	public static Object get(Object target, String name) throws Exception {
		// Static fields are read with a null receiver.
		return field(target, name).get(target instanceof Class ? null : target);
	}

	/** Sets a field; target as for get. */
	public static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		// Superclasses are searched too; the first field found with the name, starting from the
		// subclass, wins.
		for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Starts (see start), answers the music prompt (left soft: on, right soft: off) and waits for
	 * the title menu, and for the end of the frame that showed it: its enter() reloads record 1.
	 */
	public static void toTitle(boolean fresh, boolean music) throws Exception {
		start(fresh);
		waitFor("the music prompt after the splash", 40000, () -> dialog() != null);
		press(music ? SOFT_LEFT : SOFT_RIGHT);
		waitFor("the title menu", 10000, () -> dialog() == null && "TitleScreen".equals(screen())
				&& get(cls("unnamed.TitleScreen"), "logoFinished").equals(false));
		// As in LevelTest.await, this waits for the end of the frame that showed the title, whose
		// enter reloads record 1.
		long seen = System.currentTimeMillis();
		Object frame = get(cls("unnamed.GameView"), "frameTimer");
		waitFor("the frame to end", 10000, () -> (Long) call(frame, "getStartTime") > seen);
	}

	/** Names save slot `slot` and makes it active, as ArchiveScreen does; returns its cleared data (save it with saveSlot). */
	public static Object newSlot(int slot, String name) throws Exception {
		Object data = call(get(view(), "profile"), "getData");
		((String[]) get(data, "nameSlots"))[slot] = name;
		set(data, "currentIndex", slot + 2);
		// The names are saved to record 1 before reset clears the data.
		call(get(view(), "profile"), "saveRecord", 1);
		call(data, "reset");
		return data;
	}

	public static void saveSlot(int slot) throws Exception {
		call(get(view(), "profile"), "saveRecord", slot + 2);
	}

	/** Calls the method of that name and argument count; target as for get. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = type(target); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Methods are matched only by name and argument count, so among overloads with the
				// same count the first one found is called.
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					// A method handle, not Method.invoke: after 15 calls that generates an accessor
					// class, which the MIDlet class loader cannot define on JDK 17.
					MethodHandle handle = MethodHandles.lookup().unreflect(m);
					if (!Modifier.isStatic(m.getModifiers())) {
						// An instance method is bound to its target; a static one takes only the
						// arguments.
						handle = handle.bindTo(target);
					}
					try {
						return handle.invokeWithArguments(args);
					} catch (Exception | Error e) {
						throw e;
					} catch (Throwable t) {
						throw new RuntimeException(t);
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Class<?> type(Object target) {
		return target instanceof Class ? (Class<?>) target : target.getClass();
	}
}
