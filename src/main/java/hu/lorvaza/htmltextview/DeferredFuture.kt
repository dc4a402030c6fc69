/*
 * Adapts a coroutine Deferred to the blocking Future interface. Both get methods block the calling
 * thread with runBlocking until the Deferred completes, then translate its outcome into Future's
 * exception contract.
 */
package hu.lorvaza.htmltextview

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** A Future over a coroutine's Deferred result, for AppCompatTextView.setTextFuture. */
class DeferredFuture<T>(private val deferred: Deferred<T>) : Future<T> {

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        // mayInterruptIfRunning is ignored; the Deferred's own cancellation decides how the work
        // stops.
        deferred.cancel()
        return true
    }

    override fun isCancelled() = deferred.isCancelled

    override fun isDone() = deferred.isCompleted

    override fun get(): T = try {
        runBlocking { deferred.await() }
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Throwable) {
        throw ExecutionException(exception)
    }

    override fun get(timeout: Long, unit: TimeUnit): T = try {
        runBlocking { withTimeout(unit.toMillis(timeout)) { deferred.await() } }
    } catch (exception: TimeoutCancellationException) {
        throw TimeoutException(exception.message)
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Throwable) {
        throw ExecutionException(exception)
    }
}
