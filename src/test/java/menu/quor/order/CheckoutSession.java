package menu.quor.order;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import garteto.ApiClient;
import garteto.AppSession;
import garteto.Cart;
import garteto.CartItem;
import garteto.DataStore;
import garteto.Location2;
import garteto.MenuItem2;
import garteto.MenuSection;
import garteto.ResourceIds2;
import menu.quor.Backend;
import server.StandInServer;

// The session as the menu screen leaves it for checkout, and the dialogs checkout shows.
final class CheckoutSession {

    // Ann, signed in with her phone and email verified and the campus card linked (payment 0),
    // at the stand-in's first location with its menu, her cart holding its first item with the
    // default options.
    static Location2 atCheckout(StandInServer server) throws Exception {
        Backend.register("Ann", "ann@north.example.edu");
        JsonObject user = user(server);
        user.addProperty("phone_verified", 1);
        user.addProperty("email_verified", 1);
        new ApiClient(null).addMealplan("jdoe", "dining1");
        new ApiClient(null).getCampusLocations();
        Backend.settle();
        Location2 location = DataStore.getLocation(server.list("locations").get(0).getAsJsonObject().get("locationid").getAsInt());
        AppSession.getInstance().setCurrentLocation(location);
        AppSession.getInstance().setCurrentCafeteria(DataStore.getCafeteria(location.cafeteriaid));
        new ApiClient(null).getMenuWithDefaultPayment(location);
        Backend.settle();
        location.cart = new Cart();
        location.cart.items.add(CartItem.setupCartItem(firstItem(location), false, null));
        return location;
    }

    static MenuItem2 firstItem(Location2 location) {
        for (MenuSection section : location.menu.sections_1) {
            if (!section.items.isEmpty()) {
                return section.items.get(0);
            }
        }
        throw new AssertionError("no item on the menu");
    }

    static JsonObject user(StandInServer server) {
        return server.find("users", "email", "ann@north.example.edu");
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // The custom title of a list dialog (checkout's dialog title layout).
    static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(ResourceIds2.k9)).getText().toString();
    }

    static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
