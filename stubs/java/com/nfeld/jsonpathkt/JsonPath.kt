// Stand-in for com.nfeld.jsonpathkt (JsonPath for Jackson trees), which Maven Central does not
// serve: only the members the app calls. It hands the work on to com.jayway.jsonpath: the path is
// compiled there, and each of its steps is read there over the Jackson tree.
package com.nfeld.jsonpathkt

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonNode
import com.jayway.jsonpath.Configuration
import com.jayway.jsonpath.InvalidPathException
import com.jayway.jsonpath.PathNotFoundException
import com.jayway.jsonpath.spi.json.JacksonJsonNodeJsonProvider
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider
import com.nfeld.jsonpathkt.util.JacksonUtil

/** One step of a path. */
class Token(private val step: com.jayway.jsonpath.JsonPath) {
    /** The node this step leads to, or null when there is none. */
    fun read(node: JsonNode): JsonNode? = try {
        step.read<Any?>(node, JACKSON)?.let { it as? JsonNode ?: JacksonUtil.mapper.valueToTree<JsonNode>(it) }
    } catch (e: PathNotFoundException) {
        null
    }

    private companion object {
        val JACKSON: Configuration = Configuration.builder()
            .jsonProvider(JacksonJsonNodeJsonProvider(JacksonUtil.mapper))
            .mappingProvider(JacksonMappingProvider(JacksonUtil.mapper))
            .build()
    }
}

class JsonPath(path: String) {

    /** The compiled path's steps ("['key']", "[0]"), each a path of its own; a bad path throws IllegalArgumentException. */
    val tokens: List<Token> = try {
        STEP.findAll(com.jayway.jsonpath.JsonPath.compile(path).path.removePrefix("$"))
            .map { Token(com.jayway.jsonpath.JsonPath.compile("$" + it.value)) }
            .toList()
    } catch (e: InvalidPathException) {
        throw IllegalArgumentException(e.message, e)
    }

    companion object {
        private val STEP = Regex("""\[(?:'(?:[^'\\]|\\.)*'|[^\]])*]""")

        /** Parses JSON text into a tree, or null when it is not JSON. */
        fun parse(json: String?): JsonNode? = try {
            json?.let { JacksonUtil.mapper.readTree(it) }
        } catch (e: JsonProcessingException) {
            null
        }
    }
}
