// The replacement for the app's backend server, which can't be had. It answers every call that the
// app makes from the state in Data, seeded from seed.json:
// HTTP 200 always, plain-text codes, bare JSON arrays, relative image paths answered with one
// placeholder PNG, verification codes printed on the console instead of sent by SMS.
package spaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

import spaserver.Data.Account;
import spaserver.Data.Article;
import spaserver.Data.Comment;
import spaserver.Data.Consumption;
import spaserver.Data.DealRecord;
import spaserver.Data.Order;
import spaserver.Data.Product;
import spaserver.Data.Recharge;
import spaserver.Data.Shop;

public class SpaServer {
    /** System property holding the running instance's control, shared by every class loader of this JVM. */
    private static final String CONTROL = "spa.server.control";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long WELCOME_MONEY = 5000;
    private static final String WEIXIN_APPID = "wx5a0c0e0d0a0b0c0d";
    private static final String WEIXIN_PARTNERID = "1900000109";
    /** Order statuses listed by each tab of getmyorderByphone and getorderByshopid. */
    private static final Map<String, int[]> BUYER_TABS = new HashMap<>();
    private static final Map<String, int[]> SELLER_TABS = new HashMap<>();
    /** The statuses an order may have before updateorder sets the key status. */
    private static final Map<String, int[]> UPDATE_FROM = new HashMap<>();

    static {
        BUYER_TABS.put("1", new int[]{1, 2});
        BUYER_TABS.put("2", new int[]{3});
        BUYER_TABS.put("3", new int[]{4});
        BUYER_TABS.put("4", new int[]{4, 5, 6, 8, 9});
        SELLER_TABS.put("1", new int[]{1});
        SELLER_TABS.put("2", new int[]{2, 3});
        SELLER_TABS.put("3", new int[]{5});
        SELLER_TABS.put("4", new int[]{4, 6, 8, 9});
        UPDATE_FROM.put("2", new int[]{1});
        UPDATE_FROM.put("9", new int[]{1});
        UPDATE_FROM.put("3", new int[]{2});
        UPDATE_FROM.put("4", new int[]{3});
        UPDATE_FROM.put("7", new int[]{4});
        UPDATE_FROM.put("8", new int[]{4, 5, 6, 8, 9});
    }

    private HttpServer http;
    private final byte[] placeholder;
    private final SecureRandom random = new SecureRandom();
    private Data data = Data.load();

