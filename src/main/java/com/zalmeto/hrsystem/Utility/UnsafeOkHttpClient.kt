/*
 * Builds one OkHttpClient on first use, with 60-second connect and read timeouts. Its certificate
 * and host name checks are handed to the platform's default trust manager and default host name
 * verifier.
 */
package com.zalmeto.hrsystem.Utility

import okhttp3.OkHttpClient
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object UnsafeOkHttpClient {
    /**
     * Loaded once, lazily. Initialising the default-algorithm factory with a null KeyStore makes
     * it use the platform's default trust store, and first() throws if the factory returns no
     * X509TrustManager.
     */
    private val platformTrust: X509TrustManager by lazy {
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(null as KeyStore?)
        tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    // Trusts the certificates and host names that the platform trusts.
    private val trust = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = platformTrust.checkClientTrusted(chain, authType)
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = platformTrust.checkServerTrusted(chain, authType)
        override fun getAcceptedIssuers(): Array<X509Certificate> = platformTrust.acceptedIssuers
    }

    private val client: OkHttpClient by lazy {
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, arrayOf(trust), SecureRandom())
        OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trust)
            .hostnameVerifier { host, session -> HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session) }
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    // Callers use both forms.
    @get:JvmName("okHttpClientProperty")
    val okHttpClient: OkHttpClient get() = client

    /**
     * Returns the same lazily built instance as the okHttpClient property. The JvmName on that
     * property's getter keeps the two from both compiling to getOkHttpClient on the JVM.
     */
    fun getOkHttpClient(): OkHttpClient = client
}
