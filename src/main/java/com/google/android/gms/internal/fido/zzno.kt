/*
 * Builds Runnable, zzxo and zzxp wrappers that capture the zzng returned by zzmm.zzb(false) when
 * the wrapper is built, not when it runs. zza pairs it with a new empty Ref, whose element zznn
 * requires to be null.
 */
package com.google.android.gms.internal.fido

import android.annotation.SuppressLint
import java.util.HashMap
import java.util.Random
import kotlin.jvm.internal.Ref

@SuppressLint("TikTok.UnpropagatedTraceOnStartActivity")
object zzno {
  init {
    Math.abs(Random().nextInt())
    HashMap<Any, Any>()
  }

  @JvmStatic
  fun zza(runnable: Runnable): Runnable {
    val context: zzng = zzmm.zzb(false)
    val contextRef = Ref.ObjectRef<zznr?>()
    return zznn(contextRef, context, runnable)
  }

  @JvmStatic
  fun zzb(delegate: zzxo): zzxo {
    val context: zzng = zzmm.zzb(false)
    return zznl(context, delegate)
  }

  @JvmStatic
  fun zzc(delegate: zzxp): zzxp {
    val context: zzng = zzmm.zzb(false)
    return zznm(context, delegate)
  }
}
