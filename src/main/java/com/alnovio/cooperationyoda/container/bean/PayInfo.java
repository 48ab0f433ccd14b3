package com.alnovio.cooperationyoda.container.bean;

/**
 * A purchase, handed to the plugin as it is.
 */
public class PayInfo {
}
