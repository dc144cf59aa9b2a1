/*
 * Stand-in for the VietID native library libvietid_authen.so, which no registry serves.
 * Each of the four native methods of com.solvevia.vietidsdk.VietIdAuthentication hands its call
 * to the Java class standin.VietIdNativeBridge, which talks HTTP to the VietID sign-in stand-in.
 * Plain JNI with no machine-specific code; the build compiles it with the machine's gcc.
 */
#include <jni.h>
#include <stdarg.h>

#define BRIDGE "standin/VietIdNativeBridge"

/* The class is looked up from inside the native call, so the loader of VietIdAuthentication
   (Robolectric's sandbox loader in tests) finds it. */
static jstring call(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass bridge = (*env)->FindClass(env, BRIDGE);
    if (bridge == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, bridge, name, sig);
    if (m == NULL) return NULL;
    va_list args;
    va_start(args, sig);
    jstring result = (jstring) (*env)->CallStaticObjectMethodV(env, bridge, m, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, bridge);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_solvevia_vietidsdk_VietIdAuthentication_login(JNIEnv *env, jclass cls,
        jstring clientId, jboolean disablePhone, jstring appName, jboolean debug, jstring language,
        jstring deviceInfo, jstring sdkVersion, jstring clientSecret, jstring packageName, jstring signature) {
    return call(env, "login", "(Ljava/lang/String;ZLjava/lang/String;ZLjava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",
            clientId, disablePhone, appName, debug, language, deviceInfo, sdkVersion, clientSecret, packageName, signature);
}

JNIEXPORT jstring JNICALL Java_com_solvevia_vietidsdk_VietIdAuthentication_logout(JNIEnv *env, jclass cls, jboolean debug) {
    return call(env, "logout", "(Z)Ljava/lang/String;", debug);
}

JNIEXPORT jstring JNICALL Java_com_solvevia_vietidsdk_VietIdAuthentication_getToken(JNIEnv *env, jclass cls,
        jstring clientId, jstring clientSecret, jstring redirectUrl, jstring code, jboolean debug) {
    return call(env, "getToken", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)Ljava/lang/String;",
            clientId, clientSecret, redirectUrl, code, debug);
}

JNIEXPORT jstring JNICALL Java_com_solvevia_vietidsdk_VietIdAuthentication_getUserInfo(JNIEnv *env, jclass cls,
        jstring accessToken, jboolean debug) {
    return call(env, "getUserInfo", "(Ljava/lang/String;Z)Ljava/lang/String;", accessToken, debug);
}
