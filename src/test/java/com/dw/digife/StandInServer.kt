package com.dw.digife

import android.os.Looper
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stand-in Apis.php on 127.0.0.1 (a free port, a fresh copy of the seed data) and
 * points the app's server setting at it for the test.
 */
class StandInServer : ExternalResource() {
    private lateinit var process: Process
    lateinit var dataFile: File
    lateinit var url: String

    override fun before() {
        val port = ServerSocket(0).use { it.localPort }
        dataFile = File(Files.createTempDirectory("digife").toFile(), "data.json")
        File("stubs/server/seed.json").copyTo(dataFile)
        val builder = ProcessBuilder("php", "-S", "127.0.0.1:$port", "stubs/server/Apis.php")
            .redirectErrorStream(true).redirectOutput(File(dataFile.parentFile, "server.log"))
        builder.environment()["DIGIFE_DATA"] = dataFile.path
        process = builder.start()
        url = "http://127.0.0.1:$port/"
        System.setProperty("digife.server", url)
        // Retrofit hands its callbacks to the main thread only on a device's VM, as on a phone.
        System.setProperty("java.vm.name", "Dalvik")
        val deadline = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < deadline) { "stand-in server did not start" }
            Thread.sleep(50)
        }
    }

    override fun after() {
        process.destroy()
        dataFile.parentFile.deleteRecursively()
    }

    /**
     * Runs the block while the server holds its answers back (its process stopped, as on a slow
     * network), then idles the main looper for a second, long enough for them to arrive.
     */
    fun holdingAnswers(block: () -> Unit) {
        signal("STOP")
        try {
            block()
        } finally {
            signal("CONT")
        }
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun signal(name: String) = check(ProcessBuilder("kill", "-$name", process.pid().toString()).start().waitFor() == 0)

    /** What the server stored, as its JSON text. */
    fun stored(): String = dataFile.readText()
}
