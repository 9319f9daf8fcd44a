// Stand-in for the AIDL interface com.caldavio.socialsdk.rpc.IDiscordRpcService (the Discord app's
// RPC sign-in service). No remote service can be reached here: the object asInterface returns
// opens no connection (connect returns null, which the caller treats as a refused handshake).
package com.caldavio.socialsdk.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IDiscordRpcService {
  IDiscordRpcConnection connect(long applicationId, String version, IDiscordRpcCallback callback)
      throws RemoteException;

  abstract class Stub extends Binder implements IDiscordRpcService {
    public static IDiscordRpcService asInterface(IBinder binder) {
      if (binder == null) return null;
      return (applicationId, version, callback) -> null;
    }
  }
}
