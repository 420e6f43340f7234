package garteto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import singletons.MyApplication;

// The one session: the signed-in user (with the token the server knows them by), their campus, and
// what the screens store and read back. The user, campus and app settings are kept in the app's
// SharedPreferences, so a new session (a restart) starts with them.
public class AppSession {

    private static AppSession instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private User user;
    private Campus campus;
    private AppSettings appSettings;
    private Dialog updateDialog;
    private final List<Challenge> challengeList = new ArrayList<>();
    private List<InboxMessage> inboxMessages = new ArrayList<>();
    private final BalanceLoader balanceLoader = new BalanceLoader();
    private Location2 currentLocation;
    private Cafeteria currentCafeteria;
    private int fulfillmentType = ApiConfig.FulfillmentType.pi_pickup.ordinal();
    private MenuItem2 menuItem;
    private CartItem cartItem;
    private CartOptionValue comboOptionValue;
    private MenuItem2 comboMenuItem;
    private CartItem comboCartItem;
    // The date ("yyyy-MM-dd", "" for today) and time ("HH:MM", "" for as soon as possible) the user
    // orders for, which each location's cart takes.
    public String targetDate = "";
    public String targetTime = "";
    // Set when a screen sends the user back to Home, or leaves the item screen for Home.
    public boolean skipHome;
    public boolean returningHome;
    private List<Contest> contestList = new ArrayList<>();
    private List<RawTransaction> pointsTransactions = new ArrayList<>();
    // The punch card the punch card screen shows (set by whoever opens it).
    public PunchCard selectedPunchCard;
    private List<Order> pastOrders = new ArrayList<>();
    private List<Order> pendingOrders = new ArrayList<>();
    private Order selectedOrder;
    private Order orderToRate;
    private List<Cafeteria> cafeterias = new ArrayList<>();
    private List<Section> sections;

