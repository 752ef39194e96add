/*
 * Payment view kinds; PayResult stores the one chosen for a charge.
 */
package com.bridetra.platform.single.pay;

/**
 * The payment views.
 */
public enum PayViewType {
    VT_PayCPWoShopView,
    VT_PayMainSMSView,
    VT_PayMainOtherView,
    VT_PayCMMMView,
    VT_PayCMGBView,
    VT_PayYBKView
}
