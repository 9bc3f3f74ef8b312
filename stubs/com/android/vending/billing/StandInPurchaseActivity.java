// Stand-in for the store app's purchase screen, opened by the buy intent of StandInBillingService.
// It shows the product and its price. Buy ends the flow with RESULT_OK and the store's answer
// (no payment is made, so RESPONSE_CODE 6, unless a test paid for the product); Cancel or Back
// ends it with RESULT_CANCELED and RESPONSE_CODE 1.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandInPurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String sku = getIntent().getStringExtra(StandInBillingService.EXTRA_SKU);
        final String packageName = getIntent().getStringExtra(StandInBillingService.EXTRA_PACKAGE);
        final String payload = getIntent().getStringExtra(StandInBillingService.EXTRA_PAYLOAD);

        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(StandInBillingService.productTitle(sku));
        layout.addView(title);

        TextView price = new TextView(this);
        price.setTextSize(16);
        price.setText(StandInBillingService.productPrice(sku));
        layout.addView(price);

        TextView note = new TextView(this);
        note.setText("Store stand-in: no payment method is set up.");
        layout.addView(note);

        Button buy = new Button(this);
        buy.setText("Buy");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, StandInBillingService.completePurchase(packageName, sku, payload));
                finish();
            }
        });
        layout.addView(buy);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFlow();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        cancelFlow();
    }

    private void cancelFlow() {
        Intent result = new Intent();
        result.putExtra("RESPONSE_CODE", StandInBillingService.RESULT_USER_CANCELED);
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
