/* The stand-ins' folder: the system property serialport.dir, by default target/serialport. */
#include <jni.h>
#include <stdio.h>

static void port_path(JNIEnv *env, const char *name, char *path, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring dir = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, "serialport.dir"), (*env)->NewStringUTF(env, "target/serialport"));
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(path, size, "%s/%s", d, name);
    (*env)->ReleaseStringUTFChars(env, dir, d);
}
