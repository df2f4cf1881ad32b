// Stand-in for the app's backend (stubs/): the socket.io server (netty-socketio, accepts Engine.IO 3 clients such as socket.io-client 1.x) between the app and couriers.
package standin.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Events from the app (a user):
 * <ul>
 * <li>{@code join(room, ...)}: joins every named room (the app sends sender_city, or user_id and
 * sender_city) and answers {@code courier_totle(n)}, n = couriers in the named cities.</li>
 * <li>{@code call(order_key, order)}: relayed as {@code call(order_key, order)} to the couriers of the
 * order's sender_city. HTTP CALL sends the same event itself, so a courier may get an order twice.</li>
 * <li>{@code closeOrder(courier_id, order_id, key_or_city)}: relayed as is to that courier, or, when
 * courier_id is 0, to the couriers of the city (or of the city of the order the key names).</li>
 * </ul>
 * Courier protocol (a test or a person playing a courier, any socket.io 1.x/2.x client):
 * <ul>
 * <li>{@code courierJoin(courier_id, city[, name, tel, company])}: registers the connection as that
 * courier in that city (a sender_city name such as "深圳市"); from then on it gets {@code call} and
 * {@code closeOrder}. Ack: (200, "ok").</li>
 * <li>{@code jump_ship(courier_id, order_id)}: takes a pend order (status ship, courier and fetch_code
 * set); {@code jump_fillsingle(courier_id, order_id)}: filling in the waybill (no change);
 * {@code jump_waitpayment(courier_id, order_id[, weight])}: collected, final weight and price, status
 * waitpayment; {@code jump_refresh(courier_id, order_id[, weight])}: corrects the weight and price.
 * Each goes on to the user's room (the user_id) as the same event with (courier_id, order_id), the
 * courier_id being the one this connection joined with. Ack: (200, "ok") or (1, reason) when refused
 * (not joined, unknown order, wrong status, another courier's order).</li>
 * </ul>
 * Payment and delivery are HTTP: POST /api/pay/notify out_trade_no (billing host), POST
 * /api/express/sign ship_no (carrier).
 */
class CourierSocket {

    static class Courier {
        int id;
        String city, name, tel, company;
    }

    private final Api api;
    private final SocketIOServer server;
    private final ObjectMapper jackson = new ObjectMapper();
    private final Map<UUID, Courier> couriers = new ConcurrentHashMap<>();

    CourierSocket(Api api, int port) {
        this.api = api;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // a restart within a minute of the last run must not fail on its TIME_WAIT connections
        config.getSocketConfig().setReuseAddress(true);
        // long-polling only: netty-socketio can lose packets and acks sent while a 1.x client upgrades to websocket
        config.setTransports(Transport.POLLING);
        server = new SocketIOServer(config);
        Class<?>[] args = {Object.class, Object.class, Object.class, Object.class, Object.class};
        server.addMultiTypeEventListener("join", this::join, args);
        server.addMultiTypeEventListener("call", this::call, args);
        server.addMultiTypeEventListener("closeOrder", this::closeOrder, args);
        server.addMultiTypeEventListener("courierJoin", this::courierJoin, args);
        for (String event : new String[]{"jump_ship", "jump_fillsingle", "jump_waitpayment", "jump_refresh"}) {
            server.addMultiTypeEventListener(event, (client, data, ack) -> courierEvent(event, client, data, ack), args);
        }
        server.addDisconnectListener(client -> couriers.remove(client.getSessionId()));
    }

    void start() {
        server.start();
    }

    /** Connected couriers in the city; in every city when city is null. */
    int courierCount(String city) {
        Set<Integer> ids = new HashSet<>();
        for (Courier c : couriers.values()) if (city == null || city.equals(c.city)) ids.add(c.id);
        return ids.size();
    }

    /** A new order for the couriers of the city (HTTP CALL). */
    void sendCall(String city, String orderKey, String orderJson) {
        try {
            server.getRoomOperations("courier/" + city).sendEvent("call", orderKey, jackson.readValue(orderJson, Map.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void join(SocketIOClient client, MultiTypeArgs data, AckRequest ack) {
        List<String> rooms = new ArrayList<>();
        for (Object room : data) {
            if (room != null) {
                client.joinRoom(String.valueOf(room));
                rooms.add(String.valueOf(room));
            }
        }
        Set<Integer> ids = new HashSet<>();
        for (Courier c : couriers.values()) if (rooms.contains(c.city)) ids.add(c.id);
        client.sendEvent("courier_totle", ids.size());
    }

    private void call(SocketIOClient client, MultiTypeArgs data, AckRequest ack) {
        if (data.size() < 1) return;
        String key = String.valueOf(data.getArgs().get(0));
        Object order = data.size() > 1 ? data.getArgs().get(1) : null;
        String city = order instanceof Map ? (String) ((Map<?, ?>) order).get("sender_city") : null;
        if (city == null) {
            Api.Order o = api.orderByKey(key);
            if (o == null) return;
            city = o.sender_city;
        }
        server.getRoomOperations("courier/" + city).sendEvent("call", key, order);
    }

    private void closeOrder(SocketIOClient client, MultiTypeArgs data, AckRequest ack) {
        if (data.size() < 3) return;
        int courierId = Api.toInt(String.valueOf(data.getArgs().get(0)));
        String room;
        if (courierId > 0) {
            room = "courier#" + courierId;
        } else {
            Api.Order o = api.orderByKey(String.valueOf(data.getArgs().get(2)));
            room = "courier/" + (o == null ? String.valueOf(data.getArgs().get(2)) : o.sender_city);
        }
        server.getRoomOperations(room).sendEvent("closeOrder", data.getArgs().toArray());
    }

    private void courierJoin(SocketIOClient client, MultiTypeArgs data, AckRequest ack) {
        if (data.size() < 2) {
            if (ack.isAckRequested()) ack.sendAckData(Api.FAIL, "courierJoin(courier_id, city[, name, tel, company])");
            return;
        }
        Courier c = new Courier();
        c.id = Api.toInt(String.valueOf(data.getArgs().get(0)));
        c.city = String.valueOf(data.getArgs().get(1));
        c.name = data.size() > 2 ? String.valueOf(data.getArgs().get(2)) : "快递员" + c.id;
        c.tel = data.size() > 3 ? String.valueOf(data.getArgs().get(3)) : String.format("139%08d", c.id);
        c.company = data.size() > 4 ? String.valueOf(data.getArgs().get(4)) : "同城快递";
        couriers.put(client.getSessionId(), c);
        client.joinRoom("courier/" + c.city);
        client.joinRoom("courier#" + c.id);
        if (ack.isAckRequested()) ack.sendAckData(Api.SUCCESS, "ok");
    }

    private void courierEvent(String event, SocketIOClient client, MultiTypeArgs data, AckRequest ack) {
        Courier c = couriers.get(client.getSessionId());
        try {
            if (c == null) throw new IllegalStateException("请先发送 courierJoin");
            if (data.size() < 2) throw new IllegalStateException(event + "(courier_id, order_id[, weight])");
            int orderId = Api.toInt(String.valueOf(data.getArgs().get(1)));
            int weight = data.size() > 2 ? Api.toInt(String.valueOf(data.getArgs().get(2))) : 0;
            Api.Order o = api.courierEvent(event, orderId, c, weight);
            server.getRoomOperations(String.valueOf(o.userId)).sendEvent(event, c.id, o.order_id);
            if (ack.isAckRequested()) ack.sendAckData(Api.SUCCESS, "ok");
        } catch (IllegalStateException e) {
            if (ack.isAckRequested()) ack.sendAckData(Api.FAIL, e.getMessage());
        }
    }
}
