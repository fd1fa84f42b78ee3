/*
 * Stand-in for the game's native library libcocos2dlua.so (the Cocos2d-x/Lua game is not rebuilt
 * here). It implements MQHelper's native methods: it keeps the key=value items it is given
 * ('|' between items) for NativeGetConfigItem ("" when unknown), and keeps and prints what every
 * other Native... call hands the game, under that method's name (a call count where nothing is
 * handed), so that it can be read back with NativeGetConfigItem.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct item {
    char *key;
    char *value;
    struct item *next;
};

static struct item *items = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct item *find(const char *key) {
    struct item *it;
    for (it = items; it != NULL; it = it->next) {
        if (strcmp(it->key, key) == 0) {
            return it;
        }
    }
    return NULL;
}

/* Call with the lock held. */
static void put(const char *key, size_t keyLen, const char *value) {
    char *k = strndup(key, keyLen);
    struct item *it = find(k);
    if (it == NULL) {
        it = calloc(1, sizeof(struct item));
        it->key = k;
        it->next = items;
        items = it;
    } else {
        free(k);
        free(it->value);
    }
    it->value = strdup(value);
}

static void putItems(JNIEnv *env, jstring configItems) {
    const char *all = (*env)->GetStringUTFChars(env, configItems, NULL);
    const char *p = all;
    pthread_mutex_lock(&lock);
    while (*p) {
        const char *end = strchr(p, '|');
        size_t len = end ? (size_t) (end - p) : strlen(p);
        const char *eq = memchr(p, '=', len);
        if (eq != NULL) {
            char *value = strndup(eq + 1, len - (size_t) (eq - p) - 1);
            put(p, (size_t) (eq - p), value);
            free(value);
        }
        p += len;
        if (*p == '|') {
            p++;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, configItems, all);
}

static void record(JNIEnv *env, const char *name, jstring handed) {
    const char *value = handed ? (*env)->GetStringUTFChars(env, handed, NULL) : NULL;
    char count[16];
    pthread_mutex_lock(&lock);
    if (value == NULL) {
        struct item *it = find(name);
        snprintf(count, sizeof count, "%d", it ? atoi(it->value) + 1 : 1);
    }
    put(name, strlen(name), value ? value : count);
    fprintf(stderr, "[libcocos2dlua] %s: %s\n", name, value ? value : count);
    fflush(stderr);
    pthread_mutex_unlock(&lock);
    if (value != NULL) {
        (*env)->ReleaseStringUTFChars(env, handed, value);
    }
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeSetConfigItems(JNIEnv *env, jclass cls, jstring items) {
    putItems(env, items);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeSetConfigItemsEx(JNIEnv *env, jclass cls, jstring items) {
    putItems(env, items);
}

JNIEXPORT jstring JNICALL Java_com_garririx_sdk_MQHelper_NativeGetConfigItem(JNIEnv *env, jclass cls, jstring name) {
    const char *key = (*env)->GetStringUTFChars(env, name, NULL);
    jstring result;
    pthread_mutex_lock(&lock);
    struct item *it = find(key);
    result = (*env)->NewStringUTF(env, it ? it->value : "");
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, key);
    return result;
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeLoginEnd(JNIEnv *env, jclass cls, jstring json) {
    record(env, "NativeLoginEnd", json);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeLogoutEnd(JNIEnv *env, jclass cls, jstring json) {
    record(env, "NativeLogoutEnd", json);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeRechargeEnd(JNIEnv *env, jclass cls, jstring json) {
    record(env, "NativeRechargeEnd", json);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeShareEnd(JNIEnv *env, jclass cls, jstring json) {
    record(env, "NativeShareEnd", json);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeDestroy(JNIEnv *env, jclass cls) {
    record(env, "NativeDestroy", NULL);
}

JNIEXPORT void JNICALL Java_com_garririx_sdk_MQHelper_NativeOnLowMemory(JNIEnv *env, jclass cls) {
    record(env, "NativeOnLowMemory", NULL);
}
