// Stands in for play-services-oss-licenses' OssLicensesMenuActivity, which no registry serves:
// an activity that lists the open-source libraries the app is built with and the licence of each.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class OssLicensesMenuActivity extends AppCompatActivity {

    /** The served libraries the app is built with (pom.xml), each with the licence its POM names. */
    private static final String[][] LIBRARIES = {
            {"AndroidX AppCompat", "The Apache Software License, Version 2.0"},
            {"AndroidX Fragment", "The Apache Software License, Version 2.0"},
            {"AndroidX RecyclerView", "The Apache Software License, Version 2.0"},
            {"AndroidX ViewPager", "The Apache Software License, Version 2.0"},
            {"AndroidX SwipeRefreshLayout", "The Apache Software License, Version 2.0"},
            {"AndroidX LocalBroadcastManager", "The Apache Software License, Version 2.0"},
            {"AndroidX CardView", "The Apache Software License, Version 2.0"},
            {"AndroidX CoordinatorLayout", "The Apache Software License, Version 2.0"},
            {"Material Components for Android", "The Apache Software License, Version 2.0"},
            {"Firebase Cloud Messaging", "The Apache Software License, Version 2.0"},
            {"Google Play services Basement", "Android Software Development Kit License"},
            {"Google Play services Base", "Android Software Development Kit License"},
            {"Google Play services Tasks", "Android Software Development Kit License"},
            {"OkHttp", "The Apache Software License, Version 2.0"},
            {"dd-plist", "MIT License"},
    };

    private static String activityTitle;

    /** Sets the title shown by the next started licence list. */
    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityTitle != null)
            setTitle(activityTitle);

        List<String> rows = new ArrayList<>();
        for (String[] library : LIBRARIES)
            rows.add(library[0] + "\n" + library[1]);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
