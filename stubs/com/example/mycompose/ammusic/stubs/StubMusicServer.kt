// Stand-in for the music API server and the update server, which can't be had here. It answers the
// calls of LuoyueApiService on loopback from stubs/catalogue.json and serves a generated WAV tone
// as the audio of each song URL it hands out.
package com.example.mycompose.ammusic.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.sin

object StubMusicServer {
    private val gson = Gson()
    private val catalogue = gson.fromJson(File("stubs/catalogue.json").readText(), JsonObject::class.java)

    /** All songs: the listed ones, then each series expanded. */
    val songs: List<Map<String, Any>> = catalogue.getAsJsonArray("songs").map { s ->
        val o = s.asJsonObject
        mapOf("id" to o["id"].asLong, "title" to o["title"].asString, "artist" to o["artist"].asString, "album" to o["album"].asString)
    } + catalogue.getAsJsonArray("series").flatMap { s ->
        val o = s.asJsonObject
        (0 until o["count"].asInt).map { i ->
            mapOf("id" to o["firstId"].asLong + i, "title" to o["title"].asString.format(i + 1), "artist" to o["artist"].asString, "album" to o["album"].asString)
        }
    }

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        createContext("/") { exchange -> runCatching { handle(exchange) }.onFailure { it.printStackTrace(); send(exchange, 500, "{}".toByteArray()) } }
        start()
    }

    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    /** Points the app at this server (the setting that ApiRepository reads); update names one of the catalogue's update records. */
    fun useForApp(update: String = "check") {
        System.setProperty("ammusic.api", baseUrl)
        System.setProperty("ammusic.update", "${baseUrl}update/$update")
    }

    private fun song(id: Long) = songs.find { it["id"] == id }

    private fun ok(data: Any?) = gson.toJson(mapOf("code" to if (data == null) 404 else 200, "message" to if (data == null) "not found" else "ok", "data" to data))

    private fun page(list: List<Any>, num: Int, page: Int) = list.drop((page - 1) * num).take(num)

    private fun handle(exchange: HttpExchange) {
        val q = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val path = exchange.requestURI.path
        val body: String = when {
            path.endsWith("/search/song") -> {
                val word = q["word"].orEmpty()
                val hits = songs.filter { s -> word.isNotEmpty() && listOf("title", "artist", "album").any { (s[it] as String).contains(word) } }
                ok(page(hits, q["num"]?.toInt() ?: 20, q["page"]?.toInt() ?: 1))
            }
            path.endsWith("/geturl") -> {
                val id = q["id"]!!.toLong(); val quality = q["quality"] ?: "14"
                val s = song(id)
                ok(if (s == null || "$id:$quality" in catalogue.getAsJsonArray("noLink").map { it.asString }) null
                   else s + mapOf("url" to "${baseUrl}audio/${id}_$quality.wav"))
            }
            path.endsWith("/lyric") -> {
                val id = q["id"]!!
                val lyrics = catalogue.getAsJsonObject("lyrics")
                val s = song(id.toLong())
                ok(when {
                    s == null -> null
                    lyrics.has(id) -> if (lyrics[id].isJsonNull) null else gson.fromJson(lyrics[id], Map::class.java)
                    // Songs without their own lyrics get two lines made from their title and artist.
                    else -> mapOf("lrc" to "[00:00.00]${s["title"]}\n[00:03.00]${s["artist"]}")
                })
            }
            path.endsWith("/dissinfo") -> {
                val id = q["id"].orEmpty()
                val p = catalogue.getAsJsonObject("playlists").getAsJsonObject(id)
                ok(p?.let {
                    val ids = if (it.has("ids")) it.getAsJsonArray("ids").map { e -> e.asLong } else (0 until it["count"].asInt).map { i -> it["fromId"].asLong + i }
                    val list = ids.mapNotNull { i -> song(i) }
                    mapOf("info" to mapOf("id" to id, "title" to it["title"].asString, "songCount" to list.size),
                        "list" to page(list, q["num"]?.toInt() ?: 60, q["page"]?.toInt() ?: 1))
                })
            }
            path.startsWith("/update/") -> {
                val record = catalogue.getAsJsonObject("updates").getAsJsonObject(path.removePrefix("/update/"))
                if (record == null) return send(exchange, 404, "{}".toByteArray())
                gson.toJson(record)
            }
            path.startsWith("/audio/") -> {
                val name = path.removePrefix("/audio/").removeSuffix(".wav")
                val (id, quality) = name.split('_')
                if (song(id.toLong()) == null || "$id:$quality" in catalogue.getAsJsonArray("brokenAudio").map { it.asString }) return send(exchange, 404, ByteArray(0))
                val audio = tone(220.0 + id.toLong() % 50 * 10, 60)
                // Serves byte ranges, so the player can seek, at four times the playing speed: Robolectric's
                // audio output takes samples as fast as they come, so the rate of data sets the speed of play.
                val from = Regex("""bytes=(\d+)-""").find(exchange.requestHeaders.getFirst("Range").orEmpty())?.groupValues?.get(1)?.toInt() ?: 0
                exchange.responseHeaders.add("Content-Type", "audio/wav")
                exchange.responseHeaders.add("Accept-Ranges", "bytes")
                if (from > 0) exchange.responseHeaders.add("Content-Range", "bytes $from-${audio.size - 1}/${audio.size}")
                exchange.sendResponseHeaders(if (from > 0) 206 else 200, (audio.size - from).toLong())
                exchange.responseBody.use { body ->
                    for (chunk in from until audio.size step 1600) {
                        body.write(audio, chunk, minOf(1600, audio.size - chunk)); body.flush(); Thread.sleep(100)
                    }
                }
                return
            }
            else -> return send(exchange, 404, "{}".toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        send(exchange, 200, body.toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A mono 8-bit 4 kHz PCM WAV file of a sine tone. */
    fun tone(frequency: Double, seconds: Int): ByteArray {
        val rate = 4000
        val samples = rate * seconds
        val out = ByteArrayOutputStream(samples + 44)
        DataOutputStream(out).apply {
            fun le32(v: Int) = writeInt(Integer.reverseBytes(v))
            fun le16(v: Int) = writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            writeBytes("RIFF"); le32(36 + samples); writeBytes("WAVE")
            writeBytes("fmt "); le32(16); le16(1); le16(1); le32(rate); le32(rate); le16(1); le16(8)
            writeBytes("data"); le32(samples)
            val period = ByteArray(rate) { i -> (128 + sin(2 * PI * frequency * i / rate) * 60).toInt().toByte() }
            repeat(seconds) { write(period) }
        }
        return out.toByteArray()
    }
}
