/*
 * Detects once per process whether the device can use accelerated graphics, and picks the default
 * Direct3D renderer and Vulkan driver from that. The GPU renderer string is read through a
 * throwaway EGL context. Three lazy values build on that string and on whether the system libdrm
 * file exists. Reading deviceSupportsAcceleration also forces gpuRenderer, systemDriverAvailable
 * and adrenoModel through its log line.
 */
package io.pelnoria.swiff.linux.wine

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.Log
import java.io.File

object GraphicsSupport {
    private const val SystemDrmLibrary = "/system/lib64/libdrm.so"

    /** The renderer string reported by the device GPU. */
    val gpuRenderer: String by lazy { queryGpuRenderer() }

    /**
     * Accélération prise en charge par cet appareil. Elle dépend à la fois de
     * l'Adreno reconnu et de la présence de libdrm.
     */
    val deviceSupportsAcceleration: Boolean by lazy {
        // The renderer string is matched as a case-insensitive substring. An empty string from a
        // failed query gives false.
        val adreno = gpuRenderer.contains("adreno", ignoreCase = true)
        Log.i("Runtime", "Graphics acceleration support: renderer='$gpuRenderer' adreno=$adreno libdrm=$systemDriverAvailable model=$adrenoModel")
        // Both conditions are required. An Adreno GPU without the libdrm file, or libdrm with any
        // other GPU, reports no acceleration.
        systemDriverAvailable && adreno
    }

    /** La bibliothèque libdrm du système est-elle présente ? */
    val systemDriverAvailable: Boolean by lazy {
        File(SystemDrmLibrary).exists()
    }

    /**
     * Le numéro de modèle Adreno, ex. 750 pour un Adreno 750.
     */
    val adrenoModel: Int by lazy {
        // Non-Adreno and empty renderer strings give 0, which turnipEnvironment treats as below
        // every model threshold.
        if (!gpuRenderer.contains("adreno", ignoreCase = true)) return@lazy 0
        // Takes the first run of three or four digits anywhere in the string, so "Adreno (TM) 750"
        // gives 750. With no such run the result is 0.
        Regex("(\\d{3,4})").find(gpuRenderer)?.value?.toIntOrNull() ?: 0
    }

    /** The graphics choice a machine gets before the user overrides anything. */
    val defaultRenderer: Direct3DRenderer
        get() = if (deviceSupportsAcceleration) Direct3DRenderer.DXVK else Direct3DRenderer.NONE

    /**
     * WRAPPER needs the system libdrm file; without it the default is VORTEK, the same fallback
     * resolveGraphicsDriver applies.
     */
    val defaultDriver: GraphicsDriver
        get() = if (systemDriverAvailable) GraphicsDriver.WRAPPER else GraphicsDriver.VORTEK

    /**
     * Returns "" on any failure, after logging a warning, so callers never see an exception.
     */
    private fun queryGpuRenderer(): String {
        var display: EGLDisplay? = null
        var context: EGLContext? = null
        var surface: EGLSurface? = null
        return runCatching {
            // Each EGL handle is stored in an outer variable so the cleanup block can release
            // whatever was created before a failure.
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            check(display != EGL14.EGL_NO_DISPLAY) { "No EGL display" }
            val version = IntArray(2)
            check(EGL14.eglInitialize(display, version, 0, version, 1)) {
                "EGL could not be initialised"
            }
            val configAttributes = intArrayOf(
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            val configured = EGL14.eglChooseConfig(
                display,
                configAttributes,
                0,
                configs,
                0,
                1,
                count,
                0
            )
            check(configured && count[0] > 0) { "No EGL configuration" }
            val contextAttributes = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
            context = EGL14.eglCreateContext(
                display,
                configs[0],
                EGL14.EGL_NO_CONTEXT,
                contextAttributes,
                0
            )
            check(context != EGL14.EGL_NO_CONTEXT) { "No EGL context" }
            val surfaceAttributes = intArrayOf(
                EGL14.EGL_WIDTH, 1,
                EGL14.EGL_HEIGHT, 1,
                EGL14.EGL_NONE
            )
            // A 1x1 pbuffer gives the context a surface to be current on without any window.
            surface = EGL14.eglCreatePbufferSurface(
                display,
                configs[0],
                surfaceAttributes,
                0
            )
            // glGetString only returns a value while a context is current on this thread.
            check(EGL14.eglMakeCurrent(display, surface, surface, context)) {
                "The EGL context is not current"
            }
            // A null renderer string becomes "".
            GLES20.glGetString(GLES20.GL_RENDERER).orEmpty()
        }.onFailure { Log.w("Runtime", "The GPU renderer could not be read: ${it.message}") }.also {
            // Runs after both success and failure: it unbinds the context, destroys the surface
            // and context, then terminates the display. Errors raised here are swallowed, so they
            // cannot replace the result.
            runCatching {
                display?.let { current ->
                    EGL14.eglMakeCurrent(
                        current,
                        EGL14.EGL_NO_SURFACE,
                        EGL14.EGL_NO_SURFACE,
                        EGL14.EGL_NO_CONTEXT
                    )
                    surface?.let { EGL14.eglDestroySurface(current, it) }
                    context?.let { EGL14.eglDestroyContext(current, it) }
                    EGL14.eglTerminate(current)
                }
            }
        }.getOrDefault("")
    }
}
