package app.threading

import android.os.Handler
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/** The coroutine dispatcher type of [MainThreadHandler.dispatcher]. */
typealias MainDispatcher = MainCoroutineDispatcher

/** A coroutine dispatcher that runs its tasks on [handler]'s thread. */
fun HandlerDispatcher(handler: Handler): MainDispatcher = handler.asCoroutineDispatcher()
