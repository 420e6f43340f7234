package garteto;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;

// Starts the device's location for the screens that show where the user is: once the user has
// allowed it, the fused location provider's last position is kept.
public class LocationTracker {

    public static Location lastLocation;

    public static void start(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                .addOnSuccessListener(location -> lastLocation = location);
    }
}
