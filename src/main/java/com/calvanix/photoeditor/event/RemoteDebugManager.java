/*
 * Connects to an outside debug service as a bound service and forwards event log lines to it.
 * bindService turns the action into an explicit intent when exactly one service handles it. On
 * connection, serviceConnection fetches the service's JSON config and parses it into
 * configuration. logRemote then forwards messages only while both enableLogger is set and the
 * connection is live. Until a connection is made, isConnected is false and EventLogger sends
 * nothing here.
 */
package com.calvanix.photoeditor.event;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.bytedance.common.utility.g;
import com.google.gson.Gson;
import com.calvanix.photoeditor.util.GsonHolder;

import java.util.List;

import remote.debug.IRemoteDebugger;

public final class RemoteDebugManager {
  /**
   * Static and set only by serviceConnection. It is non-null exactly while a service is connected.
   */
  private static IRemoteDebugger remoteDebugger;
  private static final RemoteDebugManager INSTANCE = new RemoteDebugManager();
  /**
   * Defaults apply until a config is received. enableLogger is false by default, so nothing is
   * forwarded before that.
   */
  private Configuration configuration = new Configuration();

  private RemoteDebugManager() {

  }

  public static RemoteDebugManager getInstance() {
    return INSTANCE;
  }

  // Returns an explicit intent only when exactly one service handles the action
  private static Intent resolveService(Context ctx, Intent intent) {
    PackageManager pm = ctx.getPackageManager();
    List<ResolveInfo> infos = pm.queryIntentServices(intent, 0);
    // Zero or several matching services give null, and bindService then does not bind at all.
    if (null != infos && infos.size() == 1) {
      ResolveInfo info = infos.get(0);
      String packageName = info.serviceInfo.packageName;
      String className = info.serviceInfo.name;
      ComponentName component = new ComponentName(packageName, className);
      Intent myIntent = new Intent(intent);
      myIntent.setComponent(component);
      return myIntent;
    }
    return null;
  }

  public void bindService(Context ctx) {
    Intent intent = new Intent("tc.epobserver.service.MainService");
    intent = resolveService(ctx, intent);
    if (null != intent) {
      // BIND_AUTO_CREATE starts the service if needed. The result arrives later in
      // serviceConnection.
      ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  public boolean isConnected() {
    return null != remoteDebugger;
  }

  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // From here isConnected is true, even if fetching the config below fails.
      remoteDebugger = IRemoteDebugger.Stub.asInterface(service);
      try {
        if (null != remoteDebugger) {
          String configJson = remoteDebugger.getConfig();
          g.b("RDebugManager", "remoteDebugger.getConfig = " + configJson);
          Gson gson = GsonHolder.getInstance().getGson();
          Configuration parsed = gson.fromJson(configJson, Configuration.class);
          // Gson returns null for null or empty JSON, and the defaults are used in that case.
          configuration = null != parsed ? parsed : new Configuration();
        } else {
          configuration = new Configuration();
        }
      } catch (RemoteException e) {
        e.printStackTrace();
        configuration = new Configuration();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // The last configuration is kept, but logRemote sends nothing while remoteDebugger is null.
      remoteDebugger = null;
    }
  };

  /**
   * Every message is sent with code 0.
   */
  public void logRemote(String msg) {
    if (configuration.enableLogger) {
      try {
        if (null != remoteDebugger) {
          g.b("RDebugManager", "remoteDebugger.onUpdate " + msg);
          remoteDebugger.onUpdate(0, msg);
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }

    }
  }
}
