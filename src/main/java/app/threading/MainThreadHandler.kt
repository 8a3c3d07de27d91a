/*
 * Builds Handlers that, when asked for async, post messages not held back by synchronous barriers,
 * and exposes a coroutine dispatcher bound to the main looper. The dispatcher is built once when
 * the object initialises, through createHandler with async set to true. If that throws,
 * runCatching leaves it null instead of failing initialisation.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandler {
    @JvmField
    val dispatcher: HandlerDispatcher? = runCatching {
        createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
    }.getOrNull()

    // Creates an asynchronous Handler; below API 28 it falls back to the hidden (Looper, Callback, boolean) constructor
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 the public static createAsync is called by reflection. Null is the
                // receiver because the method is static.
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                return method.invoke(null, looper) as Handler
            } else {
                val constructor = try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType,
                    )
                } catch (e: NoSuchMethodException) {
                    // If the hidden constructor is absent, this falls back to an ordinary
                    // synchronous Handler.
                    return Handler(looper)
                }
                // Arguments are no callback and async set to true.
                return constructor.newInstance(looper, null, true)
            }
        }
        return Handler(looper)
    }
}
