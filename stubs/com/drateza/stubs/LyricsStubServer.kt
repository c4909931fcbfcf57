/*
 * Stand-in for the lyrics web services the app calls (LRCLIB, Lyrica, JioSaavn, Genius), which
 * can't be reached here. It answers their endpoints from the songs in a data folder of its own
 * (stubs/lyrics-data: one LRC file a song, with [ti:], [ar:], [al:] and [length:] tags; tags alone
 * make an instrumental, with no lyrics), matching each query against that data; a song it doesn't
 * hold is a miss, as the service would answer it.
 * Run: mvn -q compile exec:java -Dexec.mainClass=com.drateza.stubs.LyricsStubServer [-Dexec.args="8089 stubs/lyrics-data"]
 */
package com.drateza.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class LyricsStubServer(private val dataDir: File) {

    data class Song(
        val id: String, val title: String, val artist: String, val album: String?,
        val durationSeconds: Int, val synced: String?, val plain: String
    )

    private val gson = Gson()
    val songs: List<Song> = dataDir.listFiles { f -> f.name.endsWith(".lrc") }.orEmpty()
        .sortedBy { it.name }.map { parse(it) }

    fun start(port: Int): LyricsStubServer {
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/api/get") { respond(it, lrcLibGet(query(it))) }
            createContext("/json") { respond(it, lyrica(query(it))) }
            createContext("/search/songs") { respond(it, jioSaavnSearch(query(it))) }
            createContext("/api/search/multi") { respond(it, genius(query(it))) }
            createContext("/") { respond(it, null) }
            start()
        }
        return this
    }

    private fun parse(file: File): Song {
        val tags = mutableMapOf<String, String>()
        val body = mutableListOf<String>()
        file.readLines().forEach { line ->
            val tag = Regex("""^\[(ti|ar|al|length):(.*)]$""").find(line.trim())
            if (tag != null) tags[tag.groupValues[1]] = tag.groupValues[2].trim() else body += line
        }
        val timed = Regex("""^\[\d+:\d{2}\.\d{2,3}]""")
        val length = tags["length"]?.split(":")?.let { it[0].toInt() * 60 + it[1].toInt() } ?: 0
        return Song(
            id = file.nameWithoutExtension, title = tags.getValue("ti"), artist = tags.getValue("ar"),
            album = tags["al"], durationSeconds = length,
            synced = body.joinToString("\n").trim().takeIf { body.any { timed.containsMatchIn(it) } },
            plain = body.joinToString("\n") { it.replace(timed, "").trim() }.trim()
        )
    }

    private fun same(a: String?, b: String?) = a != null && b != null && words(a) == words(b)

    private fun words(text: String) = text.lowercase().split(Regex("""[^\p{L}\p{M}\p{N}]+""")).filter { it.isNotEmpty() }

    /** LRCLIB's get: title and artist as given, and the duration within two seconds when sent. */
    private fun lrcLibGet(q: Map<String, String>): Any? {
        val duration = q["duration"]?.toIntOrNull()
        val song = songs.firstOrNull {
            same(it.title, q["track_name"]) && same(it.artist, q["artist_name"]) &&
                (duration == null || kotlin.math.abs(it.durationSeconds - duration) <= 2)
        } ?: return null
        // The response has no instrumental field, which LRCLIB's get response carries, so an
        // instrumental shows here only as null plainLyrics and syncedLyrics.
        return mapOf(
            "id" to song.id, "trackName" to song.title, "artistName" to song.artist, "albumName" to song.album,
            "duration" to song.durationSeconds, "plainLyrics" to song.plain.ifEmpty { null }, "syncedLyrics" to song.synced
        )
    }

    private fun lyrica(q: Map<String, String>): Any? {
        val song = songs.firstOrNull { same(it.title, q["song"]) && same(it.artist, q["artist"]) } ?: return null
        val timestamps = if (q["timestamps"] == "true") song.synced else null
        return mapOf("lyrics" to song.plain, "timestamps" to timestamps, "source" to "stub")
    }

    /** Songs whose title, artist and album hold every word of the query. */
    private fun search(query: String?): List<Song> {
        val wanted = words(query ?: "")
        if (wanted.isEmpty()) return emptyList()
        return songs.filter { song -> words("${song.title} ${song.artist} ${song.album ?: ""}").containsAll(wanted) }
    }

    private fun jioSaavnJson(song: Song) = mapOf(
        "id" to song.id, "name" to song.title,
        "artists" to mapOf("primary" to listOf(mapOf("name" to song.artist)), "all" to listOf(mapOf("name" to song.artist))),
        "album" to mapOf("name" to song.album),
        "image" to listOf(mapOf("quality" to "500x500", "link" to "http://127.0.0.1/art/${song.id}.jpg")),
        "hasLyrics" to song.plain.isNotEmpty(),
        "lyrics" to mapOf("lyrics" to song.plain, "copyright" to null, "snippet" to song.plain.lineSequence().first())
    )

    private fun jioSaavnSearch(q: Map<String, String>): Any {
        val limit = q["limit"]?.toIntOrNull() ?: 10
        val start = ((q["page"]?.toIntOrNull() ?: 1) - 1) * limit
        val found = search(q["query"])
        return mapOf(
            "success" to true,
            "data" to mapOf("total" to found.size, "start" to start, "results" to found.drop(start).take(limit).map(::jioSaavnJson))
        )
    }

    private fun genius(q: Map<String, String>): Any {
        val hits = search(q["q"]).take(q["per_page"]?.toIntOrNull() ?: 5).map {
            mapOf("result" to mapOf("title" to it.title, "primary_artist" to mapOf("name" to it.artist),
                "url" to "http://127.0.0.1/songs/${it.id}"))
        }
        return mapOf("response" to mapOf("sections" to listOf(mapOf("type" to "song", "hits" to hits))))
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun respond(exchange: HttpExchange, body: Any?) {
        val bytes = gson.toJson(body ?: mapOf("message" to "Not found")).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8089
            val server = LyricsStubServer(File(args.getOrNull(1) ?: "stubs/lyrics-data")).start(port)
            println("Lyrics stub server on http://127.0.0.1:$port/ with ${server.songs.size} songs")
        }
    }
}
