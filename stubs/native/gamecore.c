/*
 * Stand-in for the native game engine (libgamecore). The real engine is not part of this
 * project; this library only implements the entry points that the Kotlin code declares
 * `external`, and logs each call through android.util.Log under the tag "gamecore".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...) {
    char text[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "gamecore"), (*env)->NewStringUTF(env, text));
}

/* Copies a Java string into buffer, "" for null. */
static const char *text(JNIEnv *env, jstring value, char *buffer, size_t size) {
    buffer[0] = 0;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(buffer, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return buffer;
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_sharedStorage_SharedStorage_00024staticMethods_finish(JNIEnv *env, jobject self) {
    say(env, "finish");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_billing_Billing_00024staticMethods_onProductDetails(
        JNIEnv *env, jobject self, jstring sku, jstring price, jstring currency) {
    char a[256], b[256], c[64];
    say(env, "onProductDetails %s %s %s", text(env, sku, a, sizeof a), text(env, price, b, sizeof b),
        text(env, currency, c, sizeof c));
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_billing_Billing_00024staticMethods_onPurchase(
        JNIEnv *env, jobject self, jstring sku, jstring token, jboolean success) {
    char a[256], b[512];
    say(env, "onPurchase %s %s %s", text(env, sku, a, sizeof a), text(env, token, b, sizeof b),
        success ? "true" : "false");
}

JNIEXPORT void JNICALL
Java_com_quanevo_bfg_placeholder_videoAds_VideoAdsService_00024staticMethods_onRewardedVideoResult(
        JNIEnv *env, jobject self, jstring placement, jboolean rewarded) {
    char a[256];
    say(env, "onRewardedVideoResult %s %s", text(env, placement, a, sizeof a), rewarded ? "true" : "false");
}
