/*
 * A preference with a custom row layout. When the preference is disabled, its title text is
 * recoloured to a fixed ARGB colour.
 */
package com.dalrevio.google.widgets;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.obdaren.R;

public class FakeIconsPreference extends Preference {

    public FakeIconsPreference(Context context) {
        super(context);

        setLayoutResource(R.layout.fake_pref);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Only the disabled case touches the title colour; an enabled row keeps whatever colour
        // its layout gives it.
        boolean grayOut = !isEnabled();
        if (grayOut) {
            TextView title = (TextView) view.findViewById(android.R.id.title);
            title.setTextColor(0xFFCCCCCC);
        }
    }
}
