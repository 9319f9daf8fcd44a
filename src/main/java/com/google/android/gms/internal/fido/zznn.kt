/*
 * Runs the wrapped Runnable with zzb passed to zzmm.zzc, hands any throwable to zzmi.zza before
 * rethrowing, and in finally passes the value returned by that first call back to zzmm.zzc.
 */
package com.google.android.gms.internal.fido

import kotlin.jvm.internal.Ref

class zznn(
  @JvmField val zza: Ref.ObjectRef<zznr?>,
  @JvmField val zzb: zzng,
  @JvmField val zzc: Runnable,
) : Runnable {
  override fun run() {
    if (zza.element != null) throw NullPointerException()

    val scope = zzmm.zzd()
    val restored = zzmm.zzc(scope, zzb)
    try {
      zzc.run()
    } catch (e: Throwable) {
      zzmi.zza(e)
      throw e
    } finally {
      zzmm.zzc(scope, restored)
    }
  }

  override fun toString(): String {
    return "propagating=[$zzc]"
  }
}
