package dk.velberel.bnet.models.profile;

import java.io.Serializable;
import java.util.UUID;

/**
 * An iBeacon region of an institution, used for check-in.
 */
public class BeaconModel implements Serializable {
    /**
     * Together with Major and Minor, this identifies the iBeacon region.
     */
    public UUID Uuid;
    public int Major;
    public int Minor;
    public String Name;
}
