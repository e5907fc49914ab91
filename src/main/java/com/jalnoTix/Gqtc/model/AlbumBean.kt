/*
 * Holds an album name; path and id are accepted but never stored.
 */
package com.jalnoTix.Gqtc.model

class AlbumBean(var name: String, path: String, id: Long) {
}
