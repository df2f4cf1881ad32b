/*
 * Keeps a socket.io connection open inside a started Android service and turns selected server
 * events into EventBus posts. onCreate takes the socket owned by MyApplication, registers one
 * listener per SocketConfig event plus the connection listeners, then connects. onDestroy
 * disconnects and detaches the connection listeners. Some events are only logged. courier_totle
 * and the jump_* events parse the first payload argument as an int and post an Intent whose action
 * is the event's enum name, so subscribers tell events apart by that action string. The connection
 * listeners share the isConnected flag, and repeated connect errors stop the service.
 */
package pridania.user.model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import pridania.user.MyApplication;
import pridania.user.model.bean.enums.SocketConfig;
import pridania.user.utils.Log;
import pridania.user.utils.http.GsonUtils;

import org.greenrobot.eventbus.EventBus;

public class SocketService extends Service {

    public static final String ACTION = "pridania.user.SocketService";

    private final String TAG = "Socket处理服务";

    private Socket socket;

    /**
     * onConnect sets this to true, while onDisconnect and onConnectError set it to false.
     */
    private Boolean isConnected = false;

    private String orderId = "";

    private String locationKey = "";

    private Emitter.Listener onConnect = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {

            // Only the change from disconnected to connected is logged. Repeated connect events
            // while already connected do nothing.
            if (!isConnected) {

                Log.e(TAG, "onConnect\nsocket连线=" + GsonUtils.getInstance().toJson(
                        objects));
                isConnected = true;


            }
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {
            Log.e(TAG, "onDisconnect\nsocket掉线=" + GsonUtils.getInstance().toJson(
                    objects));

            isConnected = false;
        }
    };
    /**
     * These three fields throttle error handling. lastErrorLogTime starts at 0, so the first error
     * always passes the 60000 ms gate.
     */
    long lastErrorLogTime;
    long waitTime = 60000;
    int errorNum;
    private Emitter.Listener onConnectError = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {
            long currentTime = System.currentTimeMillis();
            // An error is logged and counted only if more than waitTime has passed since the last
            // logged one. For example, errors at 0 s, 10 s and 70 s give two logged errors, not
            // three.
            if ((currentTime - lastErrorLogTime) > waitTime) {
                lastErrorLogTime = currentTime;
                Log.e(TAG, "onConnectError=" + errorNum + "\nsocket连接错误=" +
                        GsonUtils.getInstance().toJson(objects));
                // errorNum counts logged errors, not every error. The log line above shows the
                // value from before this increment, so the first log shows 0.
                errorNum += 1;
            }
            isConnected = false;
            // The count reaches 6 only after six logged errors, each at least a minute apart, so
            // the service stops after roughly five minutes of repeated failures. Timeouts share
            // this listener and add to the same count.
            if (errorNum == 6) {
                stopSelf();
            }
        }
    };
    private Emitter.Listener join = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {
            Log.e(TAG, "join\n进入房间=" + SocketConfig.join.name() + "\t" + SocketConfig.join.getChName());
        }
    };

    private Emitter.Listener call = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {
            Log.e(TAG, "call\n呼叫=" + SocketConfig.call.getChName());

        }
    };

    private Emitter.Listener closeOrder = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {

            Log.e(TAG, "closeOrder=" + SocketConfig.closeOrder.getChName());
        }
    };

    private Emitter.Listener courier_totle = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {
            Log.i(TAG, "courier_totle=" + GsonUtils.getInstance().toJson(objects));
            Log.e(TAG, "courier_totle=" + SocketConfig.courier_totle.getChName() +
                    "\t" + SocketConfig.courier_totle.name());
            // The Intent is used only as an event carrier on EventBus. Its action is the enum
            // name, and its extras hold the data.
            Intent intent = new Intent(SocketConfig.courier_totle.name());
            // The payload's first argument is parsed as text: "7" becomes 7. A non-numeric value
            // throws NumberFormatException, and an empty argument list throws
            // ArrayIndexOutOfBoundsException.
            intent.putExtra("num", Integer.parseInt(objects[0].toString()));
            EventBus.getDefault().post(intent);
        }
    };

    private Emitter.Listener disconnect = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {
            Log.i(TAG, "disconnect=" + GsonUtils.getInstance().toJson(objects));
            Log.e(TAG, "disconnect=" + SocketConfig.disconnect.getChName());


        }
    };

    private Emitter.Listener jump_ship = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {
            Log.i(TAG, "jump_ship=" + GsonUtils.getInstance().toJson(objects));
            Log.e(TAG, "jump_ship=" + SocketConfig.jump_ship.getChName());

            Intent intent = new Intent(SocketConfig.jump_ship.name());

            // Same parsing as courier_totle, but the value goes into the courier_id extra.
            intent.putExtra("courier_id", Integer.parseInt(objects[0].toString()));

            EventBus.getDefault().post(intent);

        }
    };

    private Emitter.Listener jump_fillsingle = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {
            Log.i(TAG, "jump_fillsingle=" + GsonUtils.getInstance().toJson(objects));
            Log.e(TAG, "jump_fillsingle=" + SocketConfig.jump_fillsingle.getChName());
            Intent intent = new Intent(SocketConfig.jump_fillsingle.name());

            // A null first argument takes the int 0 branch. The ternary's result is then passed to
            // String.valueOf, which gives "0", so courier_id becomes 0 instead of throwing.
            intent.putExtra("courier_id", Integer.parseInt(String.valueOf(objects[0] != null ? objects[0].toString() : 0)));

            EventBus.getDefault().post(intent);
        }
    };

    private Emitter.Listener jump_waitpayment = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {
            Log.i(TAG, "jump_waitpayment=" + GsonUtils.getInstance().toJson(objects));
            Log.e(TAG, "jump_waitpayment=" + SocketConfig.jump_waitpayment.getChName());
            Intent intent = new Intent(SocketConfig.jump_waitpayment.name());
            intent.putExtra("courier_id", Integer.parseInt(objects[0].toString()));


            EventBus.getDefault().post(intent);
        }
    };
    private Emitter.Listener deleteOrder = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {

            Log.i(TAG, "deleteOrder=" + GsonUtils.getInstance().toJson(objects));
            Log.e(TAG, SocketConfig.deleteOrder.name() + "=" + SocketConfig.deleteOrder.getChName());
        }
    };

    private Emitter.Listener jump_refresh = new Emitter.Listener() {

        @Override
        public void call(Object... objects) {
            Log.i(TAG, "jump_refresh=" + GsonUtils.getInstance().toJson(objects));
            Log.e(TAG, "jump_refresh=" + SocketConfig.jump_refresh.getChName());

            Intent intent = new Intent(SocketConfig.jump_refresh.name());
            intent.putExtra("courier_id", Integer.parseInt(objects[0].toString()));

            EventBus.getDefault().post(intent);
        }
    };

    public static boolean isLine = false;

    public SocketService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, and the service runs only as a started
        // service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so the listeners are registered once even if
        // the service is started again while it is running.
        initSocket();
    }

    private void initSocket() {
        // The socket belongs to MyApplication and is not created here, so these listeners attach
        // to that shared instance.
        socket = MyApplication.getInstance().getSocket();
        socket.on(Socket.EVENT_CONNECT, onConnect);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        // Timeouts go to the error listener, so they are throttled and counted the same way as
        // connect errors.
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        socket.on(SocketConfig.join.toString(), join);
        socket.on(SocketConfig.call.toString(), call);
        socket.on(SocketConfig.courier_totle.toString(), courier_totle);
        socket.on(SocketConfig.closeOrder.toString(), closeOrder);
        socket.on(SocketConfig.disconnect.toString(), disconnect);
        socket.on(SocketConfig.jump_ship.toString(), jump_ship);
        socket.on(SocketConfig.jump_fillsingle.toString(), jump_fillsingle);
        socket.on(SocketConfig.jump_waitpayment.toString(), jump_waitpayment);
        socket.on(SocketConfig.deleteOrder.toString(), deleteOrder);
        socket.on(SocketConfig.jump_refresh.toString(), jump_refresh);
        // Listeners are registered before connect(), so an early event such as EVENT_CONNECT
        // reaches its listener.
        socket.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        socket.disconnect();
        socket.off(Socket.EVENT_CONNECT, onConnect);
        socket.off(Socket.EVENT_DISCONNECT, onDisconnect);
        socket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
        socket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);

    }
}
