/*
 * Builds the IjkVideoView that plays Config.RTSP_URL, storing it in the shared videoView field.
 * InitMediaPlayer must run before anything reads that field, and it creates the view from
 * MainActivity.instance, so that instance has to be set first.
 */
package com.jalnoTix.Gqtc.MediaPlay

import com.jalnoTix.Gqtc.Config
import com.jalnoTix.Gqtc.MainActivity

import tv.danmaku.ijk.media.widget.IjkMpOptions
import tv.danmaku.ijk.media.widget.IjkVideoView

object EarCamMediaPlayer
{
    // Reading this before InitMediaPlayer has run throws UninitializedPropertyAccessException.
    lateinit var videoView:IjkVideoView

    fun InitMediaPlayer()
    {
        videoView = IjkVideoView(MainActivity.instance)
        var ioptions = IjkMpOptions.defaultOptions()
        ioptions.setPlayerOption("mediacodec", 0L)
        ioptions.setPlayerOption("readtimeout", 5000000L)
        ioptions.setPlayerOption("preferred-image-type", 0L)
        ioptions.setPlayerOption("image-quality-min", 2L)
        ioptions.setPlayerOption("image-quality-max", 20L)
        ioptions.setPlayerOption("preferred-video-type", 2L)
        ioptions.setPlayerOption("video-need-transcoding", 1L)
        ioptions.setPlayerOption("", 1L)
        ioptions.setPlayerOption("video-quality-min", 2L)
        ioptions.setPlayerOption("video-quality-max", 20L)
        ioptions.setPlayerOption("x264-option-preset", 0L)
        ioptions.setPlayerOption("x264-option-tune", 5L)
        ioptions.setPlayerOption("x264-option-profile", 1L)
        ioptions.setPlayerOption("x264-params","")
        ioptions.setPlayerOption("auto-drop-record-frame", 3L)
        // With ffmpeg's err_detect set to explode, the decoder stops on a detected stream error
        // instead of concealing it.
        ioptions.setCodecOption("err_detect","explode")
        videoView.setRender(2)
        videoView.setAspectRatio(1)
        // The path is set before the option set is attached.
        videoView.setVideoPath(Config.RTSP_URL)
        videoView.setOptions(ioptions)
    }
}
