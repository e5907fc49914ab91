/*
 * Holds the video stream's connection settings and builds the player options. Each getVideoOptions
 * call creates a new IjkMpOptions, fills in its player, format and codec options, and returns it.
 */
package com.jalnoTix.Gqtc

import tv.danmaku.ijk.media.widget.IjkMpOptions

/**
 * RTSP_URL reads SERVER_IP only once, when this object is initialised, so assigning SERVER_IP
 * later does not change RTSP_URL.
 */
object Config {

    //服务器IP地址
    var SERVER_IP= "192.168.1.1"

    //端口
    var PROT = 7099

    //视屏流地址
    var RTSP_URL = "rtsp://$SERVER_IP:7070/webcam"

    //视屏播放器网络超时重试时间设置，标准:秒
    var retryTimeOut = 40

    // 选项类别：4 = player，1 = format，2 = codec
    fun getVideoOptions(): IjkMpOptions {
        // A new instance per call, so options set by one caller do not leak into another.
        val options = IjkMpOptions()
        //开启硬解码
        options.setOption(
            4,
            "mediacodec",
            1L
        )
        //声音播放设置。值为1时，通过opensles接口播放声音；值为0时，通过audiotrack接口播放声音
        options.setOption(4, "opensles", 0L)
        options.setOption(4, "overlay-format", 842225234L)
        //开启丢帧
        options.setOption(4, "framedrop", 1L)
        //准备完成后不自动播放
        options.setOption(4, "start-on-prepared", 0L)
        //init Socket params  这边的 初始化连接的设置参数的是 initial_timeout ，而不是 stimeout
        options.setOption(1, "initial_timeout", 500 * 1000L)  // 初始化
        // Same 500 * 1000 = 500000 as initial_timeout. On the microsecond scale that readtimeout
        // below uses (5 * 1000000 = 5 s), this is 0.5 s.
        options.setOption(1, "timeout", 500 * 1000L)
        options.setOption(
            1,
            "http-detect-range-support",
            0L
        )
        options.setOption(2, "skip_loop_filter", 48L)
        options.setOption(
            4,
            "rtp-jpeg-parse-packet-method",
            0L
        )
        //解码模式（软解、硬解）
        options.setPlayerOption("mediacodec", 0L)
        //播放超时极限最大时间设置
        options.setPlayerOption("readtimeout", 5 * 1000000L) // 5 Second
        //重连次数
        options.setPlayerOption("reconnect", 3L)
        // flush_packets, with the very short analyzeduration and the 10240-byte probesize that
        // follow, keeps stream probing short before playback starts.
        options.setFormatOption("flush_packets", 1L)
        options.setFormatOption("analyzeduration", 1L)
        options.setFormatOption("probesize", 10240L)
        options.setFormatOption(
            "timeout",
            10000000L
        )//设置超时 10S
        // Unlike the numeric options, this value is a string and selects UDP as the RTSP
        // transport.
        options.setFormatOption("rtsp_transport", "udp")
        options.setFormatOption(
            "dns_cache_clear",
            1L            //清除DNS缓存
        )

        options.setPlayerOption(
            "preferred-image-type",
            0L
        )
        //设置图片质量
        options.setPlayerOption(
            "image-quality-min",
            5L
        )
        //设置图片质量
        options.setPlayerOption(
            "image-quality-max",
            21L
        )
        options.setPlayerOption(
            "preferred-video-type",
            2L
        )
        options.setPlayerOption(
            "video-need-transcoding",
            1L
        )
        options.setPlayerOption(
            "mjpeg-pix-fmt",
            1L
        )
        // Sets the video quality range to 2 through 15, next to the 5 to 21 image range above.
        options.setPlayerOption("video-quality-min", 2L)
        options.setPlayerOption("video-quality-max", 15L)
        //低延迟参数
        options.setPlayerOption("x264-option-preset", 0L)
        options.setPlayerOption("x264-option-tune", 5L)
        options.setPlayerOption("x264-option-profile", 1L)
        options.setPlayerOption(
            "x264-params",
            "crf=23"
        )         // CRF 23
        options.setPlayerOption(
            "auto-drop-record-frame",
            5L
        )
        options.setPlayerOption(
            "max-fps",
            30L
        )                              //最大帧率
        // Codec options use category 2, and this value is passed as a string.
        options.setCodecOption("err_detect", "explode")                                      //  "err_detect  error detection"
        // The caller gets a fully built options object and applies it to the player.
        return options
    }

}
