/*
 * Routes log messages, filtered by one global level, either to an optional java.util.logging
 * logger or to Android's Log. Each public level method goes through log, which drops messages
 * above loggingLevel. It then builds a tag from the first stack frame outside the logger and
 * formats the message and throwable. loggingLevel and externalLogger are shared mutable state read
 * on every call.
 */
package de.valtalor.sdk.utils

import android.util.Log

object Logger {

    /**
     * With the default Error, only e() messages pass the filter in log.
     */
    var loggingLevel: Level = Level.Error

    /**
     * When set, every message that passes the filter goes here instead of Android's Log.
     */
    var externalLogger: java.util.logging.Logger? = null

    fun v(msg: String? = null, tr: Throwable? = null) =
        log(
            level = Level.Verbose,
            msg = msg,
            tr = tr
        )

    fun d(msg: String? = null, tr: Throwable? = null) =
        log(
            level = Level.Debug,
            msg = msg,
            tr = tr
        )

    /**
     * Joins all arguments into one message, so d(1, null) logs "PARAMS: 1, null".
     */
    fun d(vararg params: Any?) =
        log(
            level = Level.Debug,
            msg = "PARAMS: ${params.joinToString(", ")}"
        )

    fun i(msg: String? = null, tr: Throwable? = null) =
        log(
            level = Level.Info,
            msg = msg,
            tr = tr
        )

    fun w(msg: String? = null, tr: Throwable? = null) =
        log(
            level = Level.Warn,
            msg = msg,
            tr = tr
        )

    fun e(msg: String? = null, tr: Throwable? = null) =
        log(
            level = Level.Error,
            msg = msg,
            tr = tr
        )

    /**
     * At Debug or Verbose the tag names class and method, as "Foo#bar"; at lower levels it names
     * only the class.
     */
    private fun getTag(): String =
        "[LOGGER]${
            if (loggingLevel >= Level.Debug) {
                val caller = getCaller()
                caller?.let { "${it.className?.substringAfterLast(".")}#${it.methodName}" }
            } else {
                getCallerClassName()
            }
        }"

    private fun getCallerClassName(): String? =
        getCaller()?.className?.substringAfterLast(".")

    /**
     * Skips frames of the logger itself, Thread and VMStack, so the first remaining frame is the
     * code that called the logger.
     */
    private fun getCaller(): StackTraceElement? =
        Thread.currentThread().stackTrace.find {
            it.className != Logger::class.java.name &&
                    it.className != Thread::class.java.name &&
                    it.className != "dalvik.system.VMStack"
        }

    private fun log(level: Level, msg: String? = null, tr: Throwable? = null) {
        // Passes only messages whose id is at most the configured id: with loggingLevel Warn (1),
        // Info (2) is dropped and Error (0) is kept.
        if (loggingLevel.id >= level.id) {
            val tag = getTag()
            val msgFormatted = if (msg != null) "[$msg]" else ""
            // Renders the throwable in braces as its class name and message, then one stack frame
            // per line.
            val trFormatted = if (tr != null) {
                "{\n" +
                        "${tr::class.qualifiedName}: ${tr.message}" +
                        "\n${tr.stackTrace?.joinToString("\n")}}"
            } else ""

            // The safe call yields Unit when externalLogger is set, so the Android branch runs
            // only when it is null.
            externalLogger?.log(
                level.toJavaLoggerLevel(),
                "[$tag]$msgFormatted$trFormatted"
            ) ?: run {
                // Off would otherwise map to VERBOSE on Android, so it is never printed there.
                if (level == Level.Off) return
                Log.println(level.toAndroidLoggerLevel(), tag, "$msgFormatted$trFormatted")
            }
        }
    }

    /**
     * Ids rise in declaration order, so comparing by id or by enum order gives the same result.
     */
    enum class Level(val id: Int) {
        Off(-1),
        Error(0),
        Warn(1),
        Info(2),
        Debug(3),
        Verbose(4);

        fun toJavaLoggerLevel(): java.util.logging.Level {
            return when (this) {
                Error -> java.util.logging.Level.SEVERE
                Warn -> java.util.logging.Level.WARNING
                Info -> java.util.logging.Level.INFO
                // Debug shares INFO with Info, and Verbose falls through to FINEST.
                Debug -> java.util.logging.Level.INFO
                Off -> java.util.logging.Level.OFF
                else -> java.util.logging.Level.FINEST
            }
        }

        /**
         * Verbose and Off both fall through to VERBOSE.
         */
        fun toAndroidLoggerLevel(): Int {
            return when (this) {
                Error -> Log.ERROR
                Warn -> Log.WARN
                Info -> Log.INFO
                Debug -> Log.DEBUG
                else -> Log.VERBOSE
            }
        }
    }
}
