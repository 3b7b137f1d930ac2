// Stand-in for com.nfeld.jsonpathkt (JsonPath for Jackson trees), which Maven Central does not
// serve: only the members the app calls. Paths are "$" followed by .key, ['key'] and [index] steps.
package com.nfeld.jsonpathkt

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.JsonNode
import com.nfeld.jsonpathkt.util.JacksonUtil

/** One step of a path. */
interface Token {
    /** The node this step leads to, or null when there is none. */
    fun read(node: JsonNode): JsonNode?
}

class ObjectAccessorToken(val key: String) : Token {
    override fun read(node: JsonNode): JsonNode? = if (node.isObject) node.get(key) else null
}

class ArrayAccessorToken(val index: Int) : Token {
    override fun read(node: JsonNode): JsonNode? {
        if (!node.isArray) return null
        val i = if (index < 0) node.size() + index else index
        return node.get(i)
    }
}

class JsonPath(path: String) {

    val tokens: List<Token> = compile(path)

    companion object {
        /** Parses JSON text into a tree, or null when it is not JSON. */
        fun parse(json: String?): JsonNode? = try {
            json?.let { JacksonUtil.mapper.readTree(it) }
        } catch (e: JsonProcessingException) {
            null
        }

        private fun compile(path: String): List<Token> {
            require(path.startsWith("$")) { "A path starts with \$: $path" }
            val tokens = mutableListOf<Token>()
            var i = 1
            while (i < path.length) {
                when (path[i]) {
                    '.' -> {
                        var end = i + 1
                        while (end < path.length && path[end] != '.' && path[end] != '[') end++
                        require(end > i + 1) { "Empty key at $i in $path" }
                        tokens.add(ObjectAccessorToken(path.substring(i + 1, end)))
                        i = end
                    }
                    '[' -> {
                        val end = path.indexOf(']', i)
                        require(end > i + 1) { "Unclosed or empty bracket at $i in $path" }
                        val inner = path.substring(i + 1, end).trim()
                        if (inner.length >= 2 && (inner[0] == '\'' || inner[0] == '"') && inner.last() == inner[0]) {
                            tokens.add(ObjectAccessorToken(inner.substring(1, inner.length - 1)))
                        } else {
                            tokens.add(ArrayAccessorToken(inner.toIntOrNull() ?: throw IllegalArgumentException("Bad index $inner in $path")))
                        }
                        i = end + 1
                    }
                    else -> throw IllegalArgumentException("Unexpected '${path[i]}' at $i in $path")
                }
            }
            return tokens
        }
    }
}
