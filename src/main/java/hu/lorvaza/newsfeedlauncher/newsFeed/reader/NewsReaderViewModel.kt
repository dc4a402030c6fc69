/*
 * Loads one entry's article for the reader and keeps its bookmark. Creating the model starts
 * loadArticle, which downloads the page on an IO thread and extracts the text on the Default
 * dispatcher with an ArticleParser configured per host. The result is published through html, and
 * a failure becomes a toastMessages entry instead. toggleBookmark writes the flipped flag to the
 * database and then copies it into isBookmarked.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.reader

import android.app.Application
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import hu.lorvaza.database.ArticleConfig
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.models.NewsEntry
import hu.lorvaza.newsfeedlauncher.newsFeed.parser.Parser
import hu.lorvaza.newsfeedlauncher.newsFeed.parser.TopCandidateNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

/**
 * The reader's data: the article page is fetched over HTTP from the entry's link and its text
 * extracted with Parser; the bookmark is kept in RSS_FEED_ENTRY.
 */
class NewsReaderViewModel(application: Application, private val entry: NewsEntry) : AndroidViewModel(application) {

    /** The source line under the title: the site's name and its icon. */
    data class ViewResource(val text: CharSequence, val iconUrl: String?, val iconRatio: Float)

    private val bookmarked = MutableStateFlow(entry.isBookmarked)
    /**
     * Null until loadArticle succeeds. As a StateFlow it replays the last article to a collector
     * that starts late, and htmlText hides the null start value.
     */
    private val html = MutableStateFlow<String?>(null)
    /**
     * There is no replay, so a message emitted while nothing collects is lost. With collectors
     * present, four messages can wait in the buffer before emit suspends.
     */
    private val toasts = MutableSharedFlow<CharSequence>(extraBufferCapacity = 4)

    val isBookmarked: Flow<Boolean> = bookmarked

    /** The extracted article, once it is loaded. */
    val htmlText: Flow<String> = html.filterNotNull()

    val toastMessages: Flow<CharSequence> = toasts

    /** The icon of the app that opens the link. */
    val browserIcon: Flow<Drawable?> = flow {
        val url = entry.url
        val packageManager = application.packageManager
        // The flow is cold, so each collector resolves the handler again, on an IO thread through
        // flowOn. The icon is null for a missing or empty URL, or when no installed activity
        // handles the view intent.
        val info = if (url.isNullOrEmpty()) null else packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0)
        emit(info?.loadIcon(packageManager))
    }.flowOn(Dispatchers.IO)

    val bottomSection: Flow<ViewResource?> = MutableStateFlow(sourceOf(entry.url))

    init {
        // Clearing the model cancels a fetch in progress; loadArticle switches threads itself, so
        // the launch needs no dispatcher of its own.
        viewModelScope.launch { loadArticle() }
    }

    fun toggleBookmark(id: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val entryDao = (getApplication<Application>() as NewsFeedApplication).feedRepository.entryDao()
            // The row is found by the id passed in, among all the entries getEntries returns. When
            // none matches, nothing is written and isBookmarked keeps its value; a null flag is
            // turned into true.
            val stored = entryDao.getEntries().firstOrNull { it.id == id } ?: return@launch
            stored.bookmark = stored.bookmark != true
            entryDao.update(stored)
            bookmarked.value = stored.bookmark
        }
    }

    private suspend fun loadArticle() {
        // Without a URL nothing is fetched and no message is emitted, so htmlText never emits.
        val url = entry.url ?: return
        try {
            val page = withContext(Dispatchers.IO) { Jsoup.connect(url).followRedirects(true).execute().body() }
            // The config is chosen by the host of the requested URL, not by the host of the page
            // that a redirect ended on.
            html.value = withContext(Dispatchers.Default) { ArticleParser(configFor(url)).parse(page) }
        } catch (exception: TopCandidateNotFoundException) {
            toasts.emit(getApplication<Application>().getString(R.string.error_while_loading_text))
        } catch (exception: IOException) {
            exception.printStackTrace()
            toasts.emit(getApplication<Application>().getString(R.string.error_while_loading_text))
        }
    }

    /**
     * parse relies on cleanHtml having called onContentParsed before it returns; otherwise the
     * empty start value comes back. Each page gets a new instance, so results from two pages never
     * mix.
     */
    private class ArticleParser(config: ArticleConfig) : Parser() {
        private var parsed = ""
        var leadImage: String? = null

        init {
            articleConfig = config
        }

        fun parse(page: String, extractLeadImage: Boolean = false): String {
            cleanHtml(page, extractLeadImage)
            return parsed
        }

        override fun onContentLoaded(text: String) {
            leadImage = text
        }

        override fun onContentParsed(parsedText: String) {
            parsed = parsedText
        }
    }

    class Factory(private val application: Application, private val entry: NewsEntry) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = NewsReaderViewModel(application, entry) as T
    }

    companion object {
        /** One ArticleConfig per site, for the life of the process. */
        private val configs = HashMap<String, ArticleConfig>()

        /**
         * Synchronized on the companion because the reader's coroutines and the callers of
         * leadImageOf share the map. A host gets its config on first use and keeps it for the rest
         * of the process.
         */
        @Synchronized
        private fun configFor(url: String): ArticleConfig =
            configs.getOrPut(Uri.parse(url).host ?: "") { ArticleConfig() }

        /** The page's og:image (or twitter:image) as Parser reports it; the sync takes it for an entry whose feed has no picture. */
        fun leadImageOf(url: String, page: String): String? {
            val parser = ArticleParser(configFor(url))
            try {
                // A missing content block is ignored, so a lead image reported before that failure
                // is still returned; when none was reported, the result is null.
                parser.parse(page, true)
            } catch (exception: TopCandidateNotFoundException) {
            }
            return parser.leadImage
        }

        private fun sourceOf(url: String?): ViewResource? {
            val uri = Uri.parse(url ?: return null)
            val host = uri.host ?: return null
            return ViewResource(host.removePrefix("www."), "${uri.scheme}://$host/favicon.ico", 1f)
        }
    }
}
