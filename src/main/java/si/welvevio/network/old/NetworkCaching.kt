package si.welvevio.network.old

import si.welvevio.helpers.LoginManager

object NetworkCaching {
  private val cachingUrls = HashSet<String>()

  fun add(url: String) {
    cachingUrls.add(url)
  }

  fun shouldCache(url: String) = url in cachingUrls

  /**
   * The user id prefix keeps users' entries apart; with no current user the key starts with "-".
   */
  fun keyForUrl(url: String) = "${LoginManager.currentUser?.id ?: ""}-$url"
}
