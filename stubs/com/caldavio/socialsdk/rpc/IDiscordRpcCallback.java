// Stand-in for the AIDL interface com.caldavio.socialsdk.rpc.IDiscordRpcCallback (frames and close
// events sent back by the Discord app's RPC service); the app implements its Stub.
package com.caldavio.socialsdk.rpc;

import android.os.Binder;
import android.os.RemoteException;

public interface IDiscordRpcCallback {
  void onFrame(String payload) throws RemoteException;

  void onClose(int code, String reason) throws RemoteException;

  abstract class Stub extends Binder implements IDiscordRpcCallback {}
}
