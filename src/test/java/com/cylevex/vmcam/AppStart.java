package com.cylevex.vmcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.Camera;

/**
 * The app's start: two camera stand-ins and the status service on loopback, then MainActivity
 * opened from the launcher intent; after the 5 s search it prints what the list screen shows.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Camera hall = new Camera("HALL-000001-ABCDE");
        Camera gate = new Camera("GATE-000002-FGHIJ");
        try {
            MainActivity main = Loopback.launch();
            Loopback.finishSearch();

            ListView list = (ListView) main.findViewById(R.id.listView);
            System.out.println("[" + main.getActionBar().getTitle() + "]");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println(((TextView) row.findViewById(R.id.textuid)).getText().toString().replace('\n', ' '));
            }
            assertTrue(main.getActionBar().isShowing());
            assertEquals(2, list.getAdapter().getCount());
        } finally {
            hall.stop();
            gate.stop();
        }
    }
}
