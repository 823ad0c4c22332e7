/*
 * Exposes saveBundleForProfile as a function value that can be passed around.
 */
package io.github.dorterix.scrcpyforandroid.pages

internal val saveBundleForProfileRef = ::saveBundleForProfile
