// Stand-in for outside code: the host application's keyboard-shortcut registry
// (fr.cea.impact.core), written from the HAL's calls. It keeps the registered shortcuts and
// their actions, and runs those of a pressed key; it needs no screen, so it works headless.
package fr.cea.impact.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class KeyboardShortcuts {

    /** One registration: a key code (java.awt.event.KeyEvent.VK_*) with its modifiers. */
    private static final class Shortcut {
        final String description;
        final boolean ctrl;
        final boolean shift;
        final boolean alt;
        final int keyCode;
        final Runnable action;
        final boolean flag;

        Shortcut(final String description, final boolean ctrl, final boolean shift, final boolean alt,
                final int keyCode, final Runnable action, final boolean flag) {
            this.description = description;
            this.ctrl = ctrl;
            this.shift = shift;
            this.alt = alt;
            this.keyCode = keyCode;
            this.action = action;
            this.flag = flag;
        }
    }

    private static final Map<String, Shortcut> shortcuts = new ConcurrentHashMap<>();
    private static final AtomicLong nextId = new AtomicLong();

    public static String addKeyboardShorcut(final String description, final boolean ctrl, final boolean shift,
            final boolean alt, final int keyCode, final Runnable action) {
        return addKeyboardShorcut(description, ctrl, shift, alt, keyCode, action, false);
    }

    /** Registers the shortcut and returns the id that removeKeyboardShorcut takes. */
    public static String addKeyboardShorcut(final String description, final boolean ctrl, final boolean shift,
            final boolean alt, final int keyCode, final Runnable action, final boolean flag) {
        final String id = "ks" + nextId.incrementAndGet();
        shortcuts.put(id, new Shortcut(description, ctrl, shift, alt, keyCode, action, flag));
        return id;
    }

    public static void removeKeyboardShorcut(final String id) {
        shortcuts.remove(id);
    }

    /** Presses a key: runs, as the application does, every action registered for this key code and these modifiers. */
    public static void pressKey(final boolean ctrl, final boolean shift, final boolean alt, final int keyCode) {
        for (final Shortcut shortcut : shortcuts.values()) {
            if (shortcut.ctrl == ctrl && shortcut.shift == shift && shortcut.alt == alt && shortcut.keyCode == keyCode) {
                shortcut.action.run();
            }
        }
    }
}
