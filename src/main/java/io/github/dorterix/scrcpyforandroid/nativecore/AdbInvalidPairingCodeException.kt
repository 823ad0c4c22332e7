/*
 * Defines an exception type that carries no message, cause or other data.
 */
package io.github.dorterix.scrcpyforandroid.nativecore

class AdbInvalidPairingCodeException : Exception()
