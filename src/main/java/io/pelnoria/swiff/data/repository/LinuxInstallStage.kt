package io.pelnoria.swiff.data.repository

/** Phases of a Linux-build install. */
enum class LinuxInstallStage { DOWNLOADING, EXTRACTING, FINISHING }
