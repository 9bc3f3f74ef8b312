/*
 * Shows a title-less dialog after a purchase, with a title, text and picture given as resource
 * ids. newInstance stores the ids in the arguments bundle, and onCreateView reads them back under
 * the same keys to fill the layout. A dismiss label closes the dialog.
 */
package com.dalrevio.google.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaren.R;

public class IapPostPurchaseFragment extends DialogFragment {
    /**
     * The ids live in the arguments, so they survive recreation of the fragment. Callers must pass
     * valid string and drawable ids, because onCreateView uses them directly.
     */
    public static IapPostPurchaseFragment newInstance(int titleText, int descriptionText, int picture) {
        IapPostPurchaseFragment pf = new IapPostPurchaseFragment();

        Bundle args = new Bundle();
        args.putInt("titleResource", titleText);
        args.putInt("textResource", descriptionText);
        args.putInt("imageResource", picture);

        pf.setArguments(args);

        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; onCreateView also requests the no-title feature on the window.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater
                .inflate(R.layout.in_app_post_purchase, container, false);

        Bundle args = getArguments();

        TextView promoTitle = (TextView) root.findViewById(R.id.txtPromoTitle);
        TextView promoText = (TextView) root.findViewById(R.id.txtPromoText);
        ImageView promoPicture = (ImageView) root.findViewById(R.id.imgPromoPicture);

        promoTitle.setText(args.getInt("titleResource"));
        promoText.setText(args.getInt("textResource"));
        promoPicture.setImageDrawable(getResources().getDrawable(args.getInt("imageResource")));

        // The dismiss label is the only control; tapping it closes the dialog.
        root.findViewById(R.id.txtDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return root;
    }
}
