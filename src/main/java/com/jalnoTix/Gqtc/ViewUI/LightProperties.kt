package com.jalnoTix.Gqtc.ViewUI

// 补光灯模式: the ordinal is the mode handed to IjkVideoView.setLedLight
enum class LightProperties {
    AUTO,
    OFF
}
