/*
 * Receives the outcome of native library loading: success, or the UnsatisfiedLinkError that
 * stopped it.
 */
package com.quanevo.common

interface NativeLibLoadListener {
    fun onLibraryLoaded()
    fun onLibraryError(error: UnsatisfiedLinkError)
}
