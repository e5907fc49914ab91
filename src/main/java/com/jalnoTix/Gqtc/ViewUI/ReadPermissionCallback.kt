package com.jalnoTix.Gqtc.ViewUI

// 用于内存卡读写权限的申请返回
val ReadPermissionCallback: (isGranted: Boolean) -> Unit = { _ -> }
