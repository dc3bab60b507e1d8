/* Stand-in backend (see StandInServer): the Request/* and Response/* calls, and the pictures they keep. */
package backend;

import static backend.StandInServer.done;
import static backend.StandInServer.status;
import static backend.UserCalls.signedIn;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class RequestCalls {
    /** The radii, in metres, that the map can zoom to, nearest first. */
    static final int[] RADII = {10, 20, 50, 100, 200, 500, 2000, 5000};

    private RequestCalls() {
    }

    static class Answer {
        String aid;
        String rid;
        String uid;
        String uname;
        String uface;
        String atitle;
        String aposttime;
        String aisbest = "0";
        List<Map<String, String>> pictures = new ArrayList<>();
    }

    static class Request {
        final String rid;
        final StandInServer.User poster;
        final String info;
        final String location;
        final double jing;
        final double wei;
        final double bonus;
        final String posttime = StandInServer.now();
        String isend = "0";
        final List<Answer> answers = new ArrayList<>();

        Request(String rid, StandInServer.User poster, String info, String location, double jing, double wei, double bonus) {
            this.rid = rid;
            this.poster = poster;
            this.info = info;
            this.location = location;
            this.jing = jing;
            this.wei = wei;
            this.bonus = bonus;
        }

        /** MyRequestBean as the app reads it. */
        JsonObject bean() {
            JsonObject bean = new JsonObject();
            bean.addProperty("uid", poster.id);
            bean.addProperty("uname", poster.username);
            bean.addProperty("uface", poster.face);
            bean.addProperty("rid", rid);
            bean.addProperty("rinfo", info);
            bean.addProperty("rlocation", location);
            bean.addProperty("risend", isend);
            bean.addProperty("rposttime", posttime);
            bean.addProperty("rrecvnums", String.valueOf(answers.size()));
            bean.addProperty("rbonus", amount(bonus));
            return bean;
        }
    }

    static String amount(double money) {
        return money == Math.rint(money) ? String.valueOf((long) money) : String.format("%.2f", money);
    }

    static void register(StandInServer server) {
        Map<String, Request> requests = new LinkedHashMap<>();
        Map<String, Answer> answers = new LinkedHashMap<>();

        server.calls.put("Request/submit", call -> signedIn(call, user -> {
            Double jing = call.number("rjing");
            Double wei = call.number("rwei");
            Double bonus = call.number("bonus");
            if (jing == null || wei == null || bonus == null || bonus < 0 || call.get("info") == null || call.get("location") == null) {
                return status("-3");
            }
            if (user.balance < bonus) {
                return status("1");
            }
            user.balance -= bonus;
            user.seenAt(call.number("ujing"), call.number("uwei"));
            Request request = new Request(server.newId(), user, call.get("info"), call.get("location"), jing, wei, bonus);
            requests.put(request.rid, request);
            return status("0");
        }));
        server.calls.put("Request/myreq", call -> signedIn(call, user -> {
            List<JsonObject> list = new ArrayList<>();
            for (Request request : requests.values()) {
                if (request.poster == user) {
                    list.add(request.bean());
                }
            }
            return list.isEmpty() ? status("1") : done("requestlist", StandInServer.array(list));
        }));
        server.calls.put("Request/myreqinfo", call -> signedIn(call, user -> {
            Request request = requests.get(call.get("requestid"));
            return request == null || request.poster != user ? status("-3") : requestInfo(server, request);
        }));
        server.calls.put("Request/endmyreq", call -> signedIn(call, user -> {
            Request request = requests.get(call.get("requestid"));
            if (request == null || request.poster != user) {
                return status("-3");
            }
            return end(server, request);
        }));
        server.calls.put("Request/setbest", call -> signedIn(call, user -> {
            Request request = requests.get(call.get("requestid"));
            Answer answer = answers.get(call.get("answerid"));
            if (request == null || request.poster != user || answer == null || !answer.rid.equals(request.rid)) {
                return status("-3");
            }
            if (request.isend.equals("1")) {
                return status("1");
            }
            answer.aisbest = "1";
            return end(server, request);
        }));

        server.calls.put("Response/nearby", call -> {
            Double jing = call.number("jing");
            Double wei = call.number("wei");
            if (jing == null || wei == null) {
                return status("-1");
            }
            List<JsonObject> list = new ArrayList<>();
            double nearest = Double.MAX_VALUE;
            for (Request request : requests.values()) {
                double metres = StandInServer.distance(jing, wei, request.jing, request.wei);
                if (request.isend.equals("0") && metres <= RADII[RADII.length - 1]) {
                    nearest = Math.min(nearest, metres);
                    JsonObject item = new JsonObject();
                    item.addProperty("nrequestid", request.rid);
                    item.addProperty("nwei", String.valueOf(request.wei));
                    item.addProperty("njing", String.valueOf(request.jing));
                    item.addProperty("nbonus", amount(request.bonus));
                    item.addProperty("ndistance", String.valueOf(Math.round(metres)));
                    list.add(item);
                }
            }
            JsonObject answer = done("nearbylist", StandInServer.array(list));
            answer.addProperty("nradius", String.valueOf(radius(nearest)));
            return answer;
        });
        server.calls.put("Response/viewrequest", call -> signedIn(call, user -> {
            Request request = requests.get(call.get("requestid"));
            if (request == null) {
                return status("-3");
            }
            JsonObject view = new JsonObject();
            view.addProperty("uid", request.poster.id);
            view.addProperty("uname", request.poster.username);
            view.addProperty("uface", request.poster.face);
            view.addProperty("rlocation", request.location);
            view.addProperty("rposttime", new SimpleDateFormat("MM月dd HH:mm").format(new Date(Long.parseLong(request.posttime) * 1000)));
            view.addProperty("rinfo", request.info);
            view.addProperty("rbonus", amount(request.bonus));
            return done("viewrequest", view);
        }));
        server.calls.put("Response/attend", call -> signedIn(call, user -> {
            Request request = requests.get(call.get("requestid"));
            if (request == null || request.isend.equals("1") || call.get("about") == null) {
                return status("-3");
            }
            if (request.answers.size() >= 3) {
                return status("1");
            }
            for (Answer given : request.answers) {
                if (given.uid.equals(user.id)) {
                    return status("2");
                }
            }
            user.seenAt(call.number("jing"), call.number("wei"));
            Answer answer = new Answer();
            answer.aid = server.newId();
            answer.rid = request.rid;
            answer.uid = user.id;
            answer.uname = user.username;
            answer.uface = user.face;
            answer.atitle = call.get("about");
            answer.aposttime = StandInServer.now();
            request.answers.add(answer);
            answers.put(answer.aid, answer);
            request.poster.tell(user.username + "回答了您的请求", request.location);
            JsonObject done = status("0");
            done.addProperty("answerid", answer.aid);
            return done;
        }));
        server.calls.put("Response/savephoto", call -> signedIn(call, user -> {
            Answer answer = answers.get(call.get("answerid"));
            byte[] picture = call.get("pic") == null ? null : UserCalls.picture(call.get("pic"));
            if (answer == null || !answer.uid.equals(user.id) || picture == null) {
                return status("-3");
            }
            String name = answer.aid + "_" + server.newId() + ".jpg";
            try {
                server.files.put("/Public/pics/small/" + name, smaller(picture));
            } catch (IOException e) {
                return status("-3");
            }
            server.files.put("/Public/pics/big/" + name, picture);
            Map<String, String> bean = new LinkedHashMap<>();
            bean.put("pid", server.newId());
            bean.put("plink", name);
            bean.put("pisvideo", "0");
            bean.put("aid", answer.aid);
            answer.pictures.add(bean);
            return status("0");
        }));
        server.calls.put("Response/myreply", call -> signedIn(call, user -> {
            List<JsonObject> list = new ArrayList<>();
            for (Request request : requests.values()) {
                if (answeredBy(request, user)) {
                    list.add(request.bean());
                }
            }
            return list.isEmpty() ? status("1") : done("requestlist", StandInServer.array(list));
        }));
        server.calls.put("Response/myreplyinfo", call -> signedIn(call, user -> {
            Request request = requests.get(call.get("requestid"));
            return request == null || !answeredBy(request, user) ? status("-3") : requestInfo(server, request);
        }));
    }

    /** The smallest radius that holds a request this many metres away; the largest when none does. */
    static int radius(double nearest) {
        for (int radius : RADII) {
            if (nearest <= radius) {
                return radius;
            }
        }
        return RADII[RADII.length - 1];
    }

    private static boolean answeredBy(Request request, StandInServer.User user) {
        for (Answer answer : request.answers) {
            if (answer.uid.equals(user.id)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject requestInfo(StandInServer server, Request request) {
        JsonObject info = done("reqinfo", request.bean());
        info.add("anslist", request.answers.isEmpty() ? new JsonPrimitive("1") : server.tree(request.answers));
        return info;
    }

    /**
     * Ends the request and shares its bonus: one answer takes it all; of two, the best 80% and the
     * other 20%; of three, the best 60% and the others 20% each. What no answer takes goes back.
     */
    private static JsonObject end(StandInServer server, Request request) {
        if (request.isend.equals("1")) {
            return status("1");
        }
        request.isend = "1";
        double left = request.bonus;
        for (Answer answer : request.answers) {
            double share = request.answers.size() == 1 ? request.bonus
                    : request.bonus * (answer.aisbest.equals("1") ? (request.answers.size() == 2 ? 0.8 : 0.6) : 0.2);
            left -= share;
            StandInServer.User answerer = server.users.get(answer.uid);
            answerer.balance += share;
            answerer.tell("请求已结束，您获得分红" + String.format("%.2f", share) + "元", request.location);
        }
        request.poster.balance += left;
        return status("0");
    }

    /** A quarter-size copy of a JPEG picture. */
    private static byte[] smaller(byte[] picture) throws IOException {
        BufferedImage big = ImageIO.read(new ByteArrayInputStream(picture));
        if (big == null) {
            throw new IOException("not a picture");
        }
        int width = Math.max(1, big.getWidth() / 4);
        int height = Math.max(1, big.getHeight() / 4);
        BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        small.getGraphics().drawImage(big.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }
}
