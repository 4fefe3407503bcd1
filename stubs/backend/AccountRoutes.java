package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accounts and sessions of the backend stand-in, written from what the app sends (api.request.ApiRequest,
 * ApiUrlBuilder, app.api2.RequestUrl) and parses: sign-up, activation by a code, sign-in, session checks,
 * sign-out, password reset, account edits, PIN, avatar choice or a picture of the account's own, closing an
 * account, the texts, languages and countries, and the splash, login, avatar and account images.
 *
 * For the other parts' routes:
 * - {@link #accountFor(Backend.Request)} gives the signed-in account of a request, or null: the session
 *   token the app puts in the path ("/account/TOKEN") or in a "session" or "token" parameter.
 * - {@link Account} holds the account's values (number, email, name...).
 * - {@link #account(String)} finds an account by its number or email.
 * The codes the backend would mail (activation, password reset) are kept in {@link Account#code}, and
 * printed on the console as the mail.
 */
public final class AccountRoutes {

    /** One account. number is its id in the app (AppUtils.userId). */
    public static final class Account {
        public final String number;
        public String email;
        public String name;
        public String firstname = "";
        public String lastname = "";
        public String password;
        public String pin = "";
        public String mobile = "";
        public String country = "";
        public String language = "en";
        public String description = "";
        public String born = "";
        public String availability = "";
        public String image = "";
        public String imageDateTime = "";
        /** How the account's chat learns of new messages: "check" (polling), "notify" or "both". */
        public String update = "both";
        public final String created;
        public boolean active;
        public String code;

        Account(String number, String email, String name, String password) {
            this.number = number;
            this.email = email;
            this.name = name;
            this.password = password;
            this.created = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        }
    }

    /** The release the backend offers for download, by app ref (AboutFragment sends its own). */
    private static final Map<String, String> RELEASES = new ConcurrentHashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** The pictures accounts sent as their own, by account number. */
    static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();
    private static int nextNumber = 1001;

    private AccountRoutes() {
    }

    static void register(Backend backend) {
        ACCOUNTS.clear();
        SESSIONS.clear();
        PICTURES.clear();
        RELEASES.clear();
        release("northwindandroid", "2.1.7.8");
        backend.route("/", AccountRoutes::root);
        backend.route("/verifyaccount", r -> status(findByEmail(r.param("ref")) != null
                && findByEmail(r.param("ref")).active));
        backend.route("/newaccount", AccountRoutes::newAccount);
        backend.route("/newaccountcode", r -> {
            Account a = findByEmail(r.param("email"));
            return status(a != null && !a.active && mail(a, "activation"));
        });
        backend.route("/newaccountactivate", AccountRoutes::activate);
        backend.route("/newpassword", r -> {
            Account a = account(r.param("ref"));
            return status(a != null && mail(a, "password reset"));
        });
        backend.route("/newpasswordset", r -> {
            Account a = byCode(r.param("ref"));
            boolean ok = a != null && validPassword(r.param("password1"), r.param("password2"));
            if (ok) {
                a.password = r.param("password1");
                a.code = null;
            }
            return status(ok);
        });
        backend.route("/login", AccountRoutes::login);
        backend.route("/session", r -> status(accountFor(r) != null));
        backend.route("/logout", r -> {
            boolean known = SESSIONS.remove(lastSegment(r)) != null;
            return status(known);
        });
        backend.route("/appdata", r -> withAccount(r, a -> RELEASES.containsKey(r.param("ref"))
                ? json(1).put("version", RELEASES.get(r.param("ref"))) : json(0).put("messages", "ref")));
        backend.route("/countries", r -> json(1).put("countries", countries()).toString());
        backend.route("/languages", r -> json(1).put("list", languages()).toString());
        backend.route("/account", r -> withAccount(r, a -> accountJson(a)));
        backend.route("/editaccount", r -> withAccount(r, a -> {
            if (!blank(r.param("email")) && !r.param("email").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return json(0).put("messages", "email");
            }
            a.name = r.param("name");
            a.born = r.param("born");
            a.country = r.param("country");
            a.language = r.param("language");
            a.description = r.param("description");
            a.email = r.param("email");
            a.mobile = r.param("mobile");
            return json(1).put("name", a.name);
        }));
        backend.route("/setaccount", r -> withAccount(r, a -> {
            // Sign-up with a session (SignupFragment's confirmation mode): the password's
            // confirmation comes in the mobile slot.
            String refused = refusal(r, r.param("email"), r.param("mobile"), a);
            if (refused != null) {
                return json(0).put("messages", refused);
            }
            a.name = r.param("name");
            a.email = r.param("email").trim();
            a.password = r.param("password");
            return json(1);
        }));
        backend.route("/editpassword", r -> withAccount(r, a -> {
            if (!a.password.equals(r.param("password")) || !validPassword(r.param("password1"), r.param("password2"))) {
                return json(0).put("messages", "password");
            }
            a.password = r.param("password1");
            if ("yes".equals(r.param("signout"))) {
                String token = lastSegment(r);
                SESSIONS.entrySet().removeIf(e -> e.getValue().equals(a.number) && !e.getKey().equals(token));
            }
            return json(1);
        }));
        backend.route("/editpin", r -> withAccount(r, a -> {
            String pin = r.param("pin1");
            boolean ok = a.password.equals(r.param("password")) && pin != null && pin.matches("[0-9]{4,}")
                    && pin.equals(r.param("pin2"));
            if (ok) {
                a.pin = pin;
            }
            return json(ok ? 1 : 0);
        }));
        backend.route("/closeaccount", r -> withAccount(r, a -> {
            if (!a.password.equals(r.param("password"))) {
                return json(0).put("messages", "password");
            }
            ACCOUNTS.remove(a.number);
            SESSIONS.values().removeIf(a.number::equals);
            return json(1);
        }));
        backend.route("/editavailability", r -> withAccount(r, a -> {
            a.availability = r.param("status");
            return json(1).put("status", 1);
        }));
        backend.route("/accountavatars", r -> withAccount(r, a -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < AVATAR_COLOURS.length; i++) {
                list.put(new JSONObject().put("id", String.valueOf(i + 1)).put("category", "avatar")
                        .put("filename", "avatar" + (i + 1) + ".png")
                        .put("image", url(r, "/images/avatar" + (i + 1) + ".png")).put("updated", a.created));
            }
            return json(1).put("list", list);
        }));
        backend.route("/editaccountimage", r -> withAccount(r, a -> {
            // An avatar by its number, or a picture of the account's own: the file part of a multipart post.
            Map<String, String> fields = new TreeMap<>(r.params);
            Map<String, byte[]> files = new TreeMap<>();
            FileRoutes.multipart(r, fields, files, new TreeMap<>());
            String ref = fields.get("ref") == null ? "" : fields.get("ref");
            if ("image".equals(fields.get("type")) && files.get("file") != null && files.get("file").length > 0) {
                PICTURES.put(a.number, files.get("file"));
                a.image = url(r, "/images/picture" + a.number + ".jpg");
            } else if (!"avatar".equals(fields.get("type")) || !ref.matches("[1-9][0-9]*") || Integer.parseInt(ref) > AVATAR_COLOURS.length) {
                return json(0);
            } else {
                a.image = url(r, "/images/avatar" + ref + ".png");
            }
            a.imageDateTime = String.valueOf(System.currentTimeMillis());
            return json(1).put("image", a.image).put("thumbnail", a.image).put("imagedatetime", a.imageDateTime);
        }));
        backend.route("/splashimage", r -> screenImage(r, "splash"));
        backend.route("/loginimage", r -> screenImage(r, "login"));
        backend.routeBytes("/images", AccountRoutes::image);
    }

    /** Sets the release that the backend offers to an app ref. */
    public static void release(String ref, String version) {
        RELEASES.put(ref, version);
    }

    /** A splash or login image's address for the screen size category (d, 0-3) and shape (o: 43l, 169p...) sent. */
    private static String screenImage(Backend.Request r, String kind) throws Exception {
        String name = kind + "_" + r.param("d") + "_" + r.param("o") + ".png";
        return (name.matches(SCREEN_IMAGE) ? json(1).put("image", url(r, "/images/" + name)) : json(0)).toString();
    }

    private static final String SCREEN_IMAGE = "(splash|login)_[0-3]_(43|169)[lp]\\.png";

    /** The signed-in account of a request: a session token in its path or its session or token parameter. */
    public static Account accountFor(Backend.Request request) {
        for (String part : request.path.split("/")) {
            String number = part.isEmpty() ? null : SESSIONS.get(part);
            if (number != null) {
                return ACCOUNTS.get(number);
            }
        }
        for (String key : new String[]{"session", "token"}) {
            String number = request.param(key) == null ? null : SESSIONS.get(request.param(key));
            if (number != null) {
                return ACCOUNTS.get(number);
            }
        }
        return null;
    }

    /** The account with this number or email, or null. */
    public static Account account(String numberOrEmail) {
        if (numberOrEmail == null) {
            return null;
        }
        Account account = ACCOUNTS.get(numberOrEmail);
        return account != null ? account : findByEmail(numberOrEmail);
    }

    private static Account findByEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return null;
        }
        for (Account a : ACCOUNTS.values()) {
            if (email.trim().equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    private static Account byCode(String code) {
        for (Account a : ACCOUNTS.values()) {
            if (a.code != null && a.code.equals(code)) {
                return a;
            }
        }
        return null;
    }

    /** "auto" makes an active account with a password of the backend's; any other type waits for its code. */
    private static String newAccount(Backend.Request r) throws Exception {
        boolean auto = "auto".equals(r.param("type"));
        String email = auto ? "" : r.param("ref");
        String refused = auto ? null : refusal(r, email, r.param("password"), null);
        if (refused != null) {
            return json(0).put("messages", refused).toString();
        }
        Account a;
        synchronized (AccountRoutes.class) {
            String number = String.valueOf(nextNumber++);
            a = new Account(number, email, auto ? "User " + number : r.param("name"), auto ? token(12) : r.param("password"));
        }
        a.active = auto;
        a.language = blank(r.param("la")) ? "en" : r.param("la");
        ACCOUNTS.put(a.number, a);
        if (!auto) {
            mail(a, "activation");
            return json(1).put("messages", "activate").toString();
        }
        return sessionJson(a).put("password", a.password).toString();
    }

    /**
     * Why a sign-up form (name, email, password and its repetition) is refused: "exists" when another account
     * than self has the email, "invalid" when a field is wrong; null when it is accepted.
     */
    private static String refusal(Backend.Request r, String email, String repeated, Account self) {
        Account other = findByEmail(email);
        if (other != null && other != self) {
            return "exists";
        }
        return email == null || !email.contains("@") || blank(r.param("name"))
                || !validPassword(r.param("password"), repeated) ? "invalid" : null;
    }

    private static String activate(Backend.Request r) throws Exception {
        Account a = byCode(r.param("ref"));
        if (a == null || a.active) {
            return json(0).toString();
        }
        if (!blank(r.param("password1"))) {
            if (!validPassword(r.param("password1"), r.param("password2"))) {
                return json(0).toString();
            }
            a.password = r.param("password1");
        }
        if (!blank(r.param("firstname"))) {
            a.firstname = r.param("firstname");
            a.lastname = r.param("lastname") == null ? "" : r.param("lastname");
        }
        a.active = true;
        a.code = null;
        return json(1).toString();
    }

    private static String login(Backend.Request r) throws Exception {
        Account a = account(r.param("ref"));
        if (a == null || !a.active || !a.password.equals(r.param("password"))) {
            return json(0).put("messages", a != null && !a.active ? "activate" : "password").toString();
        }
        return sessionJson(a).toString();
    }

    private static JSONObject sessionJson(Account a) throws Exception {
        String session = token(32);
        SESSIONS.put(session, a.number);
        return json(1).put("session", session).put("id", session).put("number", a.number).put("name", a.name)
                .put("image", a.image).put("thumbnail", a.image).put("imagedatetime", a.imageDateTime)
                .put("update", a.update);
    }

    private static JSONObject accountJson(Account a) throws Exception {
        return json(1).put("name", a.name).put("firstname", a.firstname).put("lastname", a.lastname)
                .put("addname", "").put("number", a.number).put("email", a.email).put("mobile", a.mobile)
                .put("country", a.country).put("countryname", a.country.isEmpty() ? "" : new Locale("", a.country).getDisplayCountry(Locale.ENGLISH))
                .put("language", a.language).put("languagename", new Locale(a.language).getDisplayLanguage(Locale.ENGLISH))
                .put("description", a.description).put("created", a.created).put("born", shownDate(a.born))
                .put("image", a.image).put("thumbnail", a.image).put("imagedatetime", a.imageDateTime);
    }

    /** A birth date as the account form shows and parses it (05-Mar-1990); the form sends it as 1990-03-05. */
    private static String shownDate(String born) {
        try {
            return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(born));
        } catch (Exception e) {
            return "";
        }
    }

    /** The root answers the text requests, told apart by "a": languages, textgroups and texts. */
    private static String root(Backend.Request r) throws Exception {
        String action = r.param("a");
        if ("languages".equals(action)) {
            JSONObject list = new JSONObject();
            for (String code : TEXTS.keySet()) {
                list.put(code, new Locale(code).getDisplayLanguage(new Locale(code)));
            }
            return json(1).put("default", "en").put("list", list).toString();
        }
        if ("textgroups".equals(action)) {
            JSONObject groups = new JSONObject();
            for (String key : TEXTS.get("en").stringPropertyNames()) {
                groups.put(key.substring(0, key.indexOf('.')), "");
            }
            return json(1).put("list", groups).toString();
        }
        if ("texts".equals(action)) {
            Properties texts = TEXTS.getOrDefault(r.param("la"), TEXTS.get("en"));
            JSONObject list = new JSONObject();
            String wanted = "," + r.param("ref") + ",";
            for (String key : texts.stringPropertyNames()) {
                if (wanted.contains("," + key.substring(0, key.indexOf('.')) + ",")) {
                    list.put(key.substring(key.indexOf('.') + 1), texts.getProperty(key));
                }
            }
            return json(1).put("texts", list).toString();
        }
        return null;
    }

    /** The app's texts per language, "group.key=text", as the backend serves them. */
    private static final Map<String, Properties> TEXTS = new TreeMap<>();

    static {
        TEXTS.put("en", texts("""
                    login.loginformtitle=Sign in
                    login.loginformemaillabel=Email
                    login.loginformpasswordlabel=Password
                    login.loginformemailalert=Enter a valid email address
                    login.loginformpasswordalert=Enter your password, 6 or more characters
                    login.processingerroralert=Your request could not be processed
                    login.signupactivationtitle=Already have an account? Sign in
                    login.activateaccountcodealert=Enter the activation code
                    login.authenticatecredentialstitle=Enter your PIN
                    account.accountformfirstnamealert=Enter your name
                    account.accountformcountryalert=Select your country
                    account.accountformlanguagealert=Select your language
                    account.passwordformnewpasswordalert=Enter a new password, 6 or more characters
                    account.pinformcurrentpasswordalert=Enter your current password
                    account.pinformnewpinalert=Enter a new PIN of 4 or more numbers
                    account.pinformnewpinconfirmalert=The PINs do not match
                    account.namealert=Enter Name
                    account.dateofbirthtitle=Date of Birth
                    account.currentpasswordtitle=Current Password
                    account.newpintitle=New Pin(4 or more numbers)
                    account.confirmnewpintitle=Confirm New Pin
                    account.signoutalldeviceslabel=Sign out of all other devices
                    settings.loginsettingstitle=Sign-in
                    settings.logineverytimetitle=Sign in every time
                    settings.daylogintitle=Sign in once a day
                    settings.alwaysactivetitle=Stay signed in
                    settings.pinaccesstitle=PIN access
                    settings.settingspinaccessincorrectpinalert=Incorrect PIN
                    settings.permissionstitle=Permissions
                    settings.requiredpermissions=Required permissions
                    settings.featurespermissions=Feature permissions
                    settings.revokepermissionsmessage=Permissions are revoked in the system settings
                    settings.selectlanguagetitle=Language
                    settings.selectgeneraltitle=General
                    about.versiontitle=Version
                    about.termsofservicetitle=Terms of Service
                    about.privacypolicytitle=Privacy policy
                    about.copyrighttitle=Copyright
                    about.rightsreservedtitle=All rights reserved.
                    chat.reply=Reply
                    chat.savefile=Save file
                    chat.share=Share
                    chat.sendfile=Send file
                    chat.forward=Forward
                    chat.delete=Delete
                    chat.usetext=Use text
                    chat.draft=Send draft
                    chat.addcase=Add case
                    chat.addtask=Add task
                    chat.addnote=Add note
                    chat.edit=Edit
                    chat.copy=Copy
                    """));
        TEXTS.put("fr", texts("""
                    login.loginformtitle=Connexion
                    login.loginformemaillabel=E-mail
                    login.loginformpasswordlabel=Mot de passe
                    login.loginformemailalert=Saisissez une adresse e-mail valide
                    login.loginformpasswordalert=Saisissez votre mot de passe, 6 caractères ou plus
                    login.processingerroralert=Votre demande n'a pas pu être traitée
                    login.signupactivationtitle=Vous avez déjà un compte ? Connectez-vous
                    login.activateaccountcodealert=Saisissez le code d'activation
                    login.authenticatecredentialstitle=Saisissez votre code PIN
                    account.accountformfirstnamealert=Saisissez votre nom
                    account.accountformcountryalert=Choisissez votre pays
                    account.accountformlanguagealert=Choisissez votre langue
                    account.passwordformnewpasswordalert=Saisissez un nouveau mot de passe, 6 caractères ou plus
                    account.pinformcurrentpasswordalert=Saisissez votre mot de passe actuel
                    account.pinformnewpinalert=Saisissez un nouveau code PIN de 4 chiffres ou plus
                    account.pinformnewpinconfirmalert=Les codes PIN ne correspondent pas
                    account.namealert=Saisissez le nom
                    account.dateofbirthtitle=Date de naissance
                    account.currentpasswordtitle=Mot de passe actuel
                    account.newpintitle=Nouveau PIN (4 chiffres ou plus)
                    account.confirmnewpintitle=Confirmez le nouveau PIN
                    account.signoutalldeviceslabel=Se déconnecter des autres appareils
                    settings.loginsettingstitle=Connexion
                    settings.logineverytimetitle=Se connecter à chaque fois
                    settings.daylogintitle=Se connecter une fois par jour
                    settings.alwaysactivetitle=Rester connecté
                    settings.pinaccesstitle=Accès par PIN
                    settings.settingspinaccessincorrectpinalert=PIN incorrect
                    settings.permissionstitle=Autorisations
                    settings.requiredpermissions=Autorisations requises
                    settings.featurespermissions=Autorisations des fonctions
                    settings.revokepermissionsmessage=Les autorisations se retirent dans les réglages du système
                    settings.selectlanguagetitle=Langue
                    settings.selectgeneraltitle=Général
                    about.versiontitle=Version
                    about.termsofservicetitle=Conditions d'utilisation
                    about.privacypolicytitle=Politique de confidentialité
                    about.copyrighttitle=Droits d'auteur
                    about.rightsreservedtitle=Tous droits réservés.
                    chat.reply=Répondre
                    chat.savefile=Enregistrer le fichier
                    chat.share=Partager
                    chat.sendfile=Envoyer le fichier
                    chat.forward=Transférer
                    chat.delete=Supprimer
                    chat.usetext=Reprendre le texte
                    chat.draft=Envoyer le brouillon
                    chat.addcase=Ajouter un dossier
                    chat.addtask=Ajouter une tâche
                    chat.addnote=Ajouter une note
                    chat.edit=Modifier
                    chat.copy=Copier
                    """));
    }

    /** The texts of one language, from their "group.key=text" lines. */
    private static Properties texts(String lines) {
        Properties texts = new Properties();
        try {
            texts.load(new StringReader(lines));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return texts;
    }

    private static JSONObject countries() throws Exception {
        JSONObject list = new JSONObject();
        for (String code : Locale.getISOCountries()) {
            list.put(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        }
        return list;
    }

    private static JSONObject languages() throws Exception {
        JSONObject list = new JSONObject();
        for (String code : Locale.getISOLanguages()) {
            list.put(code, new Locale(code).getDisplayLanguage(Locale.ENGLISH));
        }
        return list;
    }

    private static final Color[] AVATAR_COLOURS = {new Color(0x1E88E5), new Color(0x43A047), new Color(0xFB8C00)};

    /**
     * A picture an account sent, or a plain image: one solid colour, for the splash and login screens of the
     * size and shape asked for (the short side by size category, 4:3 or 16:9, landscape or portrait), 128
     * square for avatars.
     */
    private static byte[] image(Backend.Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (name.matches("picture[0-9]+\\.jpg")) {
            return PICTURES.get(name.substring(7, name.length() - 4));
        }
        Color colour;
        int width = 128;
        int height = 128;
        if (name.matches(SCREEN_IMAGE)) {
            String[] parts = name.substring(0, name.length() - 4).split("_");
            int shortSide = new int[]{240, 320, 480, 720}[Integer.parseInt(parts[1])];
            int longSide = parts[2].startsWith("43") ? shortSide * 4 / 3 : shortSide * 16 / 9;
            boolean landscape = parts[2].endsWith("l");
            width = landscape ? longSide : shortSide;
            height = landscape ? shortSide : longSide;
            colour = new Color(parts[0].equals("splash") ? 0x3949AB : 0x00897B);
        } else if (name.matches("avatar[1-3]\\.png")) {
            colour = AVATAR_COLOURS[name.charAt(6) - '1'];
        } else {
            return null;
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private interface AccountAnswer {
        JSONObject answer(Account account) throws Exception;
    }

    private static String withAccount(Backend.Request r, AccountAnswer answer) throws Exception {
        Account a = accountFor(r);
        return (a == null ? json(0).put("messages", "nosession") : answer.answer(a)).toString();
    }

    private static boolean mail(Account a, String what) {
        a.code = String.valueOf(100000 + RANDOM.nextInt(900000));
        System.out.println("backend mail to " + a.email + ": " + what + " code " + a.code);
        return true;
    }

    private static boolean validPassword(String password, String repeated) {
        return password != null && password.trim().length() >= 6 && password.equals(repeated);
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String lastSegment(Backend.Request r) {
        return r.path.substring(r.path.lastIndexOf('/') + 1);
    }

    private static String url(Backend.Request r, String path) {
        return "http://127.0.0.1:" + Backend.current().port() + path;
    }

    private static String token(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return text.toString();
    }

    private static JSONObject json(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static String status(boolean ok) throws Exception {
        return json(ok ? 1 : 0).toString();
    }
}
