// Stand-in for the AIDL interface com.caldavio.socialsdk.rpc.IDiscordRpcConnection (one open
// connection to the Discord app's RPC service).
package com.caldavio.socialsdk.rpc;

import android.os.RemoteException;

public interface IDiscordRpcConnection {
  void sendFrame(String payload) throws RemoteException;

  void disconnect() throws RemoteException;
}
