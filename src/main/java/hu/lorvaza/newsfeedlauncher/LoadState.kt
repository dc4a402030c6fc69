package hu.lorvaza.newsfeedlauncher

/** The state of a screen's background load: loading, its data, or an error message. */
sealed class LoadState<out T> {
    object Loading : LoadState<Nothing>()

    class Success<T>(val data: T) : LoadState<T>()

    class Error(val message: String) : LoadState<Nothing>()
}
