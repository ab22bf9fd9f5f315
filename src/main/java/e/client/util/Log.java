package e.client.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An abstraction of android.util.Log that is writing to a file.
 * <p/>
 * Only messages with a priority of at least the current priority are logged.
 */
public class Log {
	public static final String FILE_NAME = "log.txt";
	private static final String ARCHIVE_NAME_EXTENSION = ".old";


	public static final int DISABLED = 99;
	public static final int VERBOSE = 2;	// android.util.Log.VERBOSE
	public static final int DEBUG   = 3;	// android.util.Log.DEBUG
	public static final int INFO    = 4;	// android.util.Log.INFO
	public static final int WARN    = 5;	// android.util.Log.WARN
	public static final int ERROR   = 6;	// android.util.Log.ERROR
	public static final int ASSERT  = 7;	// android.util.Log.ASSERT

	/**
	 * the lowest priority to be logged
	 */
	private static int sCurrentPriority;

	private static File sTheLogFile;

	/**
	 * once the log file exceeds this size, it is archived and a new one is started
	 */
	private static int sFileSizeLimit;

	private static BufferedWriter sBufferedWriter;

	public static final String GetArchiveLogPath() {
		return sLogFilePath + ARCHIVE_NAME_EXTENSION;
	}

	private static String sLogFilePath;

	private static final String MSG_FORMAT = "%s  %s/%s: %s";
	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private static Object syncObj = new Object();

	/**
	 * Open a logger to the file. If file doesn't exist it will be created.
	 * Errors are written to android.util.Log.
	 * <p/>
	 * If the log file has exceeded the {@code fileSizeLimit}, it is archived
	 * and a new one is started.
	 */
	public static void open(String filePath, int priority, int fileSizeLimit) {
		synchronized (syncObj) {
			sLogFilePath = filePath;
			sCurrentPriority = priority;
			sFileSizeLimit = fileSizeLimit;

			sTheLogFile = new File(filePath);
			if (!sTheLogFile.exists()) {
				try {
					sTheLogFile.createNewFile();
				} catch (IOException e) {
					android.util.Log.e("FileLog", getStackTraceString(e));
				}
			}

			// close the writer of a previous open
			if (sBufferedWriter != null) {
				try {
					sBufferedWriter.close();
				} catch (IOException e) {
					android.util.Log.e("FileLog", getStackTraceString(e));
				}
				sBufferedWriter = null;
			}

			// check fileSize and create a new file if the old one is too big
			checkFileSize();

			try {
				sBufferedWriter = new BufferedWriter(new FileWriter(sTheLogFile, true));

			} catch (IOException e) {
				android.util.Log.e("FileLog", getStackTraceString(e));
			}
		}
	}

	/**
	 * Closes this logger. Call it only if you are no longer going to use this
	 * logger. You don't need to call it every time you previously called
	 * {@link #open}.
	 */
	public static void close() {
		synchronized (syncObj) {
			try {
				if (sBufferedWriter != null) {
					sBufferedWriter.newLine();
					sBufferedWriter.flush();
					sBufferedWriter.close();
				}
			} catch (IOException e) {
				android.util.Log.e("FileLog", getStackTraceString(e));
			}
			sBufferedWriter = null;
		}
	}

	/**
	 * Deletes log file and closes the logger.
	 */
	public static void delete() {
		close();
		if (sTheLogFile != null) {
			sTheLogFile.delete();
		}
	}

