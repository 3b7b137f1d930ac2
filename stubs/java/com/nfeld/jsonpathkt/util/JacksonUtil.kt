// Stand-in for com.nfeld.jsonpathkt.util.JacksonUtil (see ../JsonPath.kt).
package com.nfeld.jsonpathkt.util

import com.fasterxml.jackson.databind.ObjectMapper

object JacksonUtil {
    val mapper = ObjectMapper()
}
