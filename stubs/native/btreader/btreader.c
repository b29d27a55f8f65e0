/*
 * Stand-in for libbtreader.so. MPOSJni loads it; the Java side declares no native method of its
 * own in it, so the library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
