/*
 * Declares a one-method contract for accepting a ByteBuffer region, given by offset and size,
 * along with integer flags.
 */
package io.pelnoria.swiff.data.remoteplay

import java.nio.ByteBuffer

interface AudioSink { fun write(buffer: ByteBuffer, offset: Int, size: Int, flags: Int) }
