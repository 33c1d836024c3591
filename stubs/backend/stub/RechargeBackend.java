/*
 * RechargeBackend: a stand-in for the recharge app's backend, which can't be had here. It is for the tests
 * (each starts its own instance in-process on a free loopback port) and for trying the app by hand:
 *     java stubs/backend/stub/RechargeBackend.java [port]        (port 8080 by default, the one clsVariables.Url names)
 * It answers the app's pages (HTTP GET <page>.aspx?..., XML answers) from its own in-memory state, computed from that
 * state and the request; every instance starts from the same seed and forgets everything when stopped.
 *
 * Seeded users (login / password / PIN / type / parent):
 *     superadmin  / super123  / 1111 / Super Admin       / -
 *     admin       / admin123  / 2222 / Administrator     / superadmin
 *     superdist   / sdist123  / 3333 / Super Distributor / admin
 *     distributor / dist123   / 4444 / Distributor       / superdist
 *     retailer    / retail123 / 1234 / Retailer          / distributor
 *     user        / user123   / 5555 / User              / admin
 *     apiuser     / api123    / 6666 / API User          / admin
 * No device is known at first: a login from a new device (SerialNo) answers askotp=yes with an OTP; the login with
 * SerialNoUpdate=true (the app's OTP screen) records the device.
 * Also seeded: operators of each service with plans (Mobile) and commission rates; electricity bills of consumers
 * 170010000001 and 170010000002 (MSEDC), JB1001 (JHAR), TP2001 (TPL), BS3001 and BS3002 (BSES); banks; one bank
 * account each for admin, distributor and retailer; a verified DMR sender 9811111111 with one beneficiary; three older
 * recharges of retailer (Failure, In Process, Reversed).
 * What a real backend would send by SMS (an OTP, a password, a PIN) is in the answer's message: "... OTP: 123456".
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RechargeBackend {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final List<String> TYPES = List.of("Super Admin", "Administrator", "Super Distributor", "Distributor",
            "Retailer", "User", "API User");
    private static final List<String> STATUSES = List.of("Success", "Failure", "In Process", "Reversed");
    private static final double SENDER_LIMIT = 25000;
    private static final Set<String> LISTS = Set.of("lastrecharges", "getrecharges", "getrecharges2", "getstatus", "getcomm",
            "getoperator", "getpackage", "getusers", "distributorlistnew", "retailerlistnew", "banklist", "bankdetailslist",
            "paymentreqlist", "userpaymentreqlist", "getdmr", "getdmrlist", "getsubdivision", "getcity");
    private static final Set<String> ACTIONS = Set.of("acstmt", "mobrecharge", "credittransfer", "credittransfer2", "billinfo",
            "addbank", "addbankdetails", "updatebankdetails", "deletebankdetails", "paymentreq", "approvepaymentreq",
            "getsender", "addsender", "sendervalidate", "addbene", "deletebene", "deletebeneotp", "dmr", "getprofile",
            "setprofile", "changepwd", "changepin", "getappsettings", "register2");

    static class User {
        int id, pkg; String login, pass, pin, type, name, email, mobile, address = "", token = ""; User parent;
        double bal, bal2; final Set<String> serials = new HashSet<>();
    }
    static class Op { String code, title, service; double comm; final List<String[]> plans = new ArrayList<>(); }
    static class Rech { int id; User u; Op op; String number, status, ref, extra; double amount, comm, closing; LocalDateTime t; }
    static class Entry { User u; int wallet; String kind; double amt; LocalDateTime t; }
    static class Bank { int id; String name; }
    static class Acct { int id; User u; Bank bank; String name, type, no, ifsc, branch; }
    static class Req { int id; User u, to; Bank bank; String wallet, mode, remarks, status = "Pending"; double amount; LocalDateTime t; }
    static class Sender { int id; String mobile, name, otp; boolean verified; double used; final List<Bene> benes = new ArrayList<>(); }
    static class Bene { int id; String name, account, bank, ifsc, otp; }
    static class Xfer { int id; User u; Sender s; Bene b; String mode, ref; double amount, charge, closing; LocalDateTime t; }
    static class Bill { Op op; String no, name, billno; double amount; LocalDate date; boolean paid; }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "recharge-backend");
        t.setDaemon(true);
        return t;
    });
    private final Random rnd = new Random();
    private int seq = 100;
    private String base;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Op> ops = new LinkedHashMap<>();
    private final List<Rech> recs = new ArrayList<>();
    private final List<Entry> ledger = new ArrayList<>();
    private final List<Bank> banks = new ArrayList<>();
    private final List<Acct> accts = new ArrayList<>();
    private final List<Req> reqs = new ArrayList<>();
    private final Map<String, Sender> senders = new LinkedHashMap<>();
    private final List<Xfer> xfers = new ArrayList<>();
    private final List<Bill> bills = new ArrayList<>();
    private final List<String[]> packages = new ArrayList<>();                           // id, user type, name
    private final List<String[]> subdivisions = new ArrayList<>(), cities = new ArrayList<>(); // name, code, id
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private RechargeBackend(InetSocketAddress address) throws IOException {
        seed();
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a backend on 127.0.0.1:port (0 = a free port) with fresh seeded state. */
    public static RechargeBackend start(int port) throws IOException {
        return new RechargeBackend(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new RechargeBackend(new InetSocketAddress(port));
        System.out.println("Recharge backend stand-in on http://localhost:" + port + "/ (users: superadmin/super123, "
                + "admin/admin123, superdist/sdist123, distributor/dist123, retailer/retail123, user/user123, apiuser/api123)");
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        LocalDateTime now = now();
        User sa = user("superadmin", "super123", "1111", "Super Admin", null, "Sunil Mehta", "9800000001", 1000000, 200000);
        User ad = user("admin", "admin123", "2222", "Administrator", sa, "Anita Rao", "9800000002", 200000, 50000);
        User sd = user("superdist", "sdist123", "3333", "Super Distributor", ad, "Suresh Patil", "9800000003", 50000, 20000);
        User di = user("distributor", "dist123", "4444", "Distributor", sd, "Deepak Singh", "9800000004", 20000, 10000);
        User re = user("retailer", "retail123", "1234", "Retailer", di, "Ravi Kumar", "9800000005", 5000, 2000);
        user("user", "user123", "5555", "User", ad, "Uma Nair", "9800000006", 1000, 500);
        user("apiuser", "api123", "6666", "API User", ad, "Arif Khan", "9800000007", 10000, 5000);
        for (String type : TYPES.subList(1, TYPES.size()))
            for (String grade : new String[]{"Basic", "Gold"}) packages.add(new String[]{"" + (++seq), type, grade + " " + type});
        for (User u : users)
            u.pkg = packages.stream().filter(p -> p[1].equals(u.type)).mapToInt(p -> Integer.parseInt(p[0])).findFirst().orElse(0);

        String[][] opTable = {   // service, code, title, commission %
            {"Mobile", "AT", "Airtel", "2.5"}, {"Mobile", "VI", "Vodafone Idea", "3"}, {"Mobile", "JIO", "Jio", "2"},
            {"Mobile", "BSNL", "BSNL", "3.5"}, {"Postpaid", "ATP", "Airtel Postpaid", "1"},
            {"Postpaid", "VIP", "Vodafone Idea Postpaid", "1"}, {"Postpaid", "JIOP", "Jio Postpaid", "0.5"},
            {"Postpaid", "BSNLP", "BSNL Postpaid", "1.5"}, {"DTH", "TATASKY", "Tata Play", "3"}, {"DTH", "DISH", "Dish TV", "3.5"},
            {"DTH", "ATDTH", "Airtel Digital TV", "3"}, {"DTH", "SUN", "Sun Direct", "3.5"}, {"DTH", "D2H", "Videocon D2H", "3.5"},
            {"Data Card", "ATDC", "Airtel Dongle", "2"}, {"Data Card", "JIOFI", "JioFi", "1.5"},
            {"Data Card", "BSDC", "BSNL Data Card", "3"}, {"Landline", "ATL", "Airtel Landline", "1"},
            {"Landline", "BSNLL", "BSNL Landline", "1.5"}, {"Landline", "MTNL", "MTNL Delhi", "1.5"},
            {"Electricity", "MSEDC", "Maharashtra State Electricity", "0.5"},
            {"Electricity", "JHAR", "Jharkhand Bijli Vitran Nigam", "0.5"}, {"Electricity", "TPL", "Torrent Power", "0.4"},
            {"Electricity", "CES", "CESC Limited", "0.4"}, {"Electricity", "WBSE2", "West Bengal State Electricity", "0.5"},
            {"Electricity", "BSES", "BSES Rajdhani", "0.3"}, {"Gas", "IGL", "Indraprastha Gas", "0.5"},
            {"Gas", "MGL", "Mahanagar Gas", "0.5"}, {"Gas", "GUJGAS", "Gujarat Gas", "0.4"},
            {"Insurance", "LIC", "LIC of India", "0.3"}, {"Insurance", "TATAAIA", "Tata AIA Life", "0.4"},
            {"Insurance", "ICICIPRU", "ICICI Prudential Life", "0.4"}};
        for (String[] o : opTable) {
            Op op = new Op();
            op.service = o[0]; op.code = o[1]; op.title = o[2]; op.comm = Double.parseDouble(o[3]);
            ops.put(op.code, op);
        }
        String[][] plans = {
            {"AT", "155|24 days, 1GB, unlimited calls", "299|28 days, 1.5GB/day, unlimited calls",
                "479|56 days, 1.5GB/day, unlimited calls", "3359|365 days, 2.5GB/day, unlimited calls"},
            {"VI", "179|28 days, 2GB, unlimited calls", "299|28 days, 1.5GB/day, unlimited calls",
                "719|84 days, 1.5GB/day, unlimited calls", "3099|365 days, 2GB/day, unlimited calls"},
            {"JIO", "149|20 days, 1GB/day, unlimited calls", "239|28 days, 1.5GB/day, unlimited calls",
                "666|84 days, 1.5GB/day, unlimited calls", "2999|365 days, 2.5GB/day, unlimited calls"},
            {"BSNL", "107|35 days, 3GB, 200 minutes", "197|70 days, 2GB/day for 15 days, unlimited calls",
                "397|150 days, 2GB/day for 30 days, unlimited calls", "1999|365 days, 600GB, unlimited calls"}};
        for (String[] p : plans)
            for (int i = 1; i < p.length; i++) ops.get(p[0]).plans.add(p[i].split("\\|"));

        String[][] billTable = {{"MSEDC", "170010000001", "Ramesh Pawar", "1240.50"}, {"MSEDC", "170010000002", "Sunita Jadhav", "860"},
            {"JHAR", "JB1001", "Arjun Mahto", "1530.75"}, {"TPL", "TP2001", "Kiran Shah", "2210"},
            {"BSES", "BS3001", "Rohit Verma", "1785.25"}, {"BSES", "BS3002", "Neha Gupta", "642"}};
        for (String[] b : billTable) {
            Bill bill = new Bill();
            bill.op = ops.get(b[0]); bill.no = b[1]; bill.name = b[2]; bill.amount = Double.parseDouble(b[3]);
            bill.date = now.toLocalDate().minusDays(10); bill.billno = b[0] + bill.date.format(DateTimeFormatter.BASIC_ISO_DATE) + (++seq);
            bills.add(bill);
        }
        for (String s : new String[]{"Ranchi Urban|RNC01", "Dhanbad|DHN02", "Jamshedpur|JSR03", "Bokaro|BKR04", "Hazaribagh|HZB05"})
            subdivisions.add((s + "|" + (++seq)).split("\\|"));
        for (String s : new String[]{"Ahmedabad|AHD", "Surat|SUR", "Gandhinagar|GNR", "Agra|AGR", "Bhiwandi|BHW"})
            cities.add((s + "|" + (++seq)).split("\\|"));

        for (String b : new String[]{"State Bank of India", "HDFC Bank", "ICICI Bank", "Axis Bank", "Punjab National Bank"}) bank(b);
        acct(ad, banks.get(0), "Anita Rao", "Current", "30001234567", "SBIN0000300", "Mumbai Main");
        acct(di, banks.get(1), "Deepak Singh", "Current", "50100012345678", "HDFC0000123", "Patna");
        acct(re, banks.get(2), "Ravi Kumar", "Saving", "001201234567", "ICIC0000012", "Pune Camp");

        Sender s = sender("9811111111", "Mohan Lal");
        s.verified = true;
        bene(s, "Mohan Lal", "20012345678", "State Bank of India", "SBIN0001234");

        rech(re, ops.get("AT"), "9876543210", 199, "Reversed", now.minusDays(3), "");
        rech(re, ops.get("JIO"), "9123456780", 239, "Failure", now.minusDays(2), "");
        rech(re, ops.get("TATASKY"), "1023456789", 350, "In Process", now.minusDays(1), "");

        settings.put("color", "#1565C0");
        settings.put("news", "Recharges, bill payments and money transfer, all day. Customer care: " + sa.mobile);
        settings.put("whatsapp", "91" + sa.mobile);
        settings.put("CC", sa.mobile);
        settings.put("Hrs", "09:00 AM to 09:00 PM, Monday to Saturday");
        settings.put("Emails", sa.email + ", " + ad.email);
        settings.put("Address", "12 MG Road, Pune 411001, Maharashtra");
    }

    private User user(String login, String pass, String pin, String type, User parent, String name, String mobile, double bal, double bal2) {
        User u = new User();
        u.id = ++seq; u.login = login; u.pass = pass; u.pin = pin; u.type = type; u.parent = parent; u.name = name;
        u.mobile = mobile; u.email = login + "@example.com"; u.bal = bal; u.bal2 = bal2;
        users.add(u);
        return u;
    }

    private Bank bank(String name) {
        Bank b = new Bank();
        b.id = ++seq; b.name = name;
        banks.add(b);
        return b;
    }

    private Acct acct(User u, Bank bank, String name, String type, String no, String ifsc, String branch) {
        Acct a = new Acct();
        a.id = ++seq; a.u = u; a.bank = bank; a.name = name; a.type = type; a.no = no; a.ifsc = ifsc; a.branch = branch;
        accts.add(a);
        return a;
    }

    private Sender sender(String mobile, String name) {
        Sender s = new Sender();
        s.id = ++seq; s.mobile = mobile; s.name = name;
        senders.put(mobile, s);
        return s;
    }

    private Bene bene(Sender s, String name, String account, String bank, String ifsc) {
        Bene b = new Bene();
        b.id = ++seq; b.name = name; b.account = account; b.bank = bank; b.ifsc = ifsc;
        s.benes.add(b);
        return b;
    }

    private Rech rech(User u, Op op, String number, double amount, String status, LocalDateTime t, String extra) {
        Rech r = new Rech();
        r.id = ++seq; r.u = u; r.op = op; r.number = number; r.amount = amount; r.status = status; r.t = t; r.extra = extra;
        r.comm = status.equals("Success") || status.equals("In Process") ? r2(amount * op.comm / 100) : 0;
        r.closing = u.bal;
        r.ref = status.equals("Failure") ? "" : op.code + t.format(DateTimeFormatter.ofPattern("yyMMdd")) + r.id;
        recs.add(r);
        return r;
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
        String type = "text/xml; charset=utf-8";
        int code = 200;
        byte[] body;
        try {
            if (path.startsWith("logo/") || path.startsWith("slider/")) {
                body = image(path);
                type = "image/png";
                if (body == null) { code = 404; body = new byte[0]; }
            } else {
                String page = path.toLowerCase(Locale.ROOT).replaceFirst("\\.aspx$", "");
                String out = answer(page, query(ex.getRequestURI().getRawQuery()));
                if (out == null) { code = 404; out = fail("Unknown page " + path); }
                if (page.equals("dthinfo")) type = "text/html; charset=utf-8";
                body = out.getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            body = fail("Server error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private String answer(String page, Map<String, String> q) {
        User u = auth(q);
        if (u == null && !Set.of("login", "register", "fpwd", "fpin").contains(page)) {
            if (LISTS.contains(page)) return list(List.of());
            if (page.equals("getoffer")) return "<table></table>";
            if (page.equals("dthinfo")) return "Invalid username or password";
            return ACTIONS.contains(page) ? fail("Invalid username or password") : null;
        }
        switch (page) {
            case "login": return login(q);
            case "register": return register(null, q);
            case "register2": return register(u, q);
            case "fpwd": return forgot(q, false);
            case "fpin": return forgot(q, true);
            case "getprofile": return ok("Profile", "Username", u.login, "CustName", u.name, "Id", u.id, "Email", u.email, "Mobile", u.mobile);
            case "setprofile": return setProfile(u, q);
            case "changepwd": return changeSecret(u, q, false);
            case "changepin": return changeSecret(u, q, true);
            case "getappsettings": return ok("Settings", "CC", settings.get("CC"), "Hrs", settings.get("Hrs"),
                    "Emails", settings.get("Emails"), "Address", settings.get("Address"));
            case "getpackage": return list(packages.stream().filter(p -> p[1].equalsIgnoreCase(q.getOrDefault("Usertype", "")))
                    .map(p -> tags("Service", p[2], "Id", p[0])).toList());
            case "getusers": return list(downline(u).stream().map(d -> tags("User", d.name + " (" + d.login + ")",
                    "Id", d.id, "Usertype", d.type)).toList());
            case "distributorlistnew": return userList(u, q, "Distributor");
            case "retailerlistnew": return userList(u, q, "Retailer");
            case "getoperator": return list(ops.values().stream().filter(o -> o.service.equalsIgnoreCase(q.getOrDefault("rechargetype", "")))
                    .map(o -> tags("Operator", o.title, "Code", o.code, "Logo", logo(o), "Service", o.service)).toList());
            case "getcomm": return list(ops.values().stream().map(o -> tags("Service", o.service, "Operator", o.title,
                    "Amount", m(o.comm) + "%")).toList());
            case "getoffer": return offers(q);
            case "dthinfo": return dthInfo(q);
            case "billinfo": return billInfo(q);
            case "getsubdivision": return list(subdivisions.stream().map(s -> tags("Subdivision", s[0], "Code", s[1], "Id", s[2])).toList());
            case "getcity": return list(cities.stream().map(s -> tags("Subdivision", s[0], "Code", s[1], "Id", s[2])).toList());
            case "mobrecharge": return recharge(u, q);
            case "getstatus": {
                List<String> rows = new ArrayList<>(List.of(tags("User", "All", "Id", "All")));
                STATUSES.forEach(s -> rows.add(tags("User", s, "Id", s)));
                return list(rows);
            }
            case "lastrecharges": return list(recharges(r -> r.u == u).stream().limit(10).map(this::rechRow).toList());
            case "getrecharges": return list(recharges(r -> r.u == u && inRange(r.t, q) && statusMatch(r, q.get("status"))
                    && (blank(q.get("searchno")) || r.number.contains(q.get("searchno")) || ("" + r.id).equals(q.get("searchno"))
                    || r.ref.equalsIgnoreCase(q.get("searchno")))).stream().map(this::rechRow).toList());
            case "getrecharges2": return list(recharges(r -> under(r.u, u) && inRange(r.t, q)
                    && (blank(q.get("userid")) || ("" + r.u.id).equals(q.get("userid")))).stream().map(this::rechRow).toList());
            case "acstmt": return statement(u, q);
            case "credittransfer": return credit(u, q, 1);
            case "credittransfer2": return credit(u, q, 2);
            case "addbank": return addBank(q);
            case "banklist": return list(banks.stream().filter(b -> match(q.get("searchtext"), b.name))
                    .map(b -> tags("Bank", b.name, "Id", b.id)).toList());
            case "bankdetailslist": return list(accts.stream()
                    .filter(a -> a.u == u && match(q.get("searchtext"), a.bank.name, a.name, a.no, a.ifsc, a.branch))
                    .map(a -> tags("Id", a.id, "Bank", a.bank.name, "Bankid", a.bank.id, "AccountName", a.name, "AccountNo", a.no,
                            "IFSCode", a.ifsc, "Branch", a.branch, "AccountType", a.type)).toList());
            case "addbankdetails": return saveAccount(u, q, null);
            case "updatebankdetails": {
                Acct a = accts.stream().filter(x -> x.u == u && ("" + x.id).equals(q.get("id"))).findFirst().orElse(null);
                return a == null ? fail("Bank account not found") : saveAccount(u, q, a);
            }
            case "deletebankdetails": {
                Acct a = accts.stream().filter(x -> x.u == u && ("" + x.id).equals(q.get("id"))).findFirst().orElse(null);
                if (a == null) return fail("Bank account not found");
                accts.remove(a);
                return ok("Bank account " + a.no + " deleted");
            }
            case "paymentreq": return paymentRequest(u, q);
            case "paymentreqlist": return requestList(r -> r.u == u, q);
            case "userpaymentreqlist": return requestList(r -> r.to == u, q);
            case "approvepaymentreq": return approve(u, q);
            case "getsender": {
                Sender s = senders.get(q.getOrDefault("mobile", ""));
                if (s == null) return fail("Sender not found");
                return s.verified ? senderAnswer(s, "Sender found") : ok("Remitter not verified", "remitterid", s.id);
            }
            case "addsender": return addSender(q);
            case "sendervalidate": {
                Sender s = senders.get(q.getOrDefault("mobile", ""));
                if (s == null || !("" + s.id).equals(q.get("remitterid")) && !blank(q.get("remitterid"))) return fail("Sender not found");
                if (s.verified) return ok("Sender already verified");
                if (s.otp == null || !s.otp.equals(q.get("otp"))) return fail("Invalid OTP");
                s.verified = true;
                s.otp = null;
                return ok("Sender " + s.name + " verified");
            }
            case "addbene": return addBene(q);
            case "deletebene":
            case "deletebeneotp": return deleteBene(q, page.equals("deletebeneotp"));
            case "dmr": return transfer(u, q);
            case "getdmr": return list(transfers(x -> x.u == u && inRange(x.t, q)).stream().map(x -> tags("Id", x.id,
                    "AccountName", x.b.name, "AccountNo", x.b.account, "Bank", x.b.bank, "IFSC", x.b.ifsc, "Mobile", x.s.mobile,
                    "Amount", m(x.amount), "CommAmt", m(x.charge), "TotalAmount", m(x.amount + x.charge), "ClosingBal", m(x.closing),
                    "Status", "Success", "TransType", x.mode, "Date", x.t.format(TIME), "OperatorRef", x.ref)).toList());
            case "getdmrlist": return list(transfers(x -> x.u == u && match(q.get("searchtext"), x.b.name, x.b.account, x.s.mobile, x.ref))
                    .stream().map(x -> tags("id", x.id, "name", x.b.name, "account", x.b.account, "bank", x.b.bank, "ifsc", x.b.ifsc,
                            "ttype", x.mode, "amount", m(x.amount), "balance", m(x.closing), "status", "Success",
                            "date", x.t.format(TIME), "transid", x.ref)).toList());
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users, login, profile

    private User auth(Map<String, String> q) {
        User u = find(q.get("UserName"));
        return u != null && u.pass.equals(q.get("Password")) ? u : null;
    }

    private User find(String login) {
        return users.stream().filter(u -> u.login.equalsIgnoreCase(login == null ? "" : login.trim())).findFirst().orElse(null);
    }

    private static boolean under(User x, User top) {
        for (User p = x.parent; p != null; p = p.parent) if (p == top) return true;
        return false;
    }

    private List<User> downline(User u) {
        return users.stream().filter(x -> under(x, u)).toList();
    }

    private String login(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return fail("Invalid username or password");
        String serial = blank(q.get("SerialNo")) ? "null" : q.get("SerialNo");
        if ("true".equalsIgnoreCase(q.get("update")) && q.containsKey("token")) u.token = q.get("token");
        if ("true".equalsIgnoreCase(q.get("SerialNoUpdate"))) u.serials.add(serial);
        boolean known = u.serials.contains(serial);
        long[] n = new long[4];
        recs.stream().filter(r -> r.u == u).forEach(r -> n[STATUSES.indexOf(r.status)]++);
        StringBuilder sliders = new StringBuilder();
        for (int i = 1; i <= 3; i++) sliders.append("<slider>").append(tags("sliderimage", base + "slider/" + i + ".png")).append("</slider>");
        String otp = known ? "" : otp();
        return "<NewDataSet>" + data(true, known ? "Welcome " + u.name : "OTP sent to your registered mobile " + mask(u.mobile) + ". OTP: " + otp,
                tags("askotp", known ? "no" : "yes", "otp", otp, "balance", m(u.bal), "balance2", m(u.bal2),
                        "usertype", u.type, "email", u.email, "name", u.name, "f", n[1], "s", n[0], "p", n[2], "r", n[3],
                        "color", settings.get("color"), "news", settings.get("news"), "whatsapp", settings.get("whatsapp")))
                + sliders + "</NewDataSet>";
    }

    private String register(User parent, Map<String, String> q) {
        String login = q.getOrDefault("Username1", "").trim(), name = q.getOrDefault("Name", "").trim(), type = "Retailer";
        int pkg;
        if (parent == null) {
            parent = users.get(0);
            pkg = Integer.parseInt(packages.stream().filter(p -> p[1].equals("Retailer")).findFirst().orElseThrow()[0]);
        } else {
            type = q.getOrDefault("Usertype", "");
            int rank = TYPES.indexOf(type), mine = TYPES.indexOf(parent.type);
            if (rank < 0 || rank <= mine || mine > 3) return fail("You cannot add a user of type " + type);
            String p = q.getOrDefault("Package", "");
            if (packages.stream().noneMatch(x -> x[0].equals(p) && x[1].equals(q.get("Usertype")))) return fail("Please select a package");
            pkg = Integer.parseInt(p);
        }
        if (login.isEmpty() || name.isEmpty() || blank(q.get("Mobile"))) return fail("Username, name and mobile are required");
        if (find(login) != null) return fail("Username " + login + " already exists");
        StringBuilder pass = new StringBuilder();
        for (int i = 0; i < 8; i++) pass.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(31)));
        User u = user(login, pass.toString(), String.format("%04d", rnd.nextInt(10000)), type, parent, name, q.get("Mobile").trim(), 0, 0);
        u.pkg = pkg;
        if (!blank(q.get("Email"))) u.email = q.get("Email").trim();
        u.address = q.getOrDefault("Address", "");
        return ok(type + " " + u.login + " created under " + parent.login + ". Password: " + u.pass + " PIN: " + u.pin);
    }

    private String forgot(Map<String, String> q, boolean pin) {
        String key = q.getOrDefault("Mobile", "").trim();
        User u = users.stream().filter(x -> x.mobile.equals(key) || x.login.equalsIgnoreCase(key)).findFirst().orElse(null);
        if (u == null || key.isEmpty()) return fail("No user with mobile or username " + key);
        return ok("Dear " + u.name + ", the " + (pin ? "PIN" : "password") + " of your login " + u.login + " is "
                + (pin ? u.pin : u.pass) + " (sent to " + mask(u.mobile) + ")");
    }

    private String setProfile(User u, Map<String, String> q) {
        String login = q.getOrDefault("Username1", "").trim();
        if (login.isEmpty()) return fail("Username is required");
        User other = find(login);
        if (other != null && other != u) return fail("Username " + login + " already exists");
        u.login = login;
        if (!blank(q.get("CustName"))) u.name = q.get("CustName").trim();
        if (q.containsKey("Email")) u.email = q.get("Email").trim();
        return ok("Profile updated");
    }

    private String changeSecret(User u, Map<String, String> q, boolean pin) {
        String old = q.getOrDefault(pin ? "OldPIN" : "OldPassword", ""), nu = q.getOrDefault(pin ? "NewPIN" : "NewPassword", "");
        if (!old.equals(pin ? u.pin : u.pass)) return fail(pin ? "Old PIN does not match" : "Old password does not match");
        if (nu.isEmpty()) return fail(pin ? "Enter the new PIN" : "Enter the new password");
        if (pin) u.pin = nu; else u.pass = nu;
        return ok(pin ? "PIN changed" : "Password changed");
    }

    private String userList(User u, Map<String, String> q, String kind) {
        return list(downline(u).stream().filter(d -> d.type.endsWith(kind) && match(q.get("searchtext"), d.name, d.login, d.mobile))
                .map(d -> tags("Name", d.name, "Id", d.id, "Username", d.login, "Mobile", d.mobile, "Balance", m(d.bal),
                        "DMR", m(d.bal2), "CreditId", d.login, "Usertype", d.type)).toList());
    }

    // ---------------------------------------------------------------- wallets, recharges, statement

    private double wallet(User u, int w) {
        return w == 1 ? u.bal : u.bal2;
    }

    private void add(User u, int w, String kind, double amt) {
        if (w == 1) u.bal = r2(u.bal + amt); else u.bal2 = r2(u.bal2 + amt);
        Entry e = new Entry();
        e.u = u; e.wallet = w; e.kind = kind; e.amt = amt; e.t = now();
        ledger.add(e);
    }

    private static boolean pinOk(User u, Map<String, String> q) {
        return "off".equalsIgnoreCase(q.get("pinsecurity")) || u.pin.equals(q.getOrDefault("PIN", ""));
    }

    private String recharge(User u, Map<String, String> q) {
        if (!pinOk(u, q)) return fail("Invalid PIN");
        Op op = ops.get(q.getOrDefault("operatorcode", "").trim().toUpperCase(Locale.ROOT));
        if (op == null) return fail("Invalid operator code " + q.get("operatorcode"));
        if (!blank(q.get("rechargeType")) && !op.service.equalsIgnoreCase(q.get("rechargeType").trim()))
            return fail(op.title + " is not a " + q.get("rechargeType") + " operator");
        String number = q.getOrDefault("number", "").trim();
        if (number.isEmpty()) return fail("Invalid number");
        double amt = num(q.get("amount"));
        if (!(amt > 0)) return fail("Invalid amount");
        if (op.service.equals("Insurance") && (blank(q.get("dob")) || q.get("dob").equals("na")))
            return fail("Please give the policy holder's date of birth");
        double comm = r2(amt * op.comm / 100);
        if (u.bal < amt - comm) return fail("Insufficient balance: Rs " + m(u.bal) + " available, Rs " + m(amt - comm) + " needed");
        add(u, 1, "recharge", -amt);
        add(u, 1, "comm", comm);
        StringBuilder extra = new StringBuilder();
        for (String k : new String[]{"dob", "field1", "field2"})
            if (!blank(q.get(k)) && !q.get(k).equals("na"))
                extra.append(extra.length() > 0 ? ", " : "").append(k).append('=').append(q.get(k));
        Rech r = rech(u, op, number, amt, "Success", now(), extra.toString());
        bills.stream().filter(b -> b.op == op && b.no.equalsIgnoreCase(number) && !b.paid && amt >= b.amount).forEach(b -> b.paid = true);
        return ok(op.service + " recharge of Rs " + m(amt) + " for " + number + " (" + op.title + ") is successful. Operator ref "
                + r.ref + ". Balance Rs " + m(u.bal), "balance", m(u.bal), "balance2", m(u.bal2), "id", r.id, "opid", r.ref);
    }

    private List<Rech> recharges(java.util.function.Predicate<Rech> p) {
        List<Rech> out = new ArrayList<>(recs.stream().filter(p).toList());
        Collections.reverse(out);
        return out;
    }

    private boolean statusMatch(Rech r, String status) {
        return blank(status) || status.equalsIgnoreCase("All") || status.equals("0") || r.status.equalsIgnoreCase(status);
    }

    private String rechRow(Rech r) {
        return tags("Id", r.id, "Service", r.op.service, "Operator", r.op.title, "OperatorCode", r.op.code, "Logo", logo(r.op),
                "Number", r.number, "Amount", m(r.amount), "Cost", m(r.amount - r.comm), "CommAmt", m(r.comm),
                "ClosingBal", m(r.closing), "Status", r.status, "Date", r.t.format(TIME), "OperatorRef", r.ref, "Dispute", "No",
                "User", r.u.name + " (" + r.u.login + ")", "Extra", r.extra);
    }

    private String statement(User u, Map<String, String> q) {
        LocalDate from = day(q.get("from")), to = day(q.get("to"));
        StringBuilder b = new StringBuilder();
        for (int w = 1; w <= 2; w++) {
            double after = 0, in = 0;
            Map<String, Double> sum = new HashMap<>();
            for (Entry e : ledger) {
                if (e.u != u || e.wallet != w) continue;
                LocalDate d = e.t.toLocalDate();
                if (to != null && d.isAfter(to)) after += e.amt;
                else if (from == null || !d.isBefore(from)) {
                    in += e.amt;
                    sum.merge(e.kind, Math.abs(e.amt), Double::sum);
                }
            }
            double close = wallet(u, w) - after;
            String s = w == 1 ? "" : "2";
            b.append(tags("addbal" + s, m(sum.getOrDefault("add", 0.0)), "baltransfer" + s, m(sum.getOrDefault("transfer", 0.0)),
                    "success" + s, m(sum.getOrDefault("recharge", 0.0)), "surcharge" + s, m(sum.getOrDefault("surcharge", 0.0)),
                    "comm" + s, m(sum.getOrDefault("comm", 0.0)), "opBal" + s, m(close - in), "cloBal" + s, m(close)));
        }
        return data(true, "Account statement of " + u.login, tags("username", u.login, "mobile", u.mobile) + b);
    }

    private String credit(User u, Map<String, String> q, int w) {
        if (!pinOk(u, q)) return fail("Invalid PIN");
        String tt = q.getOrDefault("TransType", "");
        if (!tt.equalsIgnoreCase("C") && !tt.equalsIgnoreCase("D")) return fail("Invalid TransType " + tt);
        User other = find(q.get("CreditUser"));
        if (other == null) return fail("User " + q.getOrDefault("CreditUser", "") + " not found");
        if (!under(other, u)) return fail(other.login + " is not in your downline");
        double amt = num(q.get("Amount"));
        if (!(amt > 0)) return fail("Invalid amount");
        boolean c = tt.equalsIgnoreCase("C");
        User from = c ? u : other, to = c ? other : u;
        String wname = w == 1 ? "main" : "DMR";
        if (wallet(from, w) < amt) return fail("Insufficient " + wname + " balance of " + from.login + ": Rs " + m(wallet(from, w)));
        add(from, w, "transfer", -amt);
        add(to, w, "add", amt);
        return ok("Rs " + m(amt) + (c ? " credited to " : " debited from ") + other.login + "'s " + wname + " wallet",
                "balance", m(u.bal), "balance2", m(u.bal2));
    }

    // ---------------------------------------------------------------- operators: plans, DTH info, bills

    private Op opByTitle(String title) {
        String t = title == null ? "" : title.trim();
        return ops.values().stream().filter(o -> o.title.equalsIgnoreCase(t) || o.code.equalsIgnoreCase(t)).findFirst().orElse(null);
    }

    private String offers(Map<String, String> q) {
        Op op = opByTitle(q.get("operator"));
        StringBuilder b = new StringBuilder("<table>");
        if (op != null) for (String[] p : op.plans) b.append("<tr>").append(tags("td", p[0], "td", p[1])).append("</tr>");
        return b.append("</table>").toString();
    }

    private String dthInfo(Map<String, String> q) {
        Op op = opByTitle(q.get("Operator"));
        String no = q.getOrDefault("number", "").trim();
        if (op == null) return "<b>Unknown operator " + esc(q.getOrDefault("Operator", "")) + "</b>";
        if (no.isEmpty()) return "<b>" + esc(op.title) + "</b><br/>Please enter the subscriber number";
        int digits = no.chars().filter(Character::isDigit).map(c -> c - '0').sum();
        Rech last = recharges(r -> r.op == op && r.number.equals(no) && r.status.equals("Success")).stream().findFirst().orElse(null);
        StringBuilder b = new StringBuilder("<b>" + esc(op.title) + "</b><br/>Subscriber: " + esc(no)
                + "<br/>Monthly pack: Rs " + (150 + digits % 10 * 25) + "<br/>");
        if (last == null) b.append("Status: no recharge of this subscriber made here yet");
        else b.append("Last recharge: Rs ").append(m(last.amount)).append(" on ").append(last.t.format(DAY))
                .append("<br/>Active till: ").append(last.t.toLocalDate().plusDays(30).format(DAY));
        return b.toString();
    }

    private String billInfo(Map<String, String> q) {
        Op op = ops.get(q.getOrDefault("operatorcode", "").trim().toUpperCase(Locale.ROOT));
        if (op == null || !op.service.equals("Electricity")) return fail("Invalid operator code " + q.get("operatorcode"));
        String no = q.getOrDefault("number", "").trim();
        Bill b = bills.stream().filter(x -> x.op == op && x.no.equalsIgnoreCase(no)).findFirst().orElse(null);
        String desc = bills.stream().noneMatch(x -> x.op == op) ? op.title + " gives no bill details here; enter the amount to pay."
                : b == null ? "No bill found at " + op.title + " for consumer number " + no + ". Check the number, or pay the amount you know."
                : b.paid ? "The bill " + b.billno + " of Rs " + m(b.amount) + " for consumer " + no + " is paid; no bill is due." : null;
        if (desc != null) return ok("Fill not fetched", "desc", desc, "billname", "", "billno", "", "billdate", "",
                "billamount", "", "billduedate", "", "billperiod", "");
        LocalDate start = b.date.withDayOfMonth(1).minusMonths(1);
        return ok("Bill fetched", "billname", b.name, "billno", b.billno, "billdate", b.date.format(DAY), "billamount", m(b.amount),
                "billduedate", b.date.plusDays(20).format(DAY), "billperiod", start.format(DAY) + " to "
                        + start.plusMonths(1).minusDays(1).format(DAY), "desc", op.title + " bill of " + b.name);
    }

    // ---------------------------------------------------------------- banks and payment requests

    private Bank bankById(String id) {
        return banks.stream().filter(b -> ("" + b.id).equals(id)).findFirst().orElse(null);
    }

    private String addBank(Map<String, String> q) {
        String name = q.getOrDefault("Bank", "").trim();
        if (name.isEmpty()) return fail("Enter the bank name");
        if (banks.stream().anyMatch(b -> b.name.equalsIgnoreCase(name))) return fail("Bank " + name + " already exists");
        bank(name);
        return ok("Bank " + name + " added");
    }

    private String saveAccount(User u, Map<String, String> q, Acct a) {
        Bank bank = bankById(q.get("Bankid"));
        String type = q.getOrDefault("AccountType", "").trim();
        if (bank == null) return fail("Please select a bank");
        if (!type.equals("Current") && !type.equals("Saving")) return fail("Please select the account type (Current or Saving)");
        if (blank(q.get("AccountName")) || blank(q.get("AccountNo")) || blank(q.get("IFSCode")))
            return fail("Account name, account number and IFSC are required");
        if (a == null) a = acct(u, bank, "", "", "", "", "");
        a.bank = bank; a.type = type; a.name = q.get("AccountName").trim(); a.no = q.get("AccountNo").trim();
        a.ifsc = q.get("IFSCode").trim(); a.branch = q.getOrDefault("Branch", "").trim();
        return ok("Bank account " + a.no + " saved");
    }

    private String paymentRequest(User u, Map<String, String> q) {
        if (u.parent == null) return fail("There is no upline to ask for balance");
        double amt = num(q.get("Amount"));
        if (!(amt > 0)) return fail("Invalid amount");
        Bank bank = bankById(q.get("Bankid"));
        if (bank == null) return fail("Please select a bank");
        String wallet = q.getOrDefault("Balancetype", "");
        if (!wallet.equalsIgnoreCase("Main") && !wallet.equalsIgnoreCase("DMR")) return fail("Invalid Balancetype " + wallet);
        Req r = new Req();
        r.id = ++seq; r.u = u; r.to = u.parent; r.bank = bank; r.amount = amt; r.t = now();
        r.wallet = wallet.equalsIgnoreCase("DMR") ? "DMR" : "Main";
        r.mode = q.getOrDefault("PaymentMode", ""); r.remarks = q.getOrDefault("Remarks", "");
        reqs.add(r);
        return ok("Request of Rs " + m(amt) + " (" + r.wallet + ") sent to " + r.to.login);
    }

    private String requestList(java.util.function.Predicate<Req> p, Map<String, String> q) {
        List<String> rows = new ArrayList<>();
        for (int i = reqs.size() - 1; i >= 0; i--) {
            Req r = reqs.get(i);
            if (p.test(r) && match(q.get("searchtext"), r.u.login, r.u.name, r.status, r.bank.name, r.remarks, m(r.amount)))
                rows.add(tags("Id", r.id, "Balancetype", r.wallet, "Amount", m(r.amount), "Remarks", r.remarks, "Approved", r.status,
                        "Bank", r.bank.name, "PaymentMode", r.mode, "Date", r.t.format(TIME), "User", r.u.name + " (" + r.u.login + ")"));
        }
        return list(rows);
    }

    private String approve(User u, Map<String, String> q) {
        Req r = reqs.stream().filter(x -> x.to == u && ("" + x.id).equals(q.get("id"))).findFirst().orElse(null);
        String status = q.getOrDefault("status", "");
        if (r == null) return fail("Request not found");
        if (!r.status.equals("Pending")) return fail("Request is already " + r.status);
        if (!status.equals("Approved") && !status.equals("Rejected")) return fail("Invalid status " + status);
        int w = r.wallet.equals("DMR") ? 2 : 1;
        if (status.equals("Approved")) {
            if (wallet(u, w) < r.amount) return fail("Insufficient " + r.wallet + " balance: Rs " + m(wallet(u, w)));
            add(u, w, "transfer", -r.amount);
            add(r.u, w, "add", r.amount);
        }
        r.status = status;
        return ok("Request " + r.id + " of " + r.u.login + " " + status.toLowerCase(Locale.ROOT), "balance", m(u.bal), "balance2", m(u.bal2));
    }

    // ---------------------------------------------------------------- DMR

    private Sender senderOf(Map<String, String> q) {
        Sender s = senders.get(q.getOrDefault("mobile", "").trim());
        return s != null && s.verified && (blank(q.get("senderid")) || ("" + s.id).equals(q.get("senderid"))) ? s : null;
    }

    private String senderAnswer(Sender s, String message) {
        StringBuilder b = new StringBuilder("<NewDataSet>").append(data(true, message, tags("remitterid", s.id)))
                .append("<Recharges2>").append(tags("name", s.name, "mobile", s.mobile, "id", s.id, "consumedlimit", m(s.used),
                        "remaininglimit", m(SENDER_LIMIT - s.used), "totallimit", m(SENDER_LIMIT))).append("</Recharges2>");
        for (Bene e : s.benes)
            b.append("<Recharge>").append(tags("id", e.id, "name", e.name, "bank", e.bank, "ifsc", e.ifsc, "account", e.account)).append("</Recharge>");
        return b.append("</NewDataSet>").toString();
    }

    private String addSender(Map<String, String> q) {
        String mobile = q.getOrDefault("mobile", "").trim(), name = q.getOrDefault("name", "").trim();
        if (!mobile.matches("\\d{10}")) return fail("Enter a mobile number of 10 digits");
        if (name.isEmpty()) return fail("Enter the sender's name");
        Sender s = senders.get(mobile);
        if (s != null && s.verified) return fail("Sender " + mobile + " is already registered");
        if (s == null) s = sender(mobile, name);
        s.name = name;
        s.otp = otp();
        return ok("Sender " + name + " added; verify the OTP sent to " + mobile + ". OTP: " + s.otp, "remitterid", s.id);
    }

    private String addBene(Map<String, String> q) {
        Sender s = senderOf(q);
        if (s == null) return fail("Sender not found");
        String name = q.getOrDefault("name", "").trim(), acc = q.getOrDefault("accountno", "").trim();
        String bank = q.getOrDefault("bank", "").trim(), ifsc = q.getOrDefault("ifsc", "").trim();
        if (name.isEmpty() || acc.isEmpty() || bank.isEmpty() || ifsc.isEmpty()) return fail("Name, account number, bank and IFSC are required");
        if (s.benes.stream().anyMatch(e -> e.account.equals(acc) && e.ifsc.equalsIgnoreCase(ifsc))) return fail("Beneficiary " + acc + " already exists");
        bene(s, name, acc, bank, ifsc.toUpperCase(Locale.ROOT));
        return senderAnswer(s, "Beneficiary " + name + " added");
    }

    private String deleteBene(Map<String, String> q, boolean withOtp) {
        Sender s = senderOf(q);
        if (s == null) return fail("Sender not found");
        Bene b = s.benes.stream().filter(e -> ("" + e.id).equals(q.get("beneid"))).findFirst().orElse(null);
        if (b == null) return fail("Beneficiary not found");
        if (!withOtp) {
            b.otp = otp();
            return ok("OTP sent to " + s.mobile + " to delete beneficiary " + b.name + ". OTP: " + b.otp);
        }
        if (b.otp == null || !b.otp.equals(q.get("otp"))) return fail("Invalid OTP");
        s.benes.remove(b);
        return senderAnswer(s, "Beneficiary " + b.name + " deleted");
    }

    private String transfer(User u, Map<String, String> q) {
        String mode = q.getOrDefault("mode", "").toUpperCase(Locale.ROOT);
        if (!mode.equals("IMPS") && !mode.equals("NEFT")) return fail("Invalid mode " + mode);
        Sender s = senderOf(q);
        if (s == null) return fail("Sender not found");
        Bene b = s.benes.stream().filter(e -> ("" + e.id).equals(q.get("beneid"))).findFirst().orElse(null);
        if (b == null) return fail("Beneficiary not found");
        double amt = num(q.get("Amount"));
        if (!(amt > 0)) return fail("Invalid amount");
        if (amt > SENDER_LIMIT - s.used) return fail("Sender's remaining limit is Rs " + m(SENDER_LIMIT - s.used));
        double charge = Math.max(10, r2(amt / 100));
        if (u.bal2 < amt + charge) return fail("Insufficient DMR balance: Rs " + m(u.bal2) + " available, Rs " + m(amt + charge) + " needed");
        add(u, 2, "recharge", -amt);
        add(u, 2, "surcharge", -charge);
        s.used = r2(s.used + amt);
        Xfer x = new Xfer();
        x.id = ++seq; x.u = u; x.s = s; x.b = b; x.mode = mode; x.amount = amt; x.charge = charge; x.closing = u.bal2; x.t = now();
        x.ref = x.t.format(DateTimeFormatter.ofPattern("yyDDD")) + String.format("%07d", x.id);
        xfers.add(x);
        return ok("Rs " + m(amt) + " sent to " + b.name + " (" + b.account + ") by " + mode + ". Ref " + x.ref,
                "balance2", m(u.bal2), "balance", m(u.bal), "id", x.id);
    }

    private List<Xfer> transfers(java.util.function.Predicate<Xfer> p) {
        List<Xfer> out = new ArrayList<>(xfers.stream().filter(p).toList());
        Collections.reverse(out);
        return out;
    }

    // ---------------------------------------------------------------- images

    private String logo(Op op) {
        return base + "logo/" + op.code + ".png";
    }

    private byte[] image(String path) {
        Op op = path.startsWith("logo/") ? ops.get(path.substring(5).replaceFirst("\\.png$", "")) : null;
        int slide = path.matches("slider/[1-3]\\.png") ? path.charAt(7) - '0' : 0;
        if (op == null && slide == 0) return null;
        return images.computeIfAbsent(path, k -> {
            int w = op != null ? 64 : 640, h = op != null ? 64 : 240;
            Color c = Color.getHSBColor(op != null ? (op.code.hashCode() & 0xffff) / 65536f : slide / 3f, 0.65f, 0.8f);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    // ---------------------------------------------------------------- helpers

    private static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String tags(Object... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2)
            b.append('<').append(kv[i]).append('>').append(esc(kv[i + 1] == null ? "" : kv[i + 1])).append("</").append(kv[i]).append('>');
        return b.toString();
    }

    private static String data(boolean ok, String message, String extra) {
        return "<data>" + tags("status", ok ? "Success" : "Failure", "message", message) + extra + "</data>";
    }

    private static String ok(String message, Object... kv) {
        return data(true, message, tags(kv));
    }

    private static String fail(String message) {
        return data(false, message, "");
    }

    private static String list(List<String> rows) {
        StringBuilder b = new StringBuilder("<NewDataSet>");
        for (String r : rows) b.append("<Recharge>").append(r).append("</Recharge>\n");
        return b.append("</NewDataSet>").toString();
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank() || s.trim().equalsIgnoreCase("null");
    }

    private static boolean match(String search, String... fields) {
        if (blank(search)) return true;
        String s = search.trim().toLowerCase(Locale.ROOT);
        return Arrays.stream(fields).anyMatch(f -> f != null && f.toLowerCase(Locale.ROOT).contains(s));
    }

    private static boolean inRange(LocalDateTime t, Map<String, String> q) {
        LocalDate from = day(q.get("from")), to = day(q.get("to")), d = t.toLocalDate();
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    private static LocalDate day(String s) {
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double num(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? r2(d) : Double.NaN;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static double r2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String m(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    private static String mask(String mobile) {
        return mobile.length() > 4 ? "XXXXXX" + mobile.substring(mobile.length() - 4) : mobile;
    }

    private String otp() {
        return String.format("%06d", rnd.nextInt(1000000));
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }
}
