package io.pelnoria.swiff.data.runtime

import java.io.IOException

/**
 * Executa scripts PHP.
 */
interface PhpEngine {

    /** Verdadeiro quando o executor está disponível no dispositivo. */
    val isReady: Boolean

    /** Executa um script. A saída traz cabeçalhos e corpo fornecidos pelo próprio PHP. */
    @Throws(IOException::class, InterruptedException::class)
    fun execute(request: PhpRequest): ByteArray
}
