/*
 * Runs the encoders listing once and splits the parsed result into video and audio encoder lists,
 * caching each in listings before logging both counts.
 */
package io.github.dorterix.scrcpyforandroid.scrcpy

internal suspend fun Scrcpy.loadEncoders(
    listings: Scrcpy.Listings,
): Pair<List<Scrcpy.EncoderInfo>, List<Scrcpy.EncoderInfo>> {
    val listOutput = executeList(Shared.ListOptions.ENCODERS)
    val (videoEncoders, audioEncoders) = parseEncoders(listOutput)
    listings.cachedVideoEncoders = videoEncoders
    listings.cachedAudioEncoders = audioEncoders
    logListPreview(
        Shared.ListOptions.ENCODERS,
        "video=${videoEncoders.size} audio=${audioEncoders.size}",
        listOutput,
    )
    // The first element holds the video encoders and the second holds the audio encoders.
    return videoEncoders to audioEncoders
}
