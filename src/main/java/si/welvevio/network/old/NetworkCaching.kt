/*
 * Reads cached GET responses from the "networkPreferences" SharedPreferences, keyed by current
 * user id and URL. checkCache registers the URL in an in-memory set and, if stored JSON exists,
 * delivers the decoded value at once, before the call runs. NetworkCallback.cacheIfNeeded later
 * stores bodies only for URLs in that set.
 */
package si.welvevio.network.old

import android.content.Context

import java.lang.reflect.Type
import java.util.Locale

import okhttp3.Request

import retrofit2.Call

import si.welvevio.App
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.gson

object NetworkCaching {
  /**
   * Held only in memory, so it is empty again in a new process until checkCache registers each URL
   * once more.
   */
  private val cachingUrls = HashSet<String>()

  fun add(url: String) {
    cachingUrls.add(url)
  }

  fun shouldCache(url: String) = url in cachingUrls

  /**
   * The user id prefix keeps different users' entries for the same URL apart.
   */
  fun keyForUrl(url: String) = "${LoginManager.currentUser?.id ?: ""}-$url"
}

fun Request.isGet() = method.uppercase(Locale.ROOT) == "GET"

fun <T> Call<T>.checkCache(cachedObjectType: Type, onReadFromCache: ((T) -> Unit)): Call<T> {
  if (!request().isGet()) return this
  NetworkCaching.add(request().url.toString())
  val appContext = App.appContext
  val sharedPref = appContext.getSharedPreferences("networkPreferences", Context.MODE_PRIVATE)
  val cachedString = sharedPref.getString(NetworkCaching.keyForUrl(request().url.toString()), null)
  try {
    // A missing entry gives a null string, which Gson turns into null, so onReadFromCache is not
    // called.
    val cachedValue: T? = gson.fromJson(cachedString, cachedObjectType)
    cachedValue?.let(onReadFromCache)
  } catch (e: RuntimeException) {
    // an unreadable cache entry is ignored
  }
  return this
}
