package io.pelnoria.swiff.ui

import io.pelnoria.swiff.data.AppContainer
import io.pelnoria.swiff.data.remoteplay.ControlMessage
import io.pelnoria.swiff.data.remoteplay.LocalGameMatch

/** Resolves the save namespace of an incoming [hello] against this device's game identity. */
internal suspend fun resolveJoinMatch(container: AppContainer, hello: ControlMessage.Hello): LocalGameMatch? =
    container.gameIdentity.resolve(hello.saveNamespace)
