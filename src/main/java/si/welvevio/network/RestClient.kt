/*
 * Builds the Retrofit instance and the Api proxy for the active environment's base URL and keeps
 * both in shared properties. The object's init block calls createOrUpdateServices, so api and
 * retrofit are set on first access to RestClient. Calling it again re-reads the active environment
 * and replaces both. cleanClient instead returns a separate Api for any base URL, with body
 * logging and the response adapter but without the request interceptor, the authenticator or the
 * custom timeouts.
 */
package si.welvevio.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import si.welvevio.helpers.Constants
import si.welvevio.helpers.gson
import si.welvevio.network.responseCallAdapter.NetworkResponseAdapterFactory

object RestClient {

  init {
    createOrUpdateServices()
  }

  lateinit var api: Api

  lateinit var retrofit: Retrofit

  fun cleanClient(baseUrl: String): Api {
    val client = OkHttpClient.Builder()
      .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
      .build()
    val restAdapter = Retrofit.Builder()
      .baseUrl(baseUrl)
      .client(client)
      .addConverterFactory(GsonConverterFactory.create(gson))
      .addCallAdapterFactory(NetworkResponseAdapterFactory())
      .build()
    return restAdapter.create(Api::class.java)
  }

  private fun createRetrofit(baseUrl: String) = Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(createClient())
    .addConverterFactory(GsonConverterFactory.create(gson))
    .addCallAdapterFactory(NetworkResponseAdapterFactory())
    .build()

  /**
   * RequestInterceptor is added before the logging interceptor, so the logged request already
   * includes its changes.
   */
  private fun createClient() = OkHttpClient.Builder()
      .addInterceptor(RequestInterceptor())
      .authenticator(RequestAuthenticator())
      .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
      .connectTimeout(15, TimeUnit.SECONDS)
      .readTimeout(45, TimeUnit.SECONDS)
      .writeTimeout(45, TimeUnit.SECONDS)
      .build()

  fun createOrUpdateServices() {
    // The !! throws a NullPointerException if the active environment has no API URL.
    val baseUrl = Constants.Network.ACTIVE_ENVIRONMENT.getApiUrl()!!
    retrofit = createRetrofit(baseUrl)
    api = retrofit.create(Api::class.java)
  }
}
