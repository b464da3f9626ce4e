package com.pelnoto.commons.kotlin.logging

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * this allows you to get a logger for your class by calling getLogger() on it.
 * ex:
 * class MyService {
 *    fun welcome(){
 *        getLogger().info("welcome")
 *    }
 * }
 */
inline fun <reified T : Any> T.getLogger(): Logger {
    // T is the static type at the call site, not the instance's runtime class.
    return LoggerFactory.getLogger(T::class.java)
}
