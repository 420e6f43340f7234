package garteto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import menu.quor.kprogresshud_temp.KProgressHUD;
import singletons.MyApplication;

// The app's client of its backend. A call POSTs its parameters as JSON, with the user's token, to
// ServerConfig.getCurrentServer() + the call's name, off the main thread. Back on the main thread
// it stores the answer where the screens read it and sends the local broadcast named after the
// call in lower case, or that name + "_FAILED" with the server's "message" extra.
// Made with an Activity, a call shows progress on it and the server's error message; made with
// null, it runs silently.
public class ApiClient {

    // What a call does with the server's answer, on the main thread: store it and add extras.
    private interface Answer {
        void store(JsonObject answer, Intent broadcast);
    }

    private static final ExecutorService background = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger unanswered = new AtomicInteger();
    private static final Gson gson = new Gson();

    private final Activity activity;

    public ApiClient(Activity activity) {
        this.activity = activity;
    }

    // True while a call's answer has not been handled on the main thread yet.
    public static boolean isBusy() {
        return unanswered.get() > 0;
    }

    public void registerWithEmail(String firstName, String lastName, String email, String password, int campusid) {
        call("registerWithEmail", params("first_name", firstName, "last_name", lastName, "email", email,
                "password", password, "campusid", campusid), this::storeAccount);
    }

    public void loginWithEmailAndPassword(String email, String password) {
        call("loginWithEmailAndPassword", params("email", email, "password", password), this::storeAccount);
    }

    // ---- start and sign-in ----

    // The campuses of the app's backend instance, answered on "getcampuslist".
    public void getCampusList() {
        call("getCampusList", params("backend_instance", AppSession.getInstance().getBackendInstance()), (answer, broadcast) ->
                AppSession.getInstance().setCampusList(Arrays.asList(gson.fromJson(answer.get("campuses"), Campus[].class))));
    }

    // The campus's affiliations and programs, answered on "getaffiliationswithcampus".
    public void getAffiliationsWithCampus(int campusid) {
        call("getAffiliationsWithCampus", params("campusid", campusid), (answer, broadcast) -> AppSession.getInstance().setAffiliations(
                Arrays.asList(gson.fromJson(answer.get("affiliations"), Affiliation[].class)),
                Arrays.asList(gson.fromJson(answer.get("programs"), Affiliation[].class))));
    }

    // The user's affiliation and program, answered on "setaffiliation" / "setprogram".
    public void setAffiliation(int affiliationid) {
        call("setAffiliation", params("affiliationid", affiliationid), this::storeAccount);
    }

    public void setProgram(int programid) {
        call("setProgram", params("programid", programid), this::storeAccount);
    }

    // A new Google user is answered on "registerwithgoogle", a known one on
    // "notification_returning_user".
    public void registerWithGoogle(String lastName, String email, String googleId, String firstName, String photoUrl, int campusid) {
        call("registerWithGoogle", params("last_name", lastName, "email", email, "google_id", googleId,
                "first_name", firstName, "photo_url", photoUrl, "campusid", campusid), signIn("registerwithgoogle"));
    }

    // The campus directory's person for the account type (index into the campus's names), kept
    // in the session with the server's token for them; fromReg "0": the meal plan is linked to
    // the signed-in user. Answered on "ldaplogin".
    public void ldapLogin(int accountType, String userId, String password, int campusid, String fromReg) {
        call("ldapLogin", params("account_type", accountType, "username", userId, "password", password,
                "campusid", campusid, "from_reg", fromReg), (answer, broadcast) -> {
            AppSession session = AppSession.getInstance();
            JsonObject person = answer.getAsJsonObject("person");
            session.ldapEmail = person.get("email").getAsString();
            session.ldapUserName = person.get("username").getAsString();
            session.ldapFirstName = person.get("first_name").getAsString();
            session.ldapLastName = person.get("last_name").getAsString();
            session.ldapStudentId = person.get("student_id").getAsString();
            session.ldapPhone = person.get("phone").getAsString();
            session.ssoToken = answer.get("sso_token").getAsString();
            if (answer.has("user")) {
                storeAccount(answer, broadcast);
            }
        });
    }

