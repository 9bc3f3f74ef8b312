/*
 * Shows a title-less upgrade promotion dialog with a title, an optional subtitle, text and a
 * picture, plus controls to close it or go to purchase. newInstance puts string and drawable
 * resource ids into the arguments, and onCreateView reads them back by key. The OK path logs an
 * analytics event and starts the purchase activity class from the app configuration before it
 * dismisses the dialog.
 */
package com.dalrevio.google.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevio.google.main.BaseActivity;
import com.obdaren.R;

public class IapPromoFragment extends DialogFragment {
    /**
     * Fills the arguments with the resource ids that onCreateView reads under titleResource,
     * subtitleResource, textResource and imageResource.
     */
    public static IapPromoFragment newInstance(int titleText, int subtitleText, int descriptionText, int picture) {
        IapPromoFragment pf = new IapPromoFragment();

        Bundle args = new Bundle();
        args.putInt("titleResource", R.string.inapp_ac_models_title);
        args.putInt("subtitleResource", R.string.inapp_available_after_upgrade);
        args.putInt("textResource", R.string.inapp_promo_ac_models);
        args.putInt("imageResource", R.drawable.promo_icons);

        pf.setArguments(args);

        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater
                .inflate(R.layout.in_app_promo, container, false);

        Bundle args = getArguments();

        TextView promoTitle = (TextView) root.findViewById(R.id.txtPromoTitle);
        TextView promoSubtitle = (TextView) root.findViewById(R.id.txtPromoSubtitle);
        TextView promoText = (TextView) root.findViewById(R.id.txtPromoText);
        ImageView promoPicture = (ImageView) root.findViewById(R.id.imgPromoPicture);

        promoTitle.setText(args.getInt("titleResource"));

        // A resource id of 0 means there is no subtitle, so the field is blanked. A missing key
        // also reads as 0.
        if (args.getInt("subtitleResource") > 0) {
            promoSubtitle.setText(args.getInt("subtitleResource"));
        } else {
            promoSubtitle.setText("");
        }

        promoText.setText(args.getInt("textResource"));
        promoPicture.setImageDrawable(getResources().getDrawable(args.getInt("imageResource")));

        root.findViewById(R.id.txtDismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            root.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The event is logged before the purchase screen opens.
                    BaseActivity.getAnalytics().logEvent("android_in_app");

                    BaseActivity.getFlightService();
                    // The activity to start is looked up from the app configuration when OK is
                    // tapped.
                    Class<?> selectedProduct = BaseActivity.getAppConfig().getPurchaseActivityClass();

                    Intent intent = new Intent(getActivity().getBaseContext(), selectedProduct);
                    startActivity(intent);

                    // Dismissed after the purchase screen starts, so the promo is gone when the
                    // user comes back.
                    dismiss();
                }
            });


        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return root;
    }
}
