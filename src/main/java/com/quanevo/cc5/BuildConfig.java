package com.quanevo.cc5;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.quanevo.cc5";
    public static final boolean YOOKASSA_BILLING = true;
}
