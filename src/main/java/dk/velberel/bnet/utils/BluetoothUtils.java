package dk.velberel.bnet.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class BluetoothUtils {
    /**
     * Checks if the BlueTooth is turned on
     * @return true if it is on false else
     */
    public static boolean isBluetoothEnabled() {
        // Null on devices without Bluetooth, reported as not enabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null)
            return false;

        else
            return bluetoothAdapter.isEnabled();
    }

    /**
     * Checks if the BlueTooth is supported
     * @param context is the one that call the method
     * @return true if it is supported, else false
     */
    public static boolean isBluetoothSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }
    /**
     * Switches the BlueTooth on and off
     * @param context is the one that call the method
     * @return true if Bluetooth was switched on, else false
     */
    public static boolean switchBluetooth(Context context){
        // Unlike isBluetoothEnabled, this does not check for a null adapter, so it throws on
        // devices without Bluetooth.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //Checking the Bluetooth connect permission
        if (!bluetoothAdapter.isEnabled()) {
            // Calls enable() only when the connect permission is granted; returns true only on
            // that path.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                bluetoothAdapter.enable();
                return true;
            }
            return false;
        }
        else{
            // Likewise disables only when the permission is granted, and always returns false
            // when Bluetooth was on.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                //El Bluetooth ya está encendido
                bluetoothAdapter.disable();
            }
            return false;
        }
    }
}
