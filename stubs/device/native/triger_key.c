/*
 * Stand-in for the handheld's trigger key driver (not the device's): the "device" is the file
 * triger_key in the folder that the system property serialport.dir names; every trigger command
 * is written to it as a line, so a run can read them.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <unistd.h>
#include "port_dir.h"

static int trigger_fd = -1;

JNIEXPORT jobject JNICALL Java_jalleria_TrigerKey_open(JNIEnv *env, jclass cls) {
    char path[1024];
    port_path(env, "triger_key", path, sizeof path);
    trigger_fd = open(path, O_WRONLY | O_CREAT | O_APPEND, 0644);
    if (trigger_fd < 0) return NULL;
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject fd = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
    (*env)->SetIntField(env, fd, (*env)->GetFieldID(env, fdClass, "fd", "I"), trigger_fd);
    return fd;
}

JNIEXPORT void JNICALL Java_jalleria_TrigerKey_close(JNIEnv *env, jobject thiz) {
    if (trigger_fd >= 0) close(trigger_fd);
    trigger_fd = -1;
}

JNIEXPORT void JNICALL Java_jalleria_TrigerKey_triger(JNIEnv *env, jobject thiz, jint command) {
    if (trigger_fd >= 0) dprintf(trigger_fd, "%d\n", command);
}