    private SpaServer(int port) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0xF2B8C6);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        placeholder = png.toByteArray();
        http = listen(port);
    }

    private HttpServer listen(int port) throws IOException {
        // Answers leave at once instead of waiting for the client's delayed acknowledgement.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "spa-server");
            thread.setDaemon(true);
            return thread;
        }));
        return http;
    }

    /**
     * Starts the server in this JVM once, on a free port, and sets the system property spa.server
     * to its address. A second class loader's copy of this class finds the running one through
     * the system properties.
     */
    public static synchronized void start() {
        if (control() == null) {
            try {
                SpaServer server = new SpaServer(0);
                // The server's threads inherit the daemon flag of the thread that starts it.
                Thread starter = new Thread(server.http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.getProperties().put(CONTROL, (Function<String, String>) server::control);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("spa.server", control().apply("address"));
    }

    /** Reloads the seed: accounts, shops, orders and everything else return to their first state. */
    public static void reset() {
        control().apply("reset");
    }

    /**
     * For tests of an unreachable server: false closes the port, as a server out of reach; true
     * opens it again on the same port with the same state.
     */
    public static void reachable(boolean reachable) {
        control().apply(reachable ? "open" : "close");
    }

    /** The verification code last issued to the phone, as printed on the console. */
    public static String lastCode(String phone) {
        return control().apply("code " + phone);
    }

    public static void main(String[] args) throws IOException {
        SpaServer server = new SpaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.http.start();
        System.out.println("SPA server replacement running at " + server.address());
    }

    @SuppressWarnings("unchecked")
    private static Function<String, String> control() {
        return (Function<String, String>) System.getProperties().get(CONTROL);
    }

    private synchronized String control(String command) {
        if (command.equals("address")) {
            return address();
        }
        if (command.equals("close")) {
            http.stop(0);
            return null;
        }
        if (command.equals("open")) {
            try {
                http = listen(http.getAddress().getPort());
                Thread starter = new Thread(http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }
        if (command.equals("reset")) {
            data = Data.load();
            return null;
        }
        return data.lastCodes.get(command.substring("code ".length()));
    }

    private String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            synchronized (this) {
                reply = route(call);
            }
        } catch (Exception e) {
            System.err.println("[spa server] " + exchange.getRequestURI() + ": " + e);
            reply = text("500");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(200, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Call c) throws Exception {
        Account account = data.accountByToken(c.get("token"));
        switch (c.path) {
            case "app/user/getcodeByphone":
                return getcodeByphone(c);
            case "app/user/postuser":
                return postuser(c);
            case "app/user/login":
                return login(c);
            case "app/user/getuser":
                return account == null ? text("") : json(user(account));
            case "app/user/getshopByphone": {
                Shop shop = data.shopOf(account);
                return shop == null ? text("") : json(shop(shop, c));
            }
            case "app/user/getappuserByshopid": {
                Shop shop = data.shop(c.integer("shopid"));
                Account owner = shop == null ? null : data.account(shop.owner);
                return owner == null ? text("")
                        : json(map("userId", owner.userId, "name", owner.name, "userphoto", owner.userphoto, "phone", owner.phone));
            }
            case "app/user/updatepassword":
                return updatepassword(c);
            case "app/user/updateuser":
                return updateuser(c);
            case "app/user/getshop":
            case "app/user/getshoplistsBysuo": {
                String word = c.get("message");
                List<Object> rows = new ArrayList<>();
                for (Shop shop : data.shops) {
                    if (shop.shopTitle.contains(word) || shop.shopMsg.contains(word) || shop.categories.contains(word)) {
                        rows.add(shop(shop, c));
                    }
                }
                return json(rows);
            }
            case "app/user/getproductlist": {
                List<Object> rows = new ArrayList<>();
                for (Product product : data.products) {
                    if (product.shopid == c.integer("id")) {
                        rows.add(product(product));
                    }
                }
                return json(rows);
            }
            case "app/user/getproductByid": {
                Product product = data.product(c.integer("id"));
                return product == null ? text("") : json(product(product));
            }
            case "app/user/getEvaluatelistByid":
            case "app/user/getevaluateByorderno": {
                List<Object> rows = new ArrayList<>();
                for (Comment comment : data.comments) {
                    boolean byShop = String.valueOf(comment.shopid).equals(c.get("shopid"))
                            && (c.get("productid").isEmpty() || String.valueOf(comment.productid).equals(c.get("productid")));
                    if (byShop || comment.orderno.equals(c.get("orderno"))) {
                        rows.add(comment(comment));
                    }
                }
                return json(rows);
            }
            case "app/user/postEvaluate":
                return account == null ? text("204") : postEvaluate(c, account);
            case "app/user/getmyorderByphone":
            case "app/user/getorderByshopid":
                return json(orders(c, account));
            case "app/user/getjmorderByid": {
                Order order = data.order(c.integer("id"));
                return order == null ? text("") : json(order(order));
            }
            case "app/user/postorder":
                return account == null ? text("204") : postorder(c, account);
            case "app/user/updateorder":
                return updateorder(c);
            case "app/user/cancelOrder": {
                if (account == null) {
                    return text("204");
                }
                Order order = data.order(c.integer("orderid"));
                if (order == null || order.userId != account.userId || (order.status != 1 && order.status != 2)) {
                    return text("202");
                }
                order.status = 8;
                return text("201");
            }
            case "app/user/deleteshoporder": {
                Order order = data.order(c.integer("orderid"));
                if (order == null) {
                    return text("500");
                }
                order.hiddenFromSeller = true;
                return text("201");
            }
            case "app/user/balancePay":
                return account == null ? text("204") : balancePay(c, account);
            case "app/user/updateorder1":
                return updateorder1(c);
            case "app/user/zhifubaozhifu":
            case "app/weixin/appweixinpay":
                return payment(c);
            case "app/user/postrecharge": {
                if (account == null) {
                    return text("204");
                }
                Recharge recharge = new Recharge();
                recharge.money = Long.parseLong(c.get("money"));
                if (recharge.money <= 0) {
                    return text("500");
                }
                recharge.rechargeno = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                        + String.format("%04d", data.recharges.size() + 1);
                recharge.userId = account.userId;
                recharge.created = Data.now();
                data.recharges.add(recharge);
                return text(recharge.rechargeno);
            }
            case "app/user/updaterecharge": {
                Recharge recharge = data.recharge(c.get("rechargeno"));
                if (recharge == null || recharge.credited || !c.get("status").equals("1")) {
                    return text("500");
                }
                recharge.credited = true;
                data.account(recharge.userId).money += recharge.money;
                return text("201");
            }
            case "app/user/getshopcollect": {
                List<Object> rows = new ArrayList<>();
                for (int id : account == null ? Collections.<Integer>emptyList() : account.shopCollects) {
                    rows.add(shop(data.shop(id), c));
                }
                return json(rows);
            }
            case "app/user/postshopcollect":
            case "app/user/deleteshopcollect": {
                if (account == null) {
                    return text("204");
                }
                Integer id = c.integer("shopid");
                account.shopCollects.remove(id);
                if (c.path.equals("app/user/postshopcollect")) {
                    if (data.shop(id) == null) {
                        return text("500");
                    }
                    account.shopCollects.add(id);
                }
                return text("201");
            }
            case "app/user/getardiclecollectByphone": {
                List<Object> rows = new ArrayList<>();
                for (int id : account == null ? Collections.<Integer>emptyList() : account.articleCollects) {
                    rows.add(article(data.article(id), c));
                }
                return json(rows);
            }
            case "app/user/postarticleCollect": {
                if (account == null) {
                    return text("204");
                }
                Integer id = c.integer("wid");
                if (data.article(id) == null) {
                    return text("500");
                }
                if (account.articleCollects.remove(id)) {
                    return text("202");
                }
                account.articleCollects.add(id);
                return text("201");
            }
            case "app/user/getarticlelists": {
                List<Object> rows = new ArrayList<>();
                for (Article article : data.articles) {
                    if (article.title.contains(c.get("message")) || article.message.contains(c.get("message"))) {
                        rows.add(article(article, c));
                    }
                }
                return json(map("total", rows.size(), "rows", rows));
            }
            case "app/user/getarticleByid": {
                boolean saved = account != null && account.articleCollects.contains(c.integer("id"));
                return json(map("type", saved ? "2" : "1"));
            }
            case "app/user/getConsumeByphone": {
                List<Object> rows = new ArrayList<>();
                for (Consumption consumption : data.consumptions) {
                    boolean seller = account != null && account.type.equals("2") && data.shop(consumption.shopid).owner == account.userId;
                    if (seller || (account != null && consumption.userId == account.userId)) {
                        rows.add(0, map("phone", consumption.phone, "sum", yuan(consumption.sum), "created", appDate(consumption.created)));
                    }
                }
                return json(rows);
            }
            case "app/user/getdealrecordlist": {
                List<Object> rows = new ArrayList<>();
                for (DealRecord record : data.dealRecords) {
                    if (account != null && record.seller == account.userId) {
                        rows.add(0, map("id", record.id, "phone", record.phone, "cost", yuan(record.cost), "time", record.time, "status", record.status));
                    }
                }
                int size = c.get("rows").isEmpty() ? 10 : c.integer("rows");
                int from = Math.min(rows.size(), ((c.get("page").isEmpty() ? 1 : c.integer("page")) - 1) * size);
                return json(map("total", rows.size(), "rows", rows.subList(from, Math.min(rows.size(), from + size))));
            }
            case "app/user/updateddeal": {
                for (DealRecord record : data.dealRecords) {
                    if (String.valueOf(record.id).equals(c.get("id")) && record.status == 1 && c.get("status").equals("2")) {
                        record.status = 2;
                        data.account(record.seller).money += record.cost;
                        return text("201");
                    }
                }
                return text("500");
            }
            case "app/user/getguidephoto": {
                List<Object> rows = new ArrayList<>();
                for (String photo : data.guidePhotos) {
                    rows.add(map("photo", photo));
                }
                return json(rows);
            }
            case "app/user/getAdvertisinglist": {
                List<Object> rows = new ArrayList<>();
                for (Data.Ad ad : data.ads) {
                    rows.add(map("id", ad.id, "photo", ad.photo, "companyname", c.link("h5/ad.html?id=" + ad.id)));
                }
                return json(rows);
            }
            case "app/user/gettypephoto": {
                List<Object> rows = new ArrayList<>();
                for (Data.Category category : data.categories) {
                    rows.add(map("id", rows.size() + 1, "name", category.name, "photo", category.photo));
                }
                return json(rows);
            }
            case "app/pic/upload":
                return upload(c);
            case "h5/article.html": {
                Article article = data.article(c.integer("id"));
                return article == null ? page("文章不存在", "", "") : page(article.title, article.content, article.photo);
            }
            case "h5/ad.html":
                for (Data.Ad ad : data.ads) {
                    if (String.valueOf(ad.id).equals(c.get("id"))) {
                        return page(ad.title, ad.text, ad.photo);
                    }
                }
                return page("活动不存在", "", "");
            case "h5/product.html": {
                Product product = data.product(c.integer("pdtid"));
                return product == null ? page("商品不存在", "", "")
                        : page(product.pname, product.intro + " ¥" + yuan(product.cost), product.pphoto);
            }
            default:
                if (c.path.startsWith("app/")) {
                    return text("500");
                }
                Data.Upload upload = data.uploads.get(c.path);
                return upload != null ? new Reply(upload.type, upload.bytes) : new Reply("image/png", placeholder);
        }
    }

    private Reply getcodeByphone(Call c) {
        String phone = c.get("phone");
        if (c.get("status").equals("1") && data.accountByPhone(phone) != null) {
            return new Reply("text/plain", "账户已存在,请直接登录!".getBytes(StandardCharsets.UTF_8));
        }
        String code = String.format("%06d", random.nextInt(1000000));
        data.codes.put(phone + "/" + c.get("status"), code);
        data.lastCodes.put(phone, code);
        System.out.println("[spa server] verification code for " + phone + ": " + code);
        return new Reply("text/plain", "验证码已发送".getBytes(StandardCharsets.UTF_8));
    }

    private Reply postuser(Call c) {
        String phone = c.get("phone");
        if (data.accountByPhone(phone) != null) {
            return json(map("status", "202", "money", 0));
        }
        if (!c.get("code").equals(data.codes.get(phone + "/1"))) {
            return json(map("status", "204", "money", 0));
        }
        data.codes.remove(phone + "/1");
        Account account = new Account();
        for (Account other : data.accounts) {
            account.userId = Math.max(account.userId, other.userId + 1);
        }
        account.phone = phone;
        account.password = c.get("password");
        account.type = "1";
        account.name = c.get("name").isEmpty() ? "1" : c.get("name");
        account.userphoto = "1";
        account.money = WELCOME_MONEY;
        account.sex = "";
        account.birthday = c.get("birthday");
        account.years = c.get("years");
        account.upkeepyear = "";
        account.conditions = "";
        data.accounts.add(account);
        return json(map("status", "201", "money", account.money));
    }

    private Reply login(Call c) {
        Account account = data.accountByPhone(c.get("phone"));
        String type = "0";
        String token;
        if (account == null) {
            token = "账户不存在，请注册！";
        } else if (!account.password.equals(c.get("password"))) {
            token = "密码错误，请重新登录！";
        } else {
            byte[] bytes = new byte[18];
            random.nextBytes(bytes);
            token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            data.tokens.put(token, account.userId);
            type = account.type;
        }
        return new Reply("application/json", GSON.toJson(map("type", type, "token", token)).getBytes(StandardCharsets.UTF_8));
    }

    private Reply updatepassword(Call c) {
        if (!c.get("code").equals(data.codes.get(c.get("phone") + "/2"))) {
            return text("204");
        }
        Account account = data.accountByPhone(c.get("phone"));
        if (account == null) {
            return text("500");
        }
        data.codes.remove(c.get("phone") + "/2");
        account.password = c.get("password");
        return text("201");
    }

    private Reply updateuser(Call c) {
        Account account = data.account(c.integer("userId"));
        if (account == null) {
            return text("500");
        }
        if (c.has("name")) {
            account.name = c.get("name").isEmpty() ? "1" : c.get("name");
        }
        if (c.has("birthday")) {
            account.birthday = c.get("birthday");
        }
        // An empty photo or condition list means the screen changed neither.
        if (!c.get("userphoto").isEmpty()) {
            account.userphoto = c.get("userphoto");
        }
        if (!c.get("conditions").isEmpty()) {
            account.conditions = c.get("conditions");
        }
        if (c.has("sex")) {
            account.sex = c.get("sex");
        }
        if (c.has("upkeepyear")) {
            account.upkeepyear = c.get("upkeepyear");
        }
        return text("201");
    }

    private Reply postEvaluate(Call c, Account account) {
        Order order = data.orderByNo(c.get("orderno"));
        if (c.has("huifu")) {
            if (order == null || order.status != 5 || data.shop(order.shopid).owner != account.userId) {
                return text("500");
            }
            for (Comment comment : data.comments) {
                if (comment.orderno.equals(order.orderno)) {
                    comment.huifu = c.get("huifu");
                }
            }
            order.status = 6;
            return text("201");
        }
        if (order == null || order.status != 4 || order.userId != account.userId) {
            return text("500");
        }
        Comment comment = new Comment();
        comment.orderno = order.orderno;
        comment.shopid = order.shopid;
        comment.productid = order.pid;
        comment.userId = account.userId;
        comment.stars = c.integer("stars");
        comment.stats1 = c.integer("stats1");
        comment.stats2 = c.integer("stats2");
        comment.stats3 = c.integer("stats3");
        comment.stats4 = c.integer("stats4");
        comment.message = c.get("message");
        comment.status = c.integer("status");
        comment.photolists = c.get("photolists").isEmpty() ? "1" : c.get("photolists");
        comment.created = Data.now();
        comment.huifu = "1";
        data.comments.add(comment);
        order.status = 5;
        return text("201");
    }

    private List<Object> orders(Call c, Account account) throws ParseException {
        List<Object> rows = new ArrayList<>();
        boolean buyer = c.path.endsWith("getmyorderByphone");
        Shop shop = buyer ? null : data.shopOf(account);
        int[] statuses = (buyer ? BUYER_TABS : SELLER_TABS).get(c.get("status"));
        if (account == null || statuses == null || (!buyer && (shop == null
                || !(c.get("shopid").isEmpty() || c.get("shopid").equals(String.valueOf(shop.id)))))) {
            return rows;
        }
        for (Order order : data.orders) {
            boolean mine = buyer ? order.userId == account.userId && !order.hiddenFromBuyer : order.shopid == shop.id && !order.hiddenFromSeller;
            if (mine && in(order.status, statuses)) {
                rows.add(order(order));
            }
        }
        return rows;
    }

    private Reply postorder(Call c, Account account) {
        Product product = data.productByProductid(c.integer("pid"));
        int number = c.integer("number");
        if (product == null || product.shopid != c.integer("shopid") || number < 1) {
            return text("500");
        }
        Order order = new Order();
        for (Order other : data.orders) {
            order.id = Math.max(order.id, other.id + 1);
        }
        order.orderno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", order.id);
        order.shopid = product.shopid;
        order.pid = product.productid;
        order.userId = account.userId;
        order.number = number;
        order.cose = product.cost;
        order.zcose = product.cost * number;
        order.time = c.get("time");
        order.created = Data.now();
        order.username = account.name.equals("1") ? account.phone : account.name;
        order.phone = account.phone;
        data.orders.add(order);
        return text(order.orderno);
    }

    private Reply updateorder(Call c) {
        Order order = data.order(c.integer("orderid"));
        int[] from = UPDATE_FROM.get(c.get("status"));
        if (order == null || from == null || !in(order.status, from)) {
            return text("500");
        }
        // Status 8 here is 删除 in the buyer's 已完成: the order leaves the buyer's lists and keeps its state.
        if (c.get("status").equals("8")) {
            order.hiddenFromBuyer = true;
            return text("201");
        }
        order.status = c.integer("status");
        return text("201");
    }

    private Reply balancePay(Call c, Account account) {
        Order order = data.orderByNo(c.get("orderno"));
        if (order == null || order.userId != account.userId) {
            return text("205");
        }
        // The payment marks the order paid; a second balancePay finds it paid and charges nothing.
        if (!order.paid) {
            if (account.money < order.zcose) {
                return text("203");
            }
            account.money -= order.zcose;
            markPaid(order);
        }
        return text("201");
    }

    /** The app's mark after a payment; an order already paid stays as it is. */
    private Reply updateorder1(Call c) {
        Order order = data.orderByNo(c.get("orderno"));
        if (order == null || !c.get("status").equals("1")) {
            return text("500");
        }
        if (!order.paid) {
            markPaid(order);
        }
        return text("201");
    }

    /** An unpaid order becomes 待服务 (1), with the buyer's consumption and the seller's takings recorded. */
    private void markPaid(Order order) {
        order.status = 1;
        order.paid = true;
        Account buyer = data.account(order.userId);
        Consumption consumption = new Consumption();
        consumption.userId = buyer.userId;
        consumption.shopid = order.shopid;
        consumption.phone = buyer.phone;
        consumption.sum = order.zcose;
        consumption.created = Data.now();
        data.consumptions.add(consumption);
        DealRecord record = new DealRecord();
        for (DealRecord other : data.dealRecords) {
            record.id = Math.max(record.id, other.id + 1);
        }
        record.seller = data.shop(order.shopid).owner;
        record.phone = buyer.phone;
        record.cost = order.zcose;
        record.time = consumption.created;
        record.status = 1;
        data.dealRecords.add(record);
    }

    /** Alipay's order-info text or WeChat's payment parameters for an unpaid order or top-up. */
    private Reply payment(Call c) throws Exception {
        String number = c.path.endsWith("zhifubaozhifu") ? c.get("orderon") : c.get("orderno");
        Order order = data.orderByNo(number);
        Recharge recharge = data.recharge(number);
        long amount;
        String subject;
        String created;
        if (order != null && order.status == 0) {
            amount = order.zcose;
            subject = data.shop(order.shopid).shopTitle + "-" + data.productByProductid(order.pid).pname;
            created = order.created;
        } else if (recharge != null && !recharge.credited) {
            amount = recharge.money;
            subject = "余额充值";
            created = recharge.created;
        } else {
            return text("500");
        }
        if (c.path.endsWith("zhifubaozhifu")) {
            // Alipay's app-pay order string puts out_trade_no, subject and total_amount inside a
            // biz_content JSON value, adds sign_type, timestamp and version, and URL-encodes each
            // value. This text does none of that, and subject goes in raw.
            String info = "app_id=2021000000000001&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + number
                    + "&subject=" + subject + "&total_amount=" + yuan(amount);
            // The sign here is a hex SHA-256 digest of the text. Alipay's sign is instead a Base64
            // RSA signature made with the merchant's private key.
            return text(info + "&sign=" + hex("SHA-256", info));
        }
        // WeChat Pay issues prepay IDs from its unified-order call. Here the ID is cut from a hash
        // of the order or top-up number, so the same number always gets the same prepayid.
        String prepayid = "wx" + hex("SHA-256", number).substring(0, 30);
        String noncestr = hex("MD5", "nonce" + number);
        String timestamp = String.valueOf(date(created).getTime() / 1000);
        // WeChat Pay's APP sign is the MD5 of these sorted pairs followed by "&key=" and the
        // merchant's API key. This string ends at timestamp and carries no key.
        String sign = hex("MD5", "appid=" + WEIXIN_APPID + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid="
                + WEIXIN_PARTNERID + "&prepayid=" + prepayid + "&timestamp=" + timestamp).toUpperCase(Locale.ROOT);
        return json(map("appid", WEIXIN_APPID, "partnerid", WEIXIN_PARTNERID, "prepayid", prepayid,
                "noncestr", noncestr, "timestamp", timestamp, "sign", sign));
    }

    /** Stores the multipart part uploadFile and answers the relative path it is served at. */
    private Reply upload(Call c) {
        String type = c.contentType;
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int part = indexOf(c.body, delimiter, 0);
        while (part >= 0) {
            int headersStart = part + delimiter.length + 2;
            int headersEnd = indexOf(c.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(c.body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(c.body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"uploadFile\"")) {
                int name = headers.indexOf("filename=\"");
                String fileName = name < 0 ? "file" : headers.substring(name + 10, headers.indexOf('"', name + 10));
                String path = "upload/" + (data.uploads.size() + 1) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                Data.Upload upload = new Data.Upload();
                upload.bytes = java.util.Arrays.copyOfRange(c.body, headersEnd + 4, next - 2);
                upload.type = URLConnection.guessContentTypeFromName(fileName) == null
                        ? "application/octet-stream" : URLConnection.guessContentTypeFromName(fileName);
                data.uploads.put(path, upload);
                return json(map("url", path));
            }
            part = next;
        }
        return text("500");
    }

    private Map<String, Object> user(Account account) {
        return map("money", account.money, "userId", account.userId, "birthday", account.birthday,
                "upkeepyear", account.upkeepyear, "userphoto", account.userphoto, "sex", account.sex,
                "name", account.name, "conditions", account.conditions, "phone", account.phone);
    }

    private Map<String, Object> shop(Shop shop, Call c) {
        return map("id", shop.id, "shopTitle", shop.shopTitle, "shopMsg", shop.shopMsg, "shopImg", shop.shopImg,
                "shopAddress", shop.shopAddress, "shopPhone", shop.shopPhone, "shopMapX", shop.shopMapX,
                "shopMapY", shop.shopMapY, "distance", distance(c, shop), "buynum", shop.buynum, "grade", shop.grade,
                "browsenum", shop.browsenum, "fen", shop.fen, "pnum", shop.pnum, "time", shop.time,
                "collectnum", shop.collectnum);
    }

    private Map<String, Object> product(Product product) {
        return map("id", product.id, "productid", product.productid, "shopid", product.shopid, "pname", product.pname,
                "pphoto", product.pphoto, "intro", product.intro, "cost", product.cost, "pcost", product.pcost,
                "number", product.number, "buynum", product.buynum, "pmessage", product.pmessage);
    }

    private Map<String, Object> order(Order order) throws ParseException {
        Shop shop = data.shop(order.shopid);
        Product product = data.productByProductid(order.pid);
        return map("id", order.id, "orderno", order.orderno, "shopid", order.shopid, "pid", order.pid,
                "status", order.status, "name", product.pname, "shopname", shop.shopTitle,
                "shopphoto", shop.shopImg.split(",")[0], "photo", product.pphoto, "cose", order.cose,
                "zcose", order.zcose, "number", order.number, "time", order.time,
                "created", appDate(order.created), "username", order.username, "phone", order.phone);
    }

    private Map<String, Object> comment(Comment comment) throws ParseException {
        Account author = data.account(comment.userId);
        return map("orderno", comment.orderno, "shopid", comment.shopid, "productid", comment.productid,
                "name", author.name.equals("1") ? author.phone : author.name, "userphoto", author.userphoto,
                "stars", comment.stars, "stats1", comment.stats1, "stats2", comment.stats2, "stats3", comment.stats3,
                "stats4", comment.stats4, "message", comment.message, "status", comment.status,
                "photolists", comment.photolists, "created", appDate(comment.created), "huifu", comment.huifu);
    }

    private static Map<String, Object> article(Article article, Call c) {
        return map("id", article.id, "title", article.title, "message", article.message, "photo", article.photo,
                "artUrl", c.link("h5/article.html?id=" + article.id));
    }

    /** Metres from the caller's latitude/longitude to the shop; 0 without a position. */
    private static long distance(Call c, Shop shop) {
        double latitude;
        double longitude;
        try {
            latitude = Math.toRadians(Double.parseDouble(c.get("latitude")));
            longitude = Math.toRadians(Double.parseDouble(c.get("longitude")));
        } catch (NumberFormatException e) {
            return 0;
        }
        double shopLatitude = Math.toRadians(shop.shopMapX);
        double a = Math.pow(Math.sin((shopLatitude - latitude) / 2), 2) + Math.cos(latitude) * Math.cos(shopLatitude)
                * Math.pow(Math.sin((Math.toRadians(shop.shopMapY) - longitude) / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    private static Reply page(String title, String text, String photos) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                .append(title).append("</title></head><body><h2>").append(title).append("</h2>");
        for (String photo : photos.split(",")) {
            if (!photo.isEmpty()) {
                html.append("<img src=\"/").append(photo).append("\" width=\"100%\">");
            }
        }
        html.append("<p>").append(text).append("</p></body></html>");
        return new Reply("text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String text) {
        return new Reply("text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(Object value) {
        return new Reply("application/json;charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static boolean in(int value, int[] values) {
        for (int candidate : values) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static Date date(String stored) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stored);
    }

    /** The date as the app parses it: "MMM d, yyyy K:m:s a" in English. */
    private static String appDate(String stored) throws ParseException {
        return new SimpleDateFormat("MMM d, yyyy K:m:s a", Locale.ENGLISH).format(date(stored));
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static int indexOf(byte[] bytes, byte[] part, int from) {
        for (int i = from; i <= bytes.length - part.length; i++) {
            int j = 0;
            while (j < part.length && bytes[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its path without the leading "/", its query and form parameters, its body. */
    private static class Call {
        final String path;
        final String host;
        final String contentType;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();

        Call(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getRawPath().substring(1);
            host = exchange.getRequestHeaders().getFirst("Host");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
            // The server reads the request line as ISO-8859-1, so these are the bytes that came.
            String query = exchange.getRequestURI().getRawQuery();
            parse(query == null ? new byte[0] : query.getBytes(StandardCharsets.ISO_8859_1), false);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(body, true);
            }
        }

        /** Percent-decodes name=value pairs as UTF-8; a "+" is a space only in form bodies. */
        private void parse(byte[] raw, boolean plusIsSpace) {
            for (String pair : new String(raw, StandardCharsets.ISO_8859_1).split("&")) {
                int equals = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(decode(equals < 0 ? pair : pair.substring(0, equals), plusIsSpace),
                            equals < 0 ? "" : decode(pair.substring(equals + 1), plusIsSpace));
                }
            }
        }

        private static String decode(String text, boolean plusIsSpace) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch == '%' && i + 2 < text.length()
                        && Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
                    out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    out.write(plusIsSpace && ch == '+' ? ' ' : ch);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int integer(String name) {
            return Integer.parseInt(get(name).trim());
        }

        /** An absolute URL on this server, as the caller reached it. */
        String link(String pathAndQuery) {
            return "http://" + host + "/" + pathAndQuery;
        }
    }
}
