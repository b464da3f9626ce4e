/*
 * Expects getLogger(), called with no arguments inside a method of the nested OrderService, to
 * name the logger after OrderService.
 */
package com.pelnoto.commons.kotlin.logging

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class Slf4jLoggerTest {

    class OrderService {
        fun logger() = getLogger()
    }

    @Test
    fun loggerIsNamedAfterTheCallingClass() {
        assertEquals(OrderService::class.java.name, OrderService().logger().name)
    }
}