    // An account for the person a campus sign-in token (from the directory or the campus's web
    // page) stands for: a new one is answered on "registerwithcampussso", a known one on
    // "notification_returning_user".
    public void registerWithCampusSso(String ssoToken, int campusid) {
        call("registerWithCampusSso", params("sso_token", ssoToken, "campusid", campusid), signIn("registerwithcampussso"));
    }

    // The same with the person's details as the campus's sign-in gave them.
    public void registerWithSsoDetails(String email, String cardId, String firstName, String lastName, int campusid, String extra1, String extra2) {
        call("registerWithSsoDetails", params("email", email, "cardid", cardId, "first_name", firstName, "last_name", lastName,
                "campusid", campusid, "extra1", extra1, "extra2", extra2), signIn("registerwithcampussso"));
    }

    // A token the campus's card provider gave: a new account ("registerwithcampusssotoken"), a known
    // one ("notification_returning_user"), or the meal plan linked to the signed-in user
    // ("addmealplantoken").
    public void loginWithSsoToken(String token) {
        call("loginWithSsoToken", params("sso_token", token), signIn("registerwithcampusssotoken"));
    }

    // An answer with the account and what became of it: "registered", "returning" or "linked".
    private Answer signIn(String registeredAction) {
        return (answer, broadcast) -> {
            storeAccount(answer, broadcast);
            String result = answer.get("result").getAsString();
            broadcast.setAction(result.equals("returning") ? "notification_returning_user"
                    : result.equals("linked") ? "addmealplantoken" : registeredAction);
        };
    }

    // The signed-in user's account with a new session on the server; answered on "loginwithtoken".
    // loadData: callers always ask for the user's data with it.
    public void loginWithToken(boolean loadData) {
        call("loginWithToken", params(), this::storeAccount);
    }

    // The server sends a code to the phone / the user's email; the code the user enters verifies
    // it. Answered on "requestphoneverification", "verifyphone", "requestemailverification",
    // "verifyemail".
    public void requestPhoneVerification(String phone) {
        call("requestPhoneVerification", params("phone", phone), this::storeAccount);
    }

    public void verifyPhone(String code) {
        call("verifyPhone", params("code", code), this::storeAccount);
    }

    public void requestEmailVerification() {
        call("requestEmailVerification", params(), this::storeAccount);
    }

    public void verifyEmail(String code) {
        call("verifyEmail", params("code", code), this::storeAccount);
    }

    public void setRegistrationComplete(boolean complete) {
        call("setRegistrationComplete", params("registration_complete", complete ? 1 : 0), this::storeAccount);
    }

    // The device's push token, for the signed-in user; answered on "registerdevice".
    public void registerDevice(String deviceToken) {
        call("registerDevice", params("device_token", deviceToken, "platform", "android"), (answer, broadcast) -> { });
    }

    // Answered on "applypromoregistration" with the server's "promo_message".
    public void applyPromo(String code) {
        call("applyPromoRegistration", params("promo_code", code), (answer, broadcast) -> {
            storeAccount(answer, broadcast);
            broadcast.putExtra("promo_message", answer.get("message").getAsString());
        });
    }

    // The session campus's FAQs by section, answered on "getfaqs".
    public void getFaqs() {
        Campus campus = AppSession.getInstance().getCampus();
        call("getFaqs", params("campusid", campus == null ? 0 : campus.campusid), (answer, broadcast) ->
                AppSession.getInstance().setSections(gson.fromJson(answer.get("sections"), new TypeToken<List<Section>>() {}.getType())));
    }

    // The signed-in user's account as the server now has it, answered on
    // "notification_mediator_user_updated".
    public void getUser() {
        call("getUser", params(), this::storeAccount);
    }

    // The user's past orders (receipts), answered on "notification_mediator_pastorders_updated".
    public void getPastOrders() {
        call("getPastOrders", params(), (answer, broadcast) -> {
            AppSession.getInstance().setPastOrders(orders(answer));
            send(new Intent("notification_mediator_pastorders_updated"));
        });
    }

    // The order's two ratings (1 to 5) and the feedback chosen with them; answered on "rateorder"
    // with the server's "message".
    public void rateOrder(int orderid, int service, int food, String serviceComment, String foodComment) {
        call("rateOrder", params("orderid", orderid, "service_rating", service, "food_rating", food,
                "service_comment", serviceComment, "food_comment", foodComment), (answer, broadcast) -> {
            storeAccount(answer, broadcast);
            broadcast.putExtra("message", answer.get("message").getAsString());
        });
    }

