package io.pelnoria.swiff.data.remote

private const val DownloadBufferBytes = 128 * 1024
