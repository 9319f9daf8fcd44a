/*
 * Keeps a binding to an RPC service exposed by another installed app and passes the service's
 * frames and close events to native code through the stored native context. connect picks the
 * first candidate package whose service resolves and binds to it; once the binding completes,
 * onServiceConnected does the handshake with the saved application id and keeps the returned
 * connection. sendFrame and disconnect use that connection. connect, sendFrame and disconnect all
 * post their work to the main thread, so they update service, rpcConnection and bound in the order
 * they were called.
 */
package com.caldavio.socialsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.caldavio.socialsdk.rpc.IDiscordRpcCallback;
import com.caldavio.socialsdk.rpc.IDiscordRpcConnection;
import com.caldavio.socialsdk.rpc.IDiscordRpcService;

/**
 * Connects to the Discord app's RPC service over a bound Android service and relays frames and
 * close events to native code.
 */
public class DiscordRpcClient {
  private static final String TAG = "DiscordSocialSdk";
  private static final String RPC_SERVICE_ACTION = "com.caldavio.socialsdk.rpc.IDiscordRpcService";
  // Protocol version sent to the RPC service when connecting.
  private static final String RPC_VERSION = "1";
  private static final String[] DISCORD_PACKAGES = {"com.caldavio"};
  // Close codes reported to native code, following WebSocket close-code conventions.
  private static final int CLOSE_ABNORMAL = 1006; // unexpected service death / bind failure
  private static final int INVALID_CLIENTID = 4000; // Discord client not available

  private final long nativeContext;
  /**
   * Posted tasks run one at a time in posting order, so a disconnect called right after connect
   * runs only after bindService has been attempted.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private IDiscordRpcService service;
  private IDiscordRpcConnection rpcConnection;
  private boolean bound = false;
  /**
   * Saved by connect and read later in onServiceConnected, because the handshake can only happen
   * after binding completes; if connect is called twice, the second id is used.
   */
  private long pendingApplicationId = 0;

  public DiscordRpcClient(long nativeContext) {
    this.nativeContext = nativeContext;
  }

  // Binding must happen on the main thread, so the whole connect sequence runs there.
  public void connect(long applicationId) {
    mainHandler.post(
        () -> {
          pendingApplicationId = applicationId;
          var activity = DiscordSocialSdkInit.getEngineActivity();
          var intent = resolveServiceIntent(activity);
          if (intent == null) {
            nativeOnClose(nativeContext, INVALID_CLIENTID, "Discord client not installed");
            return;
          }
          try {
            // BIND_AUTO_CREATE starts the service if it is not already running; the result is kept
            // in bound, which disconnect checks before unbinding.
            bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
          } catch (SecurityException e) {
            Log.e(TAG, "bindService denied", e);
            nativeOnClose(nativeContext, CLOSE_ABNORMAL, "bindService denied");
            return;
          }
          // A false result leaves bound false, so the connection is unbound here rather than in
          // disconnect.
          if (!bound) {
            try {
              activity.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
              // already unbound
            }
            nativeOnClose(nativeContext, CLOSE_ABNORMAL, "bindService returned false");
          }
        });
  }

  public void sendFrame(String payload) {
    mainHandler.post(
        () -> {
          // Frames sent before the handshake succeeds or after disconnect are dropped without
          // being queued.
          if (rpcConnection == null) return;
          try {
            rpcConnection.sendFrame(payload);
          } catch (RemoteException e) {
            // A failed send is only logged; native code gets no close event for it.
            Log.e(TAG, "sendFrame failed", e);
          }
        });
  }

  // Closes the RPC connection and unbinds from the service.
  public void disconnect() {
    mainHandler.post(
        () -> {
          if (rpcConnection != null) {
            try {
              rpcConnection.disconnect();
            } catch (RemoteException ignored) {
            }
          }
          if (bound) {
            try {
              DiscordSocialSdkInit.getEngineActivity().unbindService(connection);
            } catch (IllegalArgumentException ignored) {
              // already unbound
            }
            bound = false;
          }
          // Cleared even when unbinding threw, so later sendFrame calls see no connection and drop
          // their frames.
          rpcConnection = null;
          service = null;
        });
  }

  private Intent resolveServiceIntent(Context context) {
    // Returns the first package in array order whose service resolves for the action, or null if
    // none does; connect reports null as INVALID_CLIENTID.
    for (String pkg : DISCORD_PACKAGES) {
      var intent = new Intent(RPC_SERVICE_ACTION).setPackage(pkg);
      if (context.getPackageManager().resolveService(intent, 0) != null) {
        return intent;
      }
    }
    return null;
  }

  private final ServiceConnection connection =
      new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
          service = IDiscordRpcService.Stub.asInterface(binder);
          // Native code hears about the binding before the handshake, so it can get a connected
          // event followed by a close if connect returns null or throws.
          nativeOnConnected(nativeContext);
          try {
            rpcConnection =
                service.connect(pendingApplicationId, RPC_VERSION, callback);
            if (rpcConnection == null) {
              // The service refused the connection.
              nativeOnClose(nativeContext, CLOSE_ABNORMAL, "handshake rejected");
            }
          } catch (RemoteException e) {
            Log.e(TAG, "Failed to handshake with Discord RPC service", e);
            nativeOnClose(nativeContext, CLOSE_ABNORMAL, "handshake failed");
          }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          service = null;
          rpcConnection = null;
          // bound stays true here, so a later disconnect still unbinds the connection.
          nativeOnClose(nativeContext, CLOSE_ABNORMAL, "service disconnected");
        }
      };

  private final IDiscordRpcCallback.Stub callback =
      new IDiscordRpcCallback.Stub() {
        @Override
        public void onFrame(String payload) {
          // Remote frames and close codes go straight to native code; rpcConnection is left set
          // after a remote close.
          nativeOnFrame(nativeContext, payload);
        }

        @Override
        public void onClose(int code, String reason) {
          nativeOnClose(nativeContext, code, reason);
        }
      };

  private native void nativeOnConnected(long nativeContext);
  private native void nativeOnFrame(long nativeContext, String payload);
  private native void nativeOnClose(long nativeContext, int code, String reason);
  public native void nativeFinalize(long nativeContext);

  @Override
  public void finalize() {
    // Lets native code free what the context refers to once this object is collected.
    nativeFinalize(nativeContext);
  }
}
