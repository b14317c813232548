/*
 * Stand-in for the help-desk portal server, which is outside this project. It serves only what
 * the SDK stand-in calls: the mobile config (naming this server as the portal domain), multipart
 * uploads (kept, each answered with a new id) and ticket comments (kept with their attachment
 * ids). It listens on 127.0.0.1 only; start it with the README's command.
 */
package com.zoho.desk.portal

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class PortalServer(port: Int = 0) {
    class Comment(val ticketId: String, val content: String, val attachmentIds: List<String>)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val lastId = AtomicInteger()
    private val gson = Gson()

    /** Each upload's whole multipart body, by the id it was answered with. */
    val uploads = ConcurrentHashMap<String, ByteArray>()
    val comments = CopyOnWriteArrayList<Comment>()
    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/web/mobileapp") { reply(it, "domain", url) }
        server.createContext("/portal/api/uploads") { exchange ->
            val id = lastId.incrementAndGet().toString()
            uploads[id] = exchange.requestBody.readBytes()
            reply(exchange, "id", id)
        }
        server.createContext("/portal/api/tickets/") { exchange ->
            val ticketId = exchange.requestURI.path.split("/").getOrNull(4)
            if (exchange.requestMethod != "POST" || !exchange.requestURI.path.endsWith("/comments") || ticketId == null) {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
                return@createContext
            }
            val body = gson.fromJson(exchange.requestBody.reader(), JsonObject::class.java)
            val attachmentIds = body.getAsJsonArray("attachmentIds")?.map { it.asString } ?: emptyList()
            comments += Comment(ticketId, body.get("content")?.asString ?: "", attachmentIds)
            reply(exchange, "id", lastId.incrementAndGet().toString())
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun reply(exchange: HttpExchange, name: String, value: String) {
        val bytes = gson.toJson(mapOf(name to value)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = PortalServer(args.firstOrNull()?.toInt() ?: 8085).start()
            println("Help-desk portal stand-in at ${server.url}")
        }
    }
}
