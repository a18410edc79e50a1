/*
 * Stand-in for native-lib, the library behind SdkInfo's native methods. The real library hides this
 * channel's app IDs and keys; they are not part of this build, so every answer is an empty string.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_meltavex_utils_sdk_platform_mi_SdkInfo_getAppID(JNIEnv *env, jclass cls, jint platform) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_meltavex_utils_sdk_platform_mi_SdkInfo_getAppKEY(JNIEnv *env, jclass cls, jint platform) {
    return (*env)->NewStringUTF(env, "");
}
