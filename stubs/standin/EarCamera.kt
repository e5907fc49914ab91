// Stand-in for the Wi-Fi ear camera, a device that can't run here. On 127.0.0.1 it answers every
// UDP datagram with a status packet [angle high byte, angle low byte, battery] from the values its
// caller sets, and accepts TCP connections on its RTSP port, where the IjkVideoView stand-in checks
// that the stream is there. It sends no video.
package standin

import java.io.Closeable
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class EarCamera : Closeable {
    private val loopback = InetAddress.getLoopbackAddress()
    private val udp = DatagramSocket(0, loopback)
    @Volatile private var rtsp: ServerSocket? = null

    @Volatile var angle = 0
    @Volatile var battery = 100
    /** False: datagrams are counted but not answered, as by a camera that is off. */
    @Volatile var answering = true
    val received = AtomicInteger()
    val udpPort: Int = udp.localPort
    val rtspPort: Int

    init {
        rtspPort = startStream(0)
        thread(isDaemon = true, name = "EarCamera-udp") {
            val buffer = ByteArray(1024)
            while (!udp.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    udp.receive(packet)
                    received.incrementAndGet()
                    if (answering) {
                        val status = byteArrayOf((angle shr 8).toByte(), angle.toByte(), battery.toByte())
                        udp.send(DatagramPacket(status, status.size, packet.socketAddress))
                    }
                } catch (e: IOException) {
                    break
                }
            }
        }
    }

    val rtspUrl get() = "rtsp://127.0.0.1:$rtspPort/webcam"

    /** Opens the RTSP port again after [stopStream]. */
    fun startStream() {
        startStream(rtspPort)
    }

    private fun startStream(port: Int): Int {
        val server = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress(loopback, port)) }
        rtsp = server
        thread(isDaemon = true, name = "EarCamera-rtsp") {
            while (!server.isClosed) {
                try {
                    server.accept().close()
                } catch (e: IOException) {
                    break
                }
            }
        }
        return server.localPort
    }

    fun stopStream() {
        rtsp?.close()
    }

    override fun close() {
        stopStream()
        udp.close()
    }
}
