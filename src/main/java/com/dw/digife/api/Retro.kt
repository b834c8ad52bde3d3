/*
 * Builds the ApiServices implementation by combining an OkHttp client that has 120-second connect
 * and read timeouts and basic logging with a lenient Gson converter. The base URL is read from the
 * digife.server system property.
 */
package com.dw.digife.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Retro {
    companion object {
        /**
         * Lenient parsing lets Gson accept loosely formed JSON, such as unquoted names or single
         * quotes. It is one shared instance in the companion object.
         */
        var gson: Gson = GsonBuilder()
            .setLenient()
            .create()

        /**
         * Each call builds a new client, Retrofit instance and service proxy, so nothing is cached
         * between calls.
         */
        fun apiService(): ApiServices {
            val okHttpClient =
                OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS)
                    .connectTimeout(120, TimeUnit.SECONDS)


            val logging = HttpLoggingInterceptor()
            // Request bodies carry passwords, so only request lines are logged
            logging.level = HttpLoggingInterceptor.Level.BASIC
            okHttpClient.addInterceptor(logging)

            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("digife.server", "https://api.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient.build())
                .build()
            return retrofit.create(ApiServices::class.java)
        }
    }
}