    private AppSession() {
        prefs = MyApplication.getAppContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        user = gson.fromJson(prefs.getString("user", null), User.class);
        campus = gson.fromJson(prefs.getString("campus", null), Campus.class);
        appSettings = gson.fromJson(prefs.getString("app_settings", null), AppSettings.class);
    }

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
            instance.announceUser();
        }
        return instance;
    }

    // The next getInstance() builds the session again from what is saved.
    public static synchronized void resetInstance() {
        instance = null;
    }

    private void save(String key, Object value) {
        prefs.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        save("user", user);
    }

    public Campus getCampus() {
        return campus;
    }

    public void setSelectedCampus(Campus campus) {
        campusChanged |= this.campus != null && campus != null && this.campus.campusid != campus.campusid;
        this.campus = campus;
        save("campus", campus);
    }

    // A new session tells the launch screen whether a user is saved. Sent once the instance is
    // stored (a receiver reads the session again); delivered later on the main thread.
    private void announceUser() {
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(
                new Intent(user != null ? "notification_mediator_user_updated" : "notification_mediator_user_null"));
    }

    // The user's account as the server now has it (answered on notification_mediator_user_updated).
    public void refreshUser() {
        if (user != null) {
            new ApiClient(null).getUser();
        }
    }

    // Signs the user out on this device; the campus stays chosen.
    public void clearUser() {
        setUser(null);
    }

    // The backend instance the app is built for ("canada", "usa"...), and the user's country, if
    // known.
    private String backendInstance;
    public String country;

    public String getBackendInstance() {
        return backendInstance;
    }

    public void setBackendInstance(String backendInstance) {
        this.backendInstance = backendInstance;
    }

    // Welcome screen: set when the campus's settings were updated, and the screen to refresh.
    public boolean bundleUpdated;
    public boolean needsWelcomeRefresh;
    public long sessionStartTime;

    // The welcome screen is built again with the campus's settings as they now are.
    public void setWelcomeActivity(Activity welcomeActivity) {
        needsWelcomeRefresh = false;
        if (welcomeActivity != null) {
            welcomeActivity.recreate();
        }
    }

    // The campuses of the backend, for the campus picker.
    private List<Campus> campusList = new ArrayList<>();

    public List<Campus> getCampusList() {
        return campusList;
    }

    public void setCampusList(List<Campus> campusList) {
        this.campusList = campusList;
    }

    // The campus's affiliations and programs, which the registration steps offer.
    private List<Affiliation> affiliations = new ArrayList<>();
    private List<Affiliation> programs = new ArrayList<>();

    public List<Affiliation> getAffiliations() {
        return affiliations;
    }

    public List<Affiliation> getPrograms() {
        return programs;
    }

    public void setAffiliations(List<Affiliation> affiliations, List<Affiliation> programs) {
        this.affiliations = affiliations;
        this.programs = programs;
    }

    // The person the campus directory (LDAP) signed in, and the token the server gave for them.
    public String ldapEmail, ldapUserName, ldapFirstName, ldapLastName, ldapStudentId, ldapPhone, ssoToken;

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
        save("app_settings", appSettings);
    }

    // The user's payment methods (has_mealplancard, has_creditcard_1/2) are the user's own fields.
    public User getCardStatus() {
        return user;
    }

    // Where the user adds a card with the campus's processor (for TouchNet, the page's HTML).
    public String getAddCardUrl() {
        return user == null ? null : user.add_card_url;
    }

    // The location the user orders from.
    public Location2 getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location2 currentLocation) {
        this.currentLocation = currentLocation;
        // Its cafeteria goes with it (checkout reads the current cafeteria).
        this.currentCafeteria = currentLocation == null ? null : DataStore.getCafeteria(currentLocation.cafeteriaid);
    }

    public Cafeteria getCurrentCafeteria() {
        return currentCafeteria;
    }

    public void setCurrentCafeteria(Cafeteria currentCafeteria) {
        this.currentCafeteria = currentCafeteria;
    }

    // Signed in: the screens that order need the user.
    public boolean isSessionValid() {
        return user != null;
    }

    // How the user wants the order: an ordinal of ApiConfig.FulfillmentType.
    public int getFulfillmentType() {
        return fulfillmentType;
    }

    public void setFulfillmentType(int fulfillmentType) {
        this.fulfillmentType = fulfillmentType;
    }

    // The menu item the item screen shows, and the cart item it edits (a working copy, or the
    // cart's own item when it is modified).
    public MenuItem2 getMenuItem() {
        return menuItem;
    }

    public void setSelectedMenuItem(MenuItem2 menuItem) {
        this.menuItem = menuItem;
    }

    public CartItem getCartItem() {
        return cartItem;
    }

    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    // The combo value being customised on its own item screen: the value, its menu item and the
    // cart item made for it.
    public CartOptionValue getComboOptionValue() {
        return comboOptionValue;
    }

    public void addCartOptionValue(CartOptionValue comboOptionValue) {
        this.comboOptionValue = comboOptionValue;
    }

    public MenuItem2 getComboMenuItem() {
        return comboMenuItem;
    }

    public void setComboItem(MenuItem2 comboMenuItem) {
        this.comboMenuItem = comboMenuItem;
    }

    public CartItem getComboCartItem() {
        return comboCartItem;
    }

    public void addCartItem(CartItem comboCartItem) {
        this.comboCartItem = comboCartItem;
    }

    public BalanceLoader getBalanceLoader() {
        return balanceLoader;
    }

    // The user's inbox as the server last sent it.
    public List<InboxMessage> getInboxMessages() {
        return inboxMessages;
    }

    public void setInboxMessages(List<InboxMessage> inboxMessages) {
        this.inboxMessages = inboxMessages;
    }

    public List<Challenge> getChallengeList() {
        return challengeList;
    }

    public void setChallengeList(List<Challenge> challenges) {
        challengeList.clear();
        challengeList.addAll(challenges);
    }

    // The rewards store's contests and the user's points ledger, newest first, as last sent.
    public List<Contest> getContestList() {
        return contestList;
    }

    public void setContestList(List<Contest> contestList) {
        this.contestList = contestList;
    }

    public List<RawTransaction> getPointsTransactions() {
        return pointsTransactions;
    }

    public void setPointsTransactions(List<RawTransaction> pointsTransactions) {
        this.pointsTransactions = pointsTransactions;
    }

    // The campus's FAQs by section, as the server last sent them (null until then).
    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    // Every FAQ of those sections, in their order: the pages of the FAQ screen.
    public List<Faq> getFaqs() {
        List<Faq> faqs = new ArrayList<>();
        if (sections != null) {
            for (Section section : sections) {
                faqs.addAll(section.faqs);
            }
        }
        return faqs;
    }

    // The user's orders as the server last sent them: past ones (receipts) and those in the queue.
    public List<Order> getPastOrders() {
        return pastOrders;
    }

    public void setPastOrders(List<Order> pastOrders) {
        this.pastOrders = pastOrders;
    }

    public List<Order> getPendingOrders() {
        return pendingOrders;
    }

    public void setPendingOrders(List<Order> pendingOrders) {
        this.pendingOrders = pendingOrders;
    }

    // The order whose receipt is shown.
    public Order getSelectedOrder() {
        return selectedOrder;
    }

    public void setSelectedOrder(Order selectedOrder) {
        this.selectedOrder = selectedOrder;
    }

    // The order the rating screen rates.
    public Order getOrderToRate() {
        return orderToRate;
    }

    public void setOrderToRate(Order orderToRate) {
        this.orderToRate = orderToRate;
    }

    // The campus's cafeterias with their locations.
    public List<Cafeteria> getCafeterias() {
        return cafeterias;
    }

    public void setCafeterias(List<Cafeteria> cafeterias) {
        this.cafeterias = cafeterias;
    }

    // ---- checkout: the user, campus, location and cart it reads under these names ----

    // The order screen goes back to checkout after a failed order (and not after a placed one);
    // the checkout screen asks its first cart calculation with progress shown once.
    public boolean keepCheckoutOpen;
    public boolean needsHomeRefresh;
    // The tender the user pays with at each location (locationid -> ct_id; 0 none chosen yet).
    private final java.util.Map<Integer, Integer> selectedTenders = new java.util.HashMap<>();

    public User getCurrentUser() {
        return user;
    }

    public Campus getCurrentCampus() {
        return campus;
    }

    public Location2 getLocation() {
        return currentLocation;
    }

    public Cart getCurrentCart() {
        return currentLocation == null ? null : currentLocation.cart;
    }

    // The cart item the item screen edits.
    public void setSelectedCartItem(CartItem cartItem) {
        setCartItem(cartItem);
    }

    public CartItem getSelectedCartItem() {
        return getCartItem();
    }

    public int getSelectedTenderId(int locationid) {
        Integer ct_id = selectedTenders.get(locationid);
        return ct_id == null ? 0 : ct_id;
    }

    public void setSelectedTender(int ct_id, int locationid) {
        selectedTenders.put(locationid, ct_id);
    }

    // The tender of the location's menu with the id, or null.
    public Tender getTenderForLocation(Location2 location, int ct_id) {
        if (location != null && location.menu != null) {
            for (Tender tender : location.menu.tenders) {
                if (tender.ct_id == ct_id) {
                    return tender;
                }
            }
        }
        return null;
    }

    // ---- home ----

    // The order the scanner checks in; whether Home warns about a location it cannot order at
    // now; Home is built again on its next resume.
    public Order scanOrder;
    public boolean warningsEnabled = true;
    public boolean needsRefresh;
    private boolean campusChanged;
    private boolean tokenRefreshed;
    private List<PunchCard> punchCards = new ArrayList<>();

    // Signs out on this device and forgets the campus: the next session starts at campus selection.
    public void clear() {
        prefs.edit().clear().apply();
        resetInstance();
    }

    // The server renewed the user's session (loginWithToken).
    public void setTokenRefreshed(boolean tokenRefreshed) {
        this.tokenRefreshed = tokenRefreshed;
    }

    // The user's campus is another one than before (the first campus chosen is no change).
    public boolean hasCampusChanged() {
        return campusChanged;
    }

    public void setCampusChanged(boolean campusChanged) {
        this.campusChanged = campusChanged;
    }

    // No analytics service is rebuilt (events go to the app log), so no tracking session runs.
    public Object getTrackingSession() {
        return null;
    }

    // How many items the location's cart holds.
    public int getCartItemCount(int locationid) {
        Location2 location = DataStore.getLocation(locationid);
        return location == null || location.cart == null ? 0 : location.cart.items.size();
    }

    // The campus's punch cards with the user's progress, as the loyalty data last brought them.
    public List<PunchCard> getPunchCards() {
        return punchCards;
    }

    public void setPunchCards(List<PunchCard> punchCards) {
        this.punchCards = punchCards;
    }

    // Where the app settings ask for a newer build than this one, the user is asked to update
    // (once: each answer with the settings checks again).
    public void checkMinimumBundle(Activity activity) {
        if (activity == null || appSettings == null || appSettings.minimum_bundle_version <= 0
                || (updateDialog != null && updateDialog.isShowing())) {
            return;
        }
        try {
            int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (version >= appSettings.minimum_bundle_version) {
                return;
            }
        } catch (Exception e) {
            AppLog.logException(e);
            return;
        }
        updateDialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Update Required")
                .setMessage("Please update the app to keep ordering.")
                .setCancelable(false)
                .setPositiveButton("Update", (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(appSettings.app_url))))
                .show();
    }

    // Writes the user, campus and app settings again, as they now are.
    public void saveSession() {
        save("user", user);
        save("campus", campus);
        save("app_settings", appSettings);
    }
}
