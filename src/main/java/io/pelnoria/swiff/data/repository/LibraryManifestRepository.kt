package io.pelnoria.swiff.data.repository

/** Version of the manifest format. */
private const val ManifestVersion = 1

/** Format name identifying our manifests. */
private const val ManifestFormat = "swiff_library"

/** The whole-library index, at the data root. */
const val LibraryManifestFile = "swiff-library.json"

/** One game folder's manifest, written next to its assets. */
const val GameManifestFile = "swiff-game.json"

/** File name of the cover image. */
const val ManifestCoverFile = "swiff-cover"

/** File name of the banner image. */
const val ManifestBannerFile = "swiff-banner"

// Manifest size limit: 8 MiB.
private const val ManifestSizeLimit = 8 * 1024 * 1024

/**
 * Log tag for the manifest code in this file.
 */
private const val LogTag = "SwiffLibraryManifest"