	/**
	 * Send a {@link #VERBOSE} log message and also write it into the file.
	 * Nothing is logged and -1 is returned if {@link #VERBOSE} is below the
	 * current priority or the logger is not open.
	 *
	 * @param tag Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg The message you would like to log.
	 */
	public static int v(String tag, String msg) {
		if (!isPriorityLogged(VERBOSE) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(VERBOSE, tag, msg);
		return android.util.Log.v(tag, msg);
	}

	/**
	 * Send a {@link #VERBOSE} log message and log the exception and also write it
	 * into the file. Nothing is logged and -1 is returned if {@link #VERBOSE}
	 * is below the current priority or the logger is not open.
	 *
	 * @param tag       Used to identify the source of a log message. It usually
	 *                  identifies the class or activity where the log call occurs.
	 * @param msg       The message you would like to log.
	 * @param throwable An exception to log
	 */
	public static int v(String tag, String msg, Throwable throwable) {
		if (!isPriorityLogged(VERBOSE) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(VERBOSE, tag, msg, throwable);
		return android.util.Log.v(tag, msg, throwable);
	}

	/**
	 * Send a {@link #DEBUG} log message and also write it into the file.
	 * Nothing is logged and -1 is returned if {@link #DEBUG} is below the
	 * current priority or the logger is not open.
	 *
	 * @param tag Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg The message you would like to log.
	 */
	public static int d(String tag, String msg) {
		if (!isPriorityLogged(DEBUG) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(DEBUG, tag, msg);
		return android.util.Log.d(tag, msg);
	}

	/**
	 * Send a {@link #DEBUG} log message and log the exception and also write it
	 * into the file. Nothing is logged and -1 is returned if {@link #DEBUG}
	 * is below the current priority or the logger is not open.
	 *
	 * @param tag       Used to identify the source of a log message. It usually
	 *                  identifies the class or activity where the log call occurs.
	 * @param msg       The message you would like to log.
	 * @param throwable An exception to log
	 */
	public static int d(String tag, String msg, Throwable throwable) {
		if (!isPriorityLogged(DEBUG) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(DEBUG, tag, msg, throwable);
		return android.util.Log.d(tag, msg, throwable);
	}

	/**
	 * Send an {@link #INFO} log message and also write it into the file.
	 * Nothing is logged and -1 is returned if {@link #INFO} is below the
	 * current priority or the logger is not open.
	 *
	 * @param tag Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg The message you would like to log.
	 */
	public static int i(String tag, String msg) {
		if (!isPriorityLogged(INFO) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(INFO, tag, msg);
		return android.util.Log.i(tag, msg);
	}

	/**
	 * Send an {@link #INFO} log message and log the exception and also write it
	 * into the file. Nothing is logged and -1 is returned if {@link #INFO}
	 * is below the current priority or the logger is not open.
	 *
	 * @param tag       Used to identify the source of a log message. It usually
	 *                  identifies the class or activity where the log call occurs.
	 * @param msg       The message you would like to log.
	 * @param throwable An exception to log
	 */
	public static int i(String tag, String msg, Throwable throwable) {
		if (!isPriorityLogged(INFO) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(INFO, tag, msg, throwable);
		return android.util.Log.i(tag, msg, throwable);
	}

	/**
	 * Send a {@link #WARN} log message and also write it into the file.
	 * Nothing is logged and -1 is returned if {@link #WARN} is below the
	 * current priority or the logger is not open.
	 *
	 * @param tag Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg The message you would like to log.
	 */
	public static int w(String tag, String msg) {
		if (!isPriorityLogged(WARN) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(WARN, tag, msg);
		return android.util.Log.w(tag, msg);
	}

	/**
	 * Send a {@link #WARN} log message and log the exception and also write it
	 * into the file. Nothing is logged and -1 is returned if {@link #WARN}
	 * is below the current priority or the logger is not open.
	 *
	 * @param tag       Used to identify the source of a log message. It usually
	 *                  identifies the class or activity where the log call occurs.
	 * @param msg       The message you would like to log.
	 * @param throwable An exception to log
	 */
	public static int w(String tag, String msg, Throwable throwable) {
		if (!isPriorityLogged(WARN) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(WARN, tag, msg, throwable);
		return android.util.Log.w(tag, msg, throwable);
	}

	/**
	 * Send a {@link #WARN} log message and log the exception and also write it
	 * into the file. Nothing is logged and -1 is returned if {@link #WARN}
	 * is below the current priority or the logger is not open.
	 *
	 * @param tag       Used to identify the source of a log message. It usually
	 *                  identifies the class or activity where the log call occurs.
	 * @param throwable An exception to log
	 */
	public static int w(String tag, Throwable throwable) {
		if (!isPriorityLogged(WARN) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(WARN, tag, "", throwable);
		return android.util.Log.w(tag, throwable);
	}

	/**
	 * Send an {@link #ERROR} log message and also write it into the file.
	 * Nothing is logged and -1 is returned if {@link #ERROR} is below the
	 * current priority or the logger is not open.
	 *
	 * @param tag Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg The message you would like to log.
	 */
	public static int e(String tag, String msg) {
		if (!isPriorityLogged(ERROR) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(ERROR, tag, msg);
		return android.util.Log.e(tag, msg);
	}

	/**
	 * Send an {@link #ERROR} log message and log the exception and also write it
	 * into the file. Nothing is logged and -1 is returned if {@link #ERROR}
	 * is below the current priority or the logger is not open.
	 *
	 * @param tag       Used to identify the source of a log message. It usually
	 *                  identifies the class or activity where the log call occurs.
	 * @param msg       The message you would like to log.
	 * @param throwable An exception to log
	 */
	public static int e(String tag, String msg, Throwable throwable) {
		if (!isPriorityLogged(ERROR) || sBufferedWriter == null) {
			return -1;
		}

		writeToFile(ERROR, tag, msg, throwable);
		return android.util.Log.e(tag, msg, throwable);
	}

	/**
	 * Handy function to get a loggable stack trace from a Throwable
	 *
	 * @param tr (
	 * An Throwable to log)
	 */
	public static String getStackTraceString(Throwable tr) {
		return android.util.Log.getStackTraceString(tr);
	}

	/**
	 * Low-level logging call.
	 *
	 * @param priority The priority/type of this log message
	 * @param tag      Used to identify the source of a log message. It usually
	 *                 identifies the class or activity where the log call occurs.
	 * @param msg      The message you would like to log.
	 */
	private static void writeToFile(int priority, String tag, String msg) {
		writeToFile(priority, tag, msg, null);
	}

	/**
	 * Low-level logging call.
	 *
	 * @param priority The priority/type of this log message
	 * @param tag      Used to identify the source of a log message. It usually
	 *                 identifies the class or activity where the log call occurs.
	 * @param msg      The message you would like to log.
	 * @param throwable      An exception to log
	 */
	private static void writeToFile(int priority, String tag, String msg,
									Throwable throwable) {
		synchronized (syncObj) {
			try {
				writeToFileSyncronized(priority, tag, msg, throwable);

			} catch (IOException e) {
				android.util.Log.e("FileLog", getStackTraceString(e));

				// looks like the file handle is broken, so try to re-open the file
				try {
					if (sBufferedWriter != null) {
						sBufferedWriter.close();
					}
				} catch (IOException e2) {
				}
				if (sTheLogFile != null) {
					open(sLogFilePath, sCurrentPriority, sFileSizeLimit);
				}
			}
		}

		if (sBufferedWriter == null) {
			android.util.Log.e("FileLog",
					"You have to call FileLog.open(...) before starting to log");
		}

	}

	private static void writeToFileSyncronized(int priority, String tag,
											   String msg, Throwable throwable) throws IOException {
		synchronized (syncObj) {
			if (sBufferedWriter == null) {
				return;
			}
			// if file has reached the max size, create a new file
			if (checkFileSize()) {
				sBufferedWriter.close();
				sBufferedWriter = new BufferedWriter(new FileWriter(sTheLogFile, true));
			}

			sBufferedWriter.write(formatMsg(tag, msg, priority));
			sBufferedWriter.newLine();

			if (throwable != null) {
				sBufferedWriter.write(getStackTraceString(throwable));
				sBufferedWriter.newLine();
			}

			sBufferedWriter.flush();
		}
	}

	private static String formatMsg(String tag, String msg, int priority) {
		return String.format(MSG_FORMAT, getCurrentTimeStamp(),
				getPriorityName(priority), tag, msg);
	}

	private static String getCurrentTimeStamp() {
		String currentTimeStamp = null;
		try {

			SimpleDateFormat sdfDate = new SimpleDateFormat(TIMESTAMP_FORMAT,
					Locale.getDefault());
			currentTimeStamp = sdfDate.format(new Date());

		} catch (Exception e) {
			android.util.Log.e("FileLog", getStackTraceString(e));
		}
		return currentTimeStamp;
	}

	/**
	 * Checks if file has exceeded the max size and if so moves it to the
	 * archive file and creates a new one.
	 */
	private static boolean checkFileSize() {
		boolean newFile = false;
		try {
			if (sTheLogFile != null && sTheLogFile.length() > sFileSizeLimit) {
				File archiveFile = new File(sLogFilePath
						+ ARCHIVE_NAME_EXTENSION);
				if (archiveFile.exists()) {
					archiveFile.delete();
				}
				sTheLogFile.renameTo(archiveFile);
				sTheLogFile = new File(sLogFilePath);
				// create new file
				sTheLogFile.createNewFile();
				newFile = true;
			}
		} catch (IOException e) {
			android.util.Log.e("FileLog", getStackTraceString(e));
		}
		return newFile;
	}

	/**
	 * Get the file path where this log file resides.
	 */
	public static final String GetLogPath() {
		return sLogFilePath;
	}

	/**
	 * Get the string value of given priority
	 */
	private static String getPriorityName(int priority) {
		String result = "";
		switch (priority) {
			case Log.VERBOSE:
				result = "V";
				break;
			case Log.DEBUG:
				result = "D";
				break;
			case Log.INFO:
				result = "I";
				break;
			case Log.WARN:
				result = "W";
				break;
			case Log.ERROR:
				result = "E";
				break;
			case Log.ASSERT:
				result = "A";
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Is the given priority log-worthy?
	 */
	public static boolean isPriorityLogged(int priority) {
		return priority >= sCurrentPriority;
	}

	/**
	 * Sets new priority level. The minimum priority is VERBOSE, and maximum is
	 * DISABLED.
	 *
	 * @param value The new priority level
	 */
	public static void setCurrentPriority(int value) {
		Log.sCurrentPriority = value;
	}

}
