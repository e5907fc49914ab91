package com.jalnoTix.Gqtc.Comm

import com.jalnoTix.Gqtc.utilities.LogUtil
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/**
 * The UDP link to the camera at ip:port: one socket, one receive thread that hands each datagram
 * to callback, and one sender thread, so that callers on the main thread never touch the network.
 */
class UdpComm private constructor(private val ip: String, private val port: Int) {
    var callback: ((ByteArray) -> Unit)? = null
    private var socket: DatagramSocket? = null
    private var closed = false
    private val sender = Executors.newSingleThreadExecutor()

    @Synchronized
    fun initSendRecvThread() {
        if (closed || socket != null) return
        val udp = DatagramSocket()
        socket = udp
        Thread({
            val buffer = ByteArray(1024)
            while (!udp.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    udp.receive(packet)
                } catch (e: IOException) {
                    break
                }
                callback?.invoke(packet.data.copyOf(packet.length))
            }
        }, "UdpComm-receive").apply { isDaemon = true }.start()
    }

    fun send(data: ByteArray) {
        val udp = socket ?: return
        try {
            sender.execute {
                try {
                    udp.send(DatagramPacket(data, data.size, InetAddress.getByName(ip), port))
                } catch (e: IOException) {
                    LogUtil.e(e)
                }
            }
        } catch (e: RejectedExecutionException) {
            // closed meanwhile
        }
    }

    fun closeClient() {
        synchronized(this) {
            closed = true
            socket?.close()
            sender.shutdown()
        }
        synchronized(UdpComm) {
            if (instance === this) instance = null
        }
    }

    companion object {
        private var instance: UdpComm? = null

        /** The one open link for ip:port; a new one once it is closed or the address changes. */
        @Synchronized
        fun getInstance(ip: String, port: Int): UdpComm {
            instance?.let { if (it.ip == ip && it.port == port) return it else it.closeClient() }
            return UdpComm(ip, port).also { instance = it }
        }
    }
}
