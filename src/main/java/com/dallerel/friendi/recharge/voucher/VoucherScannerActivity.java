/*
 * Scans QR codes with the back camera and marks the detected points on an overlay. It returns the
 * first code that is exactly 12 digits after whitespace is removed, as the "text" extra with
 * RESULT_OK. The camera runs only between onResume and onPause.
 */
package com.dallerel.friendi.recharge.voucher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;

public class VoucherScannerActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView qrCodeReaderView;
    private VoucherQrPointsView qrPointsView;

    /**
     * Set once a PIN is accepted, so callbacks that arrive before finish takes effect are ignored.
     */
    private boolean isQrFound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_scanner);

        qrPointsView = findView(R.id.qrPointsView);
        qrCodeReaderView = findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setBackCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        if (isQrFound) return;
        // Points are drawn for every code seen, even one that is then rejected.
        qrPointsView.setPoints(points);
        // For example "1234 5678 9012" becomes "123456789012" and is accepted, while
        // "12345678901A" is rejected.
        text = text.replaceAll("\\s+", "");
        if (TextUtils.isDigitsOnly(text) && text.length() == 12) {
            isQrFound = true;
            Intent intent = new Intent();
            intent.putExtra("text", text);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }
}