    // The user's orders in the queue, answered on "getpendingorders".
    public void getPendingOrders() {
        call("getPendingOrders", params(), this::storePendingOrders);
    }

    public void cancelPendingOrder(int orderid) {
        call("cancelPendingOrder", params("orderid", orderid), this::storePendingOrders);
    }

    // code: what the user scanned where the location asks for it, else "".
    public void checkInOrder(int orderid, String code) {
        call("checkInOrder", params("orderid", orderid, "code", code), this::storePendingOrders);
    }

    // An answer carrying the user's orders in the queue; the user's count follows them.
    private void storePendingOrders(JsonObject answer, Intent broadcast) {
        AppSession session = AppSession.getInstance();
        session.setPendingOrders(orders(answer));
        User user = session.getUser();
        if (user != null) {
            user.pending_orders_count = session.getPendingOrders().size();
            session.setUser(user);
        }
    }

    private static ArrayList<Order> orders(JsonObject answer) {
        return new ArrayList<>(Arrays.asList(gson.fromJson(answer.get("orders"), Order[].class)));
    }

    // The user's challenges with their progress (the points of those just completed are in the
    // account), answered on "getchallenges".
    public void getChallenges() {
        call("getChallenges", params(), (answer, broadcast) -> {
            storeAccount(answer, broadcast);
            AppSession.getInstance().setChallengeList(Arrays.asList(gson.fromJson(answer.get("challenges"), Challenge[].class)));
        });
    }

    // The rewards store's contests, answered on "getcontests".
    public void getContests() {
        call("getContests", params(), this::storeContests);
    }

    // One entry into the contest, paid with the user's points; the account and contests after it
    // are answered on "submitcontestentry".
    public void submitContestEntry(long contestid) {
        call("submitContestEntry", params("contestid", contestid), (answer, broadcast) -> {
            storeAccount(answer, broadcast);
            storeContests(answer, broadcast);
        });
    }

    private void storeContests(JsonObject answer, Intent broadcast) {
        AppSession.getInstance().setContestList(new ArrayList<>(Arrays.asList(gson.fromJson(answer.get("contests"), Contest[].class))));
    }

    // The user's points ledger, newest first, answered on "getpointstransactions".
    public void getPointsTransactions() {
        call("getPointsTransactions", params(), (answer, broadcast) -> AppSession.getInstance().setPointsTransactions(
                new ArrayList<>(Arrays.asList(gson.fromJson(answer.get("transactions"), RawTransaction[].class)))));
    }

    // Links the campus's meal plan account with its credentials; answered on "addmealplandirectauth".
    public void addMealplan(String username, String password) {
        call("addMealplanDirectAuth", params("username", username, "password", password), this::storeAccount);
    }

    // The user's cards as the server now has them, answered on "refreshcards".
    public void refreshCards() {
        call("refreshCards", params(), this::storeAccount);
    }

    // method: 0 the meal plan card, 1 or 2 a saved card; answered on "changedefaultpaymentmethod".
    public void changeDefaultPaymentMethod(int method) {
        call("changeDefaultPaymentMethod", params("payment_method_default", method), this::storeAccount);
    }

    // The user's points, challenges, contests and punch cards, answered on "getloyaltydata".
    public void getLoyaltyData() {
        call("getLoyaltyData", params(), (answer, broadcast) -> {
            storeAccount(answer, broadcast);
            AppSession session = AppSession.getInstance();
            session.setChallengeList(Arrays.asList(gson.fromJson(answer.get("challenges"), Challenge[].class)));
            storeContests(answer, broadcast);
            session.setPunchCards(new ArrayList<>(Arrays.asList(gson.fromJson(answer.get("punch_cards"), PunchCard[].class))));
        });
    }

