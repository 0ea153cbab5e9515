package com.belravel.nba.mobile.qr;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * The QR code screen (a submenu's QR entry). Started by its name alone: the platform's plain screen
 * with its title.
 */
public class QrActivity extends YinzMenuActivity {
}
