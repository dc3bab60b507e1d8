/* Stand-in backend (see StandInServer): the User/* calls. */
package backend;

import static backend.StandInServer.done;
import static backend.StandInServer.status;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class UserCalls {
    private UserCalls() {
    }

    static void register(StandInServer server) {
        server.calls.put("User/register", call -> {
            String mobile = call.get("mobile");
            String password = call.get("password");
            if (mobile == null || !mobile.matches("1\\d{10}") || password == null) {
                return status("-3");
            }
            if (byMobile(server, mobile) != null) {
                return status("-2");
            }
            String id = server.newId();
            String code;
            do {
                code = String.format("%06d", server.random.nextInt(1000000));
            } while (byInvitecode(server, code) != null);
            StandInServer.User user = new StandInServer.User(id, mobile, password, code);
            user.token = server.newToken();
            server.users.put(id, user);
            return done("userreg", session(user));
        });
        server.calls.put("User/login", call -> {
            if (call.get("mobile") == null || call.get("password") == null) {
                return status("-3");
            }
            StandInServer.User user = byMobile(server, call.get("mobile"));
            if (user == null || !user.password.equals(call.get("password"))) {
                return status("-2");
            }
            user.token = server.newToken();
            return done("userlogin", session(user));
        });
        server.calls.put("User/logout", call -> {
            StandInServer.User user = server.users.get(call.get("userid"));
            if (user != null && user.token == null) {
                return status("2");
            }
            return signedIn(call, u -> {
                u.token = null;
                return status("0");
            });
        });
        server.calls.put("User/myinfo", call -> signedIn(call, user -> done("userinfo", profile(user))));
        server.calls.put("User/editinfo", call -> signedIn(call, user -> {
            String data = call.get("editdata");
            String type = call.get("type");
            if (data == null || type == null) {
                return status("-3");
            }
            switch (type) {
                case "username": user.username = data; break;
                case "age": user.age = data; break;
                case "sex": user.sex = data; break;
                case "sign": user.sign = data; break;
                case "alipay": user.alipay = data; break;
                case "wechat": user.wechat = data; break;
                case "truename": user.truename = data; break;
                case "face":
                    byte[] picture = picture(data);
                    if (picture == null) {
                        return status("-3");
                    }
                    user.face = user.id + "_" + server.newId() + ".jpg";
                    server.files.put("/Public/face/" + user.face, picture);
                    break;
                default:
                    return status("-3");
            }
            return status("0");
        }));
        server.calls.put("User/myaccount", call -> signedIn(call, user -> {
            JsonObject account = new JsonObject();
            account.addProperty("rank", rank(server, user));
            account.addProperty("balance", String.format("%.2f", user.balance));
            account.addProperty("wechat", user.wechat);
            account.addProperty("invitecode", user.invitecode);
            account.addProperty("alipay", user.alipay);
            account.addProperty("truename", user.truename);
            return done("accountinfo", account);
        }));
        server.calls.put("User/takecash", call -> signedIn(call, user -> {
            if (user.alipay.equals("null")) {
                return status("1");
            }
            if (user.balance < 10) {
                return status("-1");
            }
            String amount = String.format("%.2f", user.balance);
            server.cashRequests.add(new String[]{user.id, user.alipay, amount, StandInServer.now()});
            System.out.println("cash " + amount + " to Alipay " + user.alipay);
            user.balance = 0;
            return status("0");
        }));
        server.calls.put("User/addcode", call -> signedIn(call, user -> {
            String code = call.get("invitecode");
            if (code == null) {
                return status("-3");
            }
            if (user.usedInvitecode != null) {
                return status("1");
            }
            StandInServer.User friend = byInvitecode(server, code);
            if (friend == null || friend == user) {
                return status("-1");
            }
            user.usedInvitecode = code;
            return status("0");
        }));
        server.calls.put("User/message", call -> signedIn(call, user -> {
            if (user.messages.isEmpty()) {
                return status("-1");
            }
            List<JsonObject> list = new ArrayList<>();
            for (int i = user.messages.size() - 1; i >= 0; i--) {
                String[] message = user.messages.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("malert", message[0]);
                item.addProperty("mrequest", message[1]);
                item.addProperty("mtime", message[2]);
                list.add(item);
            }
            return done("messagelist", StandInServer.array(list));
        }));
        server.calls.put("User/otherinfo", call -> signedIn(call, user -> {
            StandInServer.User other = server.users.get(call.get("otherid"));
            if (other == null) {
                return status("-3");
            }
            Double jing = call.number("jing");
            Double wei = call.number("wei");
            user.seenAt(jing, wei);
            String distance = "未知";
            if (jing != null && wei != null && other.jing != null) {
                double metres = StandInServer.distance(jing, wei, other.jing, other.wei);
                distance = metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
            }
            JsonObject info = profile(other);
            info.addProperty("distance", distance);
            return done("userinfo", info);
        }));
    }

    /** Runs the call for the signed-in user: -3 without userid or token, -2 when the token is not the current one. */
    static JsonObject signedIn(StandInServer.Call call, java.util.function.Function<StandInServer.User, JsonObject> work) {
        if (call.get("userid") == null || call.get("token") == null) {
            return status("-3");
        }
        StandInServer.User user = call.user();
        return user == null ? status("-2") : work.apply(user);
    }

    /** The bytes of a "data:image/jpg;base64,..." picture, or null when it is not one. */
    static byte[] picture(String data) {
        int comma = data.indexOf(',');
        if (!data.startsWith("data:image/") || comma < 0) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(data.substring(comma + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject profile(StandInServer.User user) {
        JsonObject info = new JsonObject();
        info.addProperty("username", user.username);
        info.addProperty("face", user.face);
        info.addProperty("age", user.age);
        info.addProperty("sex", user.sex);
        info.addProperty("sign", user.sign);
        return info;
    }

    private static JsonObject session(StandInServer.User user) {
        JsonObject session = new JsonObject();
        session.addProperty("userid", user.id);
        session.addProperty("token", user.token);
        return session;
    }

    static StandInServer.User byMobile(StandInServer server, String mobile) {
        for (StandInServer.User user : server.users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private static StandInServer.User byInvitecode(StandInServer server, String code) {
        for (StandInServer.User user : server.users.values()) {
            if (user.invitecode.equals(code)) {
                return user;
            }
        }
        return null;
    }

    /** 1 for the user with the largest balance, and so on. */
    private static String rank(StandInServer server, StandInServer.User user) {
        int rank = 1;
        for (StandInServer.User other : server.users.values()) {
            if (other.balance > user.balance) {
                rank++;
            }
        }
        return String.valueOf(rank);
    }
}
