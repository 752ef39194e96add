package com.bridetra.platform.single.item;

/**
 * The carrier's game base SDK payment data, which the caller passes through to the payment view.
 */
public class DKCMGBData {
}
