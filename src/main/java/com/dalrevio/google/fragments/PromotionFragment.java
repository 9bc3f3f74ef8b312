/*
 * Shows a title-less promotion dialog with caller-supplied title, header and body text and a fixed
 * image. The positive choice opens an app store listing and dismisses; the negative one only
 * dismisses. However the dialog closes, onDismiss asks the drawer fragment tagged
 * "NavigationDrawer" to select "MainContent", so the drawer highlight goes back to that entry.
 */
package com.dalrevio.google.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaren.R;

public class PromotionFragment extends DialogFragment {
    /**
     * The strings go in the arguments bundle so they survive fragment recreation; the image is
     * always the same drawable.
     */
    public static PromotionFragment newInstance(String title, String header, String bread) {
        PromotionFragment pf = new PromotionFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("header", header);
        args.putString("bread", bread);
        args.putInt("image", R.drawable.promo_ar);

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
                .inflate(R.layout.promotion, container, false);

        Bundle args = getArguments();

        TextView promoTitle =(TextView) root.findViewById(R.id.freePromoTitle);
        TextView promoHeader = (TextView) root.findViewById(R.id.freePromoBreadHeader);
        TextView promoBread = (TextView) root.findViewById(R.id.freePromoBreadText);
        ImageView promoPicture =(ImageView) root.findViewById(R.id.freePromoPicture);

        promoTitle.setText(args.getString("title"));
        promoHeader.setText(args.getString("header"));
        promoBread.setText(args.getString("bread"));
        // findViewById returns null when the layout has no such view, so the image is set only
        // when the picture view exists.
        if (promoPicture != null) {
            promoPicture.setImageDrawable(getResources().getDrawable(args.getInt("image")));
        }

        TextView NegativeSelection = (TextView) root
                .findViewById(R.id.freePromoNegativeSelection);
        TextView PositiveSelection = (TextView) root
                .findViewById(R.id.freePromoPositiveSelection);

        NegativeSelection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        PositiveSelection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A market: URI is handled by the installed store app; the dialog closes right
                // after.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse("market://details?id=com.example.proapp&referrer=utm_source%3Dfreeapp"));
                startActivity(intent);
                dismiss();

            }
        });

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close the dialog, so it ends only through one of the two choices
        // or the back key.
        getDialog().setCanceledOnTouchOutside(false);

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity act = getActivity();

        // The activity can be null if the dialog is dismissed after the fragment detaches, and the
        // drawer update is then skipped.
        if (act != null) {
            FragmentManager fm = act.getSupportFragmentManager();
            NavigationDrawerFragment ndf = (NavigationDrawerFragment) fm.findFragmentByTag("NavigationDrawer");

            if (ndf != null) {
                // Returns the drawer highlight to the entry named "MainContent"; nothing happens
                // if no drawer fragment has that tag.
                ndf.selectItem("MainContent");
            }
        }
    }
}
