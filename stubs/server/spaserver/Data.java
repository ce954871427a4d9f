// Part of the replacement for the app's backend server, which can't be had: the state it keeps in
// memory, loaded from seed.json beside this file. Money is in fen; stored dates are
// "yyyy-MM-dd HH:mm:ss".
package spaserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the server's whole state in lists that load fills from the bundled seed through Gson, and
 * in maps (login tokens to user ids, codes, uploads) that start empty unless the seed supplies
 * them. Each lookup scans its list in order and returns the first match, or null when none
 * matches. accountByToken resolves a token to a user id and then to an account. load raises
 * IllegalStateException when the seed is missing or cannot be parsed.
 */
class Data {
    static class Account {
        int userId;
        String phone, password, type, name, userphoto, sex, birthday, years, upkeepyear, conditions;
        long money;
        List<Integer> shopCollects = new ArrayList<>();
        List<Integer> articleCollects = new ArrayList<>();
    }

    static class Category {
        String name, photo;
    }

    static class Ad {
        int id;
        String photo, title, text;
    }

    static class Shop {
        int id, owner, buynum, grade, browsenum, pnum, collectnum;
        String shopTitle, shopMsg, categories, shopImg, shopAddress, shopPhone, time;
        double shopMapX, shopMapY, fen;
    }

    static class Product {
        int id, productid, shopid, number, buynum;
        String pname, pphoto, intro, pmessage;
        long cost, pcost;
    }

    static class Article {
        int id;
        String title, message, photo, content;
    }

    static class Order {
        int id, shopid, pid, userId, number, status;
        String orderno, time, created, username, phone;
        long cose, zcose;
        boolean paid, hiddenFromSeller, hiddenFromBuyer;
    }

    static class Comment {
        int shopid, productid, userId, stars, stats1, stats2, stats3, stats4, status;
        String orderno, message, photolists, created, huifu;
    }

    static class DealRecord {
        int id, seller, status;
        String phone, time;
        long cost;
    }

    static class Consumption {
        int userId, shopid;
        String phone, created;
        long sum;
    }

    static class Recharge {
        String rechargeno, created;
        int userId;
        long money;
        boolean credited;
    }

    static class Upload {
        String type;
        byte[] bytes;
    }

    List<Account> accounts;
    List<Category> categories;
    List<String> guidePhotos;
    List<Ad> ads;
    List<Shop> shops;
    List<Product> products;
    List<Article> articles;
    List<Order> orders;
    List<Comment> comments;
    List<DealRecord> dealRecords;
    List<Consumption> consumptions;
    List<Recharge> recharges = new ArrayList<>();
    Map<String, Integer> tokens = new HashMap<>();
    /** Verification codes by phone + "/" + purpose (the status of getcodeByphone). */
    Map<String, String> codes = new HashMap<>();
    Map<String, String> lastCodes = new HashMap<>();
    Map<String, Upload> uploads = new HashMap<>();

    static Data load() {
        try (Reader reader = new InputStreamReader(Data.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read spaserver/seed.json", e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    Account account(int userId) {
        for (Account account : accounts) {
            if (account.userId == userId) {
                return account;
            }
        }
        return null;
    }

    Account accountByPhone(String phone) {
        for (Account account : accounts) {
            if (account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    Account accountByToken(String token) {
        Integer userId = tokens.get(token);
        return userId == null ? null : account(userId);
    }

    Shop shop(int id) {
        for (Shop shop : shops) {
            if (shop.id == id) {
                return shop;
            }
        }
        return null;
    }

    Shop shopOf(Account seller) {
        for (Shop shop : shops) {
            if (seller != null && shop.owner == seller.userId) {
                return shop;
            }
        }
        return null;
    }

    Product product(int id) {
        for (Product product : products) {
            if (product.id == id) {
                return product;
            }
        }
        return null;
    }

    Product productByProductid(int productid) {
        for (Product product : products) {
            if (product.productid == productid) {
                return product;
            }
        }
        return null;
    }

    Article article(int id) {
        for (Article article : articles) {
            if (article.id == id) {
                return article;
            }
        }
        return null;
    }

    Order order(int id) {
        for (Order order : orders) {
            if (order.id == id) {
                return order;
            }
        }
        return null;
    }

    Order orderByNo(String orderno) {
        for (Order order : orders) {
            if (order.orderno.equals(orderno)) {
                return order;
            }
        }
        return null;
    }

    Recharge recharge(String rechargeno) {
        for (Recharge recharge : recharges) {
            if (recharge.rechargeno.equals(rechargeno)) {
                return recharge;
            }
        }
        return null;
    }
}
