package io.pelnoria.swiff.data.repository

import io.pelnoria.swiff.data.local.entity.GameDataEntity

import java.io.File

import okhttp3.Request

/**
 * relativePath and dataPack are optional and default to null.
 */
internal data class OfficialDownload(
    val request: Request,
    val file: File,
    val relativePath: String? = null,
    val dataPack: GameDataEntity? = null,
)
