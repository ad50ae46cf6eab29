/*
 * Rewrites promo addresses so that a system property can point them at another server without
 * changing the callers' strings.
 */
package com.lorrono.aesadsnetwork.config;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where the promo files are read from: the system property promo.server (for example
 * http://127.0.0.1:8998), else the promo host itself.
 */
public class PromoServer {
    public static final String HOST = "http://promo.example";

    public static URL url(String address) throws MalformedURLException {
        // Replaces every occurrence of HOST. An address without it passes through unchanged.
        return new URL(address.replace(HOST, System.getProperty("promo.server", HOST)));
    }
}