    // The user's profile photo (a JPEG of it is sent); answered on "changephoto" with the photo's
    // "picture_url", and on "notification_image_upload_success".
    public void changePhoto(Bitmap photo, Context context) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        call("changePhoto", params("photo", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)), (answer, broadcast) -> {
            broadcast.putExtra("picture_url", answer.get("picture_url").getAsString());
            send(new Intent("notification_image_upload_success"));
        });
    }

    // Ends the user's session on the server: the token is no longer accepted. Answered on "logout".
    public void logout() {
        call("logout", params(), (answer, broadcast) -> { });
    }

    // The user's inbox, answered on "getinboxmessages" and "notification_mediator_messages_updated".
    public void getInboxMessages() {
        call("getInboxMessages", params(), (answer, broadcast) -> {
            AppSession.getInstance().setInboxMessages(new ArrayList<>(Arrays.asList(gson.fromJson(answer.get("messages"), InboxMessage[].class))));
            send(new Intent("notification_mediator_messages_updated"));
        });
    }

    // The user has seen the message; answered on "openedmessage".
    public void openedMessage(long inboxid) {
        call("openedMessage", params("inboxid", inboxid), (answer, broadcast) -> { });
    }

    // ---- ordering: the campus's locations and their menus ----

    // The session campus's cafeterias with their locations' hours and state, answered on
    // "getcampuslocations" and "notification_mediator_locationscafeteria_updated". A location
    // already known is updated in place: the screens keep it, its cart and its menu.
    public void getCampusLocations() {
        Campus campus = AppSession.getInstance().getCampus();
        call("getCampusLocations", params("campusid", campus == null ? 0 : campus.campusid), (answer, broadcast) -> {
            AppSession session = AppSession.getInstance();
            List<Cafeteria> cafeterias = new ArrayList<>();
            for (JsonElement element : answer.getAsJsonArray("cafeterias")) {
                JsonObject json = element.getAsJsonObject();
                JsonArray locations = json.remove("locations").getAsJsonArray();
                Cafeteria cafeteria = gson.fromJson(json, Cafeteria.class);
                cafeteria.locations = new ArrayList<>();
                for (JsonElement location : locations) {
                    int locationid = location.getAsJsonObject().get("locationid").getAsInt();
                    Location2 known = session.getCurrentLocation() != null && session.getCurrentLocation().locationid == locationid
                            ? session.getCurrentLocation() : DataStore.getLocation(locationid);
                    cafeteria.locations.add(known == null ? gson.fromJson(location, Location2.class) : update(known, location));
                }
                cafeterias.add(cafeteria);
            }
            session.setCafeterias(cafeterias);
            if (session.getCurrentCafeteria() != null) {
                session.setCurrentCafeteria(DataStore.getCafeteria(session.getCurrentCafeteria().cafeteriaid));
            }
            send(new Intent("notification_mediator_locationscafeteria_updated"));
        });
    }

    private static Location2 update(Location2 location, JsonElement json) {
        return new GsonBuilder().registerTypeAdapter(Location2.class, (InstanceCreator<Location2>) type -> location).create()
                .fromJson(json, Location2.class);
    }

    // The location's menu for the cart's date, time and the session's fulfilment type, paid with
    // the user's default payment method.
    public void getMenuWithDefaultPayment(Location2 location) {
        User user = AppSession.getInstance().getUser();
        getMenu(location, user == null ? 0 : user.payment_method_default);
    }

    // paymentMethod: 0 the meal plan card, 1 or 2 a saved card (the menu's tenders follow it).
    // Answered on "getmenu" and "notification_mediator_menu_updated".
    public void getMenu(Location2 location, int paymentMethod) {
        JsonObject params = menuParams(location);
        params.addProperty("payment_method", paymentMethod);
        call("getMenu", params, (answer, broadcast) -> storeMenu(location, answer));
    }

    // The pickup time chosen on the menu (on the location's cart), checked by the server against
    // the location's slots; answered like getMenu, on "updateordertime".
    public void updateOrderTime(Location2 location) {
        call("updateOrderTime", menuParams(location), (answer, broadcast) -> storeMenu(location, answer));
    }

    private static JsonObject menuParams(Location2 location) {
        AppSession session = AppSession.getInstance();
        return params("locationid", location.locationid, "fulfillment_type", session.getFulfillmentType(),
                "target_date", location.cart == null ? session.targetDate : location.cart.getTargetDate(),
                "target_time", location.cart == null ? session.targetTime : location.cart.getTargetTime());
    }

    // The location with its menu and slots, updated in place. Where the server ordered for another
    // date, time or fulfilment type than asked (a day or time no longer offered), the cart and the
    // session take its choice and the screens are told.
    private static void storeMenu(Location2 location, JsonObject answer) {
        update(location, answer.get("location"));
        AppSession session = AppSession.getInstance();
        int fulfillmentType = answer.get("fulfillment_type").getAsInt();
        if (fulfillmentType != session.getFulfillmentType()) {
            session.setFulfillmentType(fulfillmentType);
            send(new Intent("notification_list_selection_updated").putExtra("pickuptype", String.valueOf(fulfillmentType)));
        }
        String targetDate = answer.get("target_date").getAsString();
        String targetTime = answer.get("target_time").getAsString();
        if (location.cart != null && !targetDate.equals(location.cart.getTargetDate())) {
            location.cart.setTargetDate(targetDate);
            send(new Intent("notification_server_updated_outdated_target_date").putExtra("target_date_server", targetDate));
        }
        if (location.cart != null && !targetTime.equals(location.cart.getTargetTime())) {
            location.cart.setTargetTime(targetTime);
            send(new Intent("notification_server_updated_outdated_target_time").putExtra("target_time_server", targetTime));
        }
        send(new Intent("notification_mediator_menu_updated"));
    }

    // ---- checkout: the cart priced by the server, and the order placed ----

    // The location's cart priced on the server: its totals, discounts, tenders' shares, points and
    // punch cards are written on the cart; answered on "calculatecart", or "calculatecart_FAILED"
    // with "reason" (INPROGRESS: an order is still being placed, its id in "additional_details").
    public void calculateCart(Location2 location) {
        call("calculateCart", cartParams(location), (answer, broadcast) -> {
            storeAccount(answer, broadcast);
            Cart cart = location.cart;
            new GsonBuilder().registerTypeAdapter(Cart.class, (InstanceCreator<Cart>) type -> cart).create()
                    .fromJson(answer.get("cart"), Cart.class);
        });
    }

    // The pickup time chosen at checkout (on the location's cart): checkout prices the cart again
    // for it, on "notification_call_cart_api".
    public void updateCheckoutTime(Location2 location) {
        send(new Intent("notification_call_cart_api"));
    }

    // Whether the code takes off this subtotal (cents) for this user, who may use a one-time code
    // once; answered on "validatepromocodeonetime".
    public void validatePromoCodeOneTime(String code, Location2 location, int subtotal) {
        call("validatePromoCodeOneTime", params("promo_code", code, "locationid", location.locationid, "subtotal", subtotal),
                (answer, broadcast) -> { });
    }

    // Places the location's cart. Staged (answered on "processorderstaged" with the order's stage,
    // then polled with processOrderStatusCheck), or at once where the campus or location asks for
    // the legacy call (answered on "processorder" with the account, whose last order it is).
    public void processOrder(Location2 location) {
        if (FeatureFlags.hasFeatureWithKey("FEA_PROCESSORDER_LEGACY_APICALL")
                || location.hasFeatureWithKey("FEA_LOC_PROCESSORDER_LEGACY_APICALL")) {
            call("processOrder", cartParams(location), this::storeAccount);
        } else {
            call("processOrderStaged", cartParams(location), this::storeOrderStage);
        }
    }

    // Where the order being placed is; answered on "processorderstatuscheck".
    public void processOrderStatusCheck(int orderid) {
        call("processOrderStatusCheck", params("orderid", orderid), this::storeOrderStage);
    }

    // The order's stage, its message and id as extras; once placed, the account with it as the
    // user's last order.
    private void storeOrderStage(JsonObject answer, Intent broadcast) {
        if (answer.has("user")) {
            storeAccount(answer, broadcast);
        }
        broadcast.putExtra("order_status_stage", answer.get("order_status_stage").getAsString())
                .putExtra("order_status_message", answer.get("order_status_message").getAsString())
                .putExtra("order_status_orderid", answer.get("order_status_orderid").getAsInt());
    }

    // The cart as the server prices it: each item with its chosen option values (those of a chosen
    // combo's item too), the payment and the user's choices at checkout.
    private static JsonObject cartParams(Location2 location) {
        AppSession session = AppSession.getInstance();
        Cart cart = location.cart;
        JsonArray items = new JsonArray();
        for (CartItem item : cart.items) {
            JsonArray valueids = new JsonArray();
            addChosenValues(item, valueids);
            JsonObject shown = new JsonObject();
            shown.addProperty("itemid", item.menu_item.itemid);
            shown.add("valueids", valueids);
            items.add(shown);
        }
        JsonArray choiceids = new JsonArray();
        for (CheckoutSelectChoice choice : cart.checkout_select_choices) {
            choiceids.add(choice.choiceid);
        }
        return params("locationid", location.locationid, "fulfillment_type", session.getFulfillmentType(),
                "target_date", cart.getTargetDate(), "target_time", cart.getTargetTime(), "items", items,
                "ct_id", session.getSelectedTenderId(location.locationid), "ct_id2", cart.ct_id2,
                "cash_eq_swipes", cart.cash_eq_swipes, "meal_ex_swipes", cart.meal_ex_swipes,
                "promo_code", cart.promo_code, "redeem_punchid", cart.redeem_punchid, "reorderid", cart.reorderid,
                "pickupspotid", cart.pickupspotid, "special_comment", cart.special_comment == null ? "" : cart.special_comment,
                "choiceids", choiceids);
    }

    private static void addChosenValues(CartItem item, JsonArray valueids) {
        for (CartOptionGroup group : item.options) {
            for (CartOptionValue value : group.values) {
                if (value.isSelected) {
                    valueids.add(value.menu_item_option_value.valueid);
                    if (value.combo_cart_order_item != null) {
                        addChosenValues(value.combo_cart_order_item, valueids);
                    }
                }
            }
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // An answer carrying the account: the user, their campus and the app settings.
    private void storeAccount(JsonObject answer, Intent broadcast) {
        AppSession session = AppSession.getInstance();
        session.setUser(gson.fromJson(answer.get("user"), User.class));
        session.setSelectedCampus(gson.fromJson(answer.get("campus"), Campus.class));
        session.setAppSettings(gson.fromJson(answer.get("app_settings"), AppSettings.class));
        send(new Intent("notification_mediator_user_updated"));
        send(new Intent("notification_mediator_campus_updated"));
        send(new Intent("notification_bundle_updated"));
    }

    private static JsonObject params(Object... namesAndValues) {
        JsonObject params = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add((String) namesAndValues[i], gson.toJsonTree(namesAndValues[i + 1]));
        }
        return params;
    }

    private static void send(Intent broadcast) {
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(broadcast);
    }

    private void call(String name, JsonObject params, Answer handler) {
        User user = AppSession.getInstance().getUser();
        if (user != null) {
            params.addProperty("token", user.getLoginToken());
        }
        String url = ServerConfig.getCurrentServer() + name;
        String action = name.toLowerCase(Locale.US);
        KProgressHUD progress = activity == null ? null : KProgressHUD.show(activity, "Please wait...");
        Handler main = new Handler(Looper.getMainLooper());
        unanswered.incrementAndGet();
        background.execute(() -> {
            JsonObject answer = null;
            String error;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                }
                boolean ok = connection.getResponseCode() < 400;
                try (Reader in = new InputStreamReader(ok ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8)) {
                    answer = JsonParser.parseReader(in).getAsJsonObject();
                }
                error = ok ? null : answer.get("message").getAsString();
            } catch (Exception e) {
                AppLog.log(name + " failed: " + e);
                error = "Could not reach the server. Please try again.";
            }
            JsonObject result = answer;
            String message = error;
            main.post(() -> {
                try {
                    answered(action, result, message, handler, progress);
                } finally {
                    unanswered.decrementAndGet();
                }
            });
        });
    }

    private void answered(String action, JsonObject answer, String error, Answer handler, KProgressHUD progress) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (error != null) {
            AppLog.log(action + " failed: " + error);
            if (activity != null) {
                AppLog.showError(error);
            }
            // The error answer's other texts (a reason, its details, a status...) go along as extras.
            Intent failed = new Intent(action + "_FAILED").putExtra("message", error);
            for (String key : answer == null ? new ArrayList<String>() : answer.keySet()) {
                if (answer.get(key).isJsonPrimitive() && !key.equals("message")) {
                    failed.putExtra(key, answer.get(key).getAsString());
                }
            }
            send(failed);
            // The server no longer knows the user's token: the screens return to campus selection.
            if (answer != null && answer.has("reason") && answer.get("reason").getAsString().equals("invalid_token")) {
                send(new Intent("notification_invalid_token"));
            }
            return;
        }
        Intent broadcast = new Intent(action);
        handler.store(answer, broadcast);
        send(broadcast);
    }
}
