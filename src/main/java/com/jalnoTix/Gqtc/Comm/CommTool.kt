/*
 * Opens the link to the configured server: it fetches UdpComm with Config.SERVER_IP and
 * Config.PROT, starts its send and receive thread, then sends five empty byte arrays one after
 * another.
 */
package com.jalnoTix.Gqtc.Comm

import com.jalnoTix.Gqtc.Config

object CommTool
{

    fun rtsp_open()
    {
        // The thread is started before any of the five sends below.
        UdpComm.getInstance(
            Config.SERVER_IP,
            Config.PROT,
        ).initSendRecvThread()
        UdpComm.getInstance(Config.SERVER_IP, Config.PROT)
                .send(byteArrayOf())
        UdpComm.getInstance(Config.SERVER_IP, Config.PROT)
                .send(byteArrayOf())
        UdpComm.getInstance(Config.SERVER_IP, Config.PROT)
                .send(byteArrayOf())
        UdpComm.getInstance(Config.SERVER_IP, Config.PROT)
                .send(byteArrayOf())
        UdpComm.getInstance(Config.SERVER_IP, Config.PROT)
                .send(byteArrayOf())
    }
}
