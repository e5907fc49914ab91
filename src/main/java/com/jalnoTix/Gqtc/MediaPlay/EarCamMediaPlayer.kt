package com.jalnoTix.Gqtc.MediaPlay

import com.jalnoTix.Gqtc.Config
import com.jalnoTix.Gqtc.MainActivity

import tv.danmaku.ijk.media.widget.IjkMpOptions
import tv.danmaku.ijk.media.widget.IjkVideoView

object EarCamMediaPlayer
{
    lateinit var videoView:IjkVideoView

    fun InitMediaPlayer()
    {
        videoView = IjkVideoView(MainActivity.instance)
        val options = IjkMpOptions.defaultOptions()
        options.setPlayerOption("mediacodec", 0L)
        options.setPlayerOption("readtimeout", 5000000L)
        options.setPlayerOption("preferred-image-type", 0L)
        options.setPlayerOption("image-quality-min", 2L)
        options.setPlayerOption("image-quality-max", 20L)
        options.setPlayerOption("preferred-video-type", 2L)
        options.setPlayerOption("video-need-transcoding", 1L)
        options.setPlayerOption("", 1L)
        options.setPlayerOption("video-quality-min", 2L)
        options.setPlayerOption("video-quality-max", 20L)
        options.setPlayerOption("x264-option-preset", 0L)
        options.setPlayerOption("x264-option-tune", 5L)
        options.setPlayerOption("x264-option-profile", 1L)
        options.setPlayerOption("x264-params","")
        options.setPlayerOption("auto-drop-record-frame", 3L)
        options.setCodecOption("err_detect","explode")
        videoView.setRender(2)
        videoView.setAspectRatio(1)
        videoView.setVideoPath(Config.RTSP_URL)
        videoView.setOptions(options)
    }
}
