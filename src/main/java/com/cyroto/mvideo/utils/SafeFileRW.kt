/*
 * Guards file access with one read-write lock per instance: reads may overlap each other, while a
 * save excludes all reads and saves on that instance.
 */
package com.cyroto.mvideo.utils

import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock

class SafeFileRW {

    private val lock = ReentrantReadWriteLock()

    fun read(path: String): String?{
        var oFileContent: String?
        lock.readLock().lock()
        try {
            oFileContent = File(path).readText()
        } catch (e: Exception) {
            // Any read failure, such as a missing file, gives null instead of throwing.
            oFileContent = null
        } finally {
            lock.readLock().unlock()
        }
        return oFileContent
    }

    fun save(content: String, path: String) {
        lock.writeLock().lock()
        try {
            File(path).writeText(content)
        } catch (e: Exception) {
            // Write failures are printed and not rethrown.
            e.printStackTrace()
        } finally {
            lock.writeLock().unlock()
        }
    }
}
