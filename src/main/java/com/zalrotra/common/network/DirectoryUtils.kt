package com.zalrotra.common.network

import java.io.File

/** Deletes everything inside [dir] (files and folders), keeping the directory itself. */
fun clearDirectory(dir: File) {
    dir.listFiles()?.forEach { it.deleteRecursively() }
}
