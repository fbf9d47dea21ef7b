/*
 * Static logging helpers that format a message with optional arguments and write it at debug, info
 * or warn level under the CoreConfig tag. Nothing is written while the volatile disabled flag is
 * set.
 */
package com.common.lib.log;

import android.util.Log;

import com.common.lib.core.CoreConfig;

/**
 * ALternative LOGGER
 */
public final class Logger2 {

	private static volatile boolean disabled;

	public static void debug(String message, Object... objArgs) {
		println(Log.DEBUG, null, message, objArgs);
	}

	public static void info(String message, Object... objArgs) {
		println(Log.INFO, null, message, objArgs);
	}

	public static void warn(String message, Object... objArgs) {
		println(Log.WARN, null, message, objArgs);
	}

	private static void println(int level, Throwable error, String text, Object... args) {
		if (disabled) {
			return;
		}

		// Formatting happens only when arguments are passed, so a message containing % with no
		// arguments is logged exactly as written.
		if (args.length > 0) {
			text = String.format(text, args);
		}

		if (error != null) {
			if (text == null) {
				text = error.getMessage();
			}

			text = String.format("%1$s\n%2$s", text, Log.getStackTraceString(error));
		}

		Log.println(level, CoreConfig.TAG, text);
	}
}
