package scratchband;

import static org.robolectric.Shadows.shadowOf;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.controller.main.MainActivityTest;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.localDataBase.Tracker;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.BandStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScratchBandTest {
    @Test
    public void t() {
        MainActivityTest.logIn("abcdef0123");
        DataManager dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
        dataManager.checkLogged();
        String mode = System.getProperty("mode", "a");
        if (mode.contains("b")) { MainActivity a0 = Robolectric.buildActivity(MainActivity.class).setup().get(); System.out.println("first ok"); }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BandStandIn band = new BandStandIn("00:11:22:33:44:55", "9603N000001");
        band.advertise();
        Tracker tracker = new Tracker(); tracker.setAddress("00:11:22:33:44:55"); tracker.setSerialNumber("9603N000001");
        if (mode.contains("c")) { dataManager.connect(tracker);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000)); }
        System.out.println("connected " + dataManager.isDeviceConnected());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("built ok");
    }
}
