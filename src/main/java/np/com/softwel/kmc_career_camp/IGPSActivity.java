/*
 * Receiver that GPS's listener calls with each new location fix.
 */
package np.com.softwel.kmc_career_camp;

import android.location.Location;

interface IGPSActivity {
    void locationChanged(Location currentLocation);

}
