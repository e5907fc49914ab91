/*
 * Subclasses the AndroidX FileProvider unchanged, giving the app its own provider class.
 */
package com.jalnoTix.Gqtc

class FileProvider : androidx.core.content.FileProvider() {}
