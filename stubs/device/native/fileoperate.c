/*
 * Stand-in for the handheld's file-operate library (not the device's): opens the port file that
 * the device path is mapped to (its name, in the folder that serialport.dir names) and hands it
 * on as a ParcelFileDescriptor.
 */
#include <jni.h>
#include <fcntl.h>
#include <string.h>
#include "port_dir.h"

JNIEXPORT jobject JNICALL Java_com_talvolia_component_jni_FileOperate_native_1open(JNIEnv *env, jobject thiz, jstring device) {
    const char *name = (*env)->GetStringUTFChars(env, device, NULL);
    const char *base = strrchr(name, '/');
    char path[1024];
    port_path(env, base ? base + 1 : name, path, sizeof path);
    (*env)->ReleaseStringUTFChars(env, device, name);
    int fd = open(path, O_RDWR | O_CREAT, 0644);
    if (fd < 0) return NULL;
    jclass pfd = (*env)->FindClass(env, "android/os/ParcelFileDescriptor");
    jmethodID adopt = (*env)->GetStaticMethodID(env, pfd, "adoptFd", "(I)Landroid/os/ParcelFileDescriptor;");
    return (*env)->CallStaticObjectMethod(env, pfd, adopt, fd);
}
