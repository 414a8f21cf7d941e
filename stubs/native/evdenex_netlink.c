/*
 * Stands in for libEvdenexNetLink.so, the IM client link that
 * com.solrerel.voice.network.EvdenexNetLink loads. It speaks plain TCP (no TLS) to the stand-in IM
 * server (stubs/test-java/com/solrerel/voice/stubs/ImServer.java).
 *
 * Frames both ways: a 4-byte big-endian length, then that many bytes: one type byte and the body.
 *   1 LOGIN      client -> server  int64 userId, uint16 + UTF-8 token, uint16 + UTF-8 clientId
 *   2 LOGIN_OK   server -> client  empty
 *   3 LOGIN_FAIL server -> client  UTF-8 reason
 *   4 MSG        both ways         one Payload.EvdenexMsg as toByteArray() writes it
 *   5 ACK        server -> client  int64 sessionIdMost, int64 sessionIdLeast, int32 partNumber
 * Events handed to EvdenexNetLink.onNetWorkerEvent (NetWorkerService.EVENT_*): 1 logged in,
 * 2 disconnected (or could not connect), 3 login refused (reason), 4 message, 5 ack.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

enum { F_LOGIN = 1, F_LOGIN_OK = 2, F_LOGIN_FAIL = 3, F_MSG = 4, F_ACK = 5 };
enum { EV_CONNECTED = 1, EV_DISCONNECTED = 2, EV_LOGIN_FAILED = 3, EV_MESSAGE = 4, EV_ACK = 5 };
#define MAX_FRAME (1 << 20)
#define RECONNECT_MS 3000

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;   /* guards the state below */
static pthread_mutex_t send_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static jobject link_obj;
static jmethodID on_event;
static pthread_t worker;
static int worker_running, stop_flag, sock = -1, logged_in;
static char *host, *token, *client_id;
static int port, reconnect;
static int64_t user_id;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static void emit(JNIEnv *env, int code, const void *data, int len) {
    jbyteArray arr = NULL;
    if (data != NULL) {
        arr = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    }
    (*env)->CallIntMethod(env, link_obj, on_event, code, arr);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (arr != NULL) (*env)->DeleteLocalRef(env, arr);
}

static int write_all(int fd, const unsigned char *p, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0 && errno == EINTR) continue;
        if (w <= 0) return -1;
        p += w;
        n -= (size_t) w;
    }
    return 0;
}

static int read_all(int fd, unsigned char *p, size_t n) {
    while (n > 0) {
        ssize_t r = recv(fd, p, n, 0);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) return -1;
        p += r;
        n -= (size_t) r;
    }
    return 0;
}

static int send_frame(int fd, int type, const unsigned char *body, size_t len) {
    unsigned char head[5];
    uint32_t n = (uint32_t) len + 1;
    head[0] = n >> 24; head[1] = n >> 16; head[2] = n >> 8; head[3] = n;
    head[4] = (unsigned char) type;
    int rc;
    pthread_mutex_lock(&send_lock);
    rc = write_all(fd, head, 5) == 0 && (len == 0 || write_all(fd, body, len) == 0) ? 0 : -1;
    pthread_mutex_unlock(&send_lock);
    return rc;
}

static int open_socket(const char *h, int p) {
    char service[16];
    struct addrinfo hints, *res, *ai;
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", p);
    if (getaddrinfo(h, service, &hints, &res) != 0) return -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static int send_login(int fd) {
    size_t tl = strlen(token), cl = strlen(client_id), n = 8 + 2 + tl + 2 + cl, i = 0;
    unsigned char *b = malloc(n);
    int k, rc;
    for (k = 7; k >= 0; k--) b[i++] = (unsigned char) ((uint64_t) user_id >> (k * 8));
    b[i++] = tl >> 8; b[i++] = tl;
    memcpy(b + i, token, tl); i += tl;
    b[i++] = cl >> 8; b[i++] = cl;
    memcpy(b + i, client_id, cl);
    rc = send_frame(fd, F_LOGIN, b, n);
    free(b);
    return rc;
}

/* Reads frames until the socket closes. Returns 1 when the server refused the login. */
static int read_loop(JNIEnv *env, int fd) {
    unsigned char head[4];
    for (;;) {
        uint32_t n;
        unsigned char *b;
        if (read_all(fd, head, 4) != 0) return 0;
        n = (uint32_t) head[0] << 24 | (uint32_t) head[1] << 16 | (uint32_t) head[2] << 8 | head[3];
        if (n == 0 || n > MAX_FRAME) return 0;
        b = malloc(n);
        if (read_all(fd, b, n) != 0) { free(b); return 0; }
        switch (b[0]) {
            case F_LOGIN_OK:
                pthread_mutex_lock(&lock);
                logged_in = 1;
                pthread_mutex_unlock(&lock);
                emit(env, EV_CONNECTED, NULL, 0);
                break;
            case F_LOGIN_FAIL:
                emit(env, EV_LOGIN_FAILED, b + 1, (int) n - 1);
                free(b);
                return 1;
            case F_MSG:
                emit(env, EV_MESSAGE, b + 1, (int) n - 1);
                break;
            case F_ACK:
                emit(env, EV_ACK, b + 1, (int) n - 1);
                break;
        }
        free(b);
    }
}

static void *run(void *arg) {
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    for (;;) {
        int fd, refused = 0;
        pthread_mutex_lock(&lock);
        if (stop_flag) { pthread_mutex_unlock(&lock); break; }
        pthread_mutex_unlock(&lock);
        fd = open_socket(host, port);
        if (fd >= 0) {
            pthread_mutex_lock(&lock);
            sock = fd;
            if (stop_flag) { pthread_mutex_unlock(&lock); close(fd); sock = -1; break; }
            pthread_mutex_unlock(&lock);
            if (send_login(fd) == 0) refused = read_loop(env, fd);
            pthread_mutex_lock(&lock);
            sock = -1;
            logged_in = 0;
            pthread_mutex_unlock(&lock);
            close(fd);
        }
        emit(env, EV_DISCONNECTED, NULL, 0);
        if (refused || !reconnect) break;
        /* wait before the next try; nativeDisconn wakes this early */
        {
            struct timeval now;
            struct timespec until;
            gettimeofday(&now, NULL);
            until.tv_sec = now.tv_sec + RECONNECT_MS / 1000;
            until.tv_nsec = now.tv_usec * 1000L;
            pthread_mutex_lock(&lock);
            if (!stop_flag) pthread_cond_timedwait(&wake, &lock, &until);
            pthread_mutex_unlock(&lock);
        }
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_worker(JNIEnv *env) {
    int running;
    pthread_mutex_lock(&lock);
    running = worker_running;
    stop_flag = 1;
    if (sock >= 0) shutdown(sock, SHUT_RDWR);
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
    if (running) {
        if (pthread_equal(pthread_self(), worker)) pthread_detach(worker);
        else pthread_join(worker, NULL);
        worker_running = 0;
    }
}

static char *dup_string(JNIEnv *env, jstring s) {
    const char *c;
    char *r;
    if (s == NULL) return strdup("");
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_solrerel_voice_network_EvdenexNetLink_nativeGetVersion(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "EvdenexNetLink stand-in 1.0 (plain TCP)");
}

JNIEXPORT void JNICALL Java_com_solrerel_voice_network_EvdenexNetLink_nativeConnect(JNIEnv *env, jobject thiz,
        jstring jhost, jint jport, jlong juid, jstring jtoken, jboolean use_tls, jstring jclient, jboolean jreconnect) {
    stop_worker(env);
    if (link_obj == NULL) {
        link_obj = (*env)->NewGlobalRef(env, thiz);
        on_event = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onNetWorkerEvent", "(I[B)I");
    }
    free(host); free(token); free(client_id);
    host = dup_string(env, jhost);
    token = dup_string(env, jtoken);
    client_id = dup_string(env, jclient);
    port = jport;
    user_id = juid;
    reconnect = jreconnect;
    if (use_tls) {
        /* this stand-in has no TLS: say so rather than send the token in the clear */
        static const char reason[] = "TLS is not supported by this link";
        emit(env, EV_LOGIN_FAILED, reason, (int) sizeof reason - 1);
        return;
    }
    stop_flag = 0;
    if (pthread_create(&worker, NULL, run, NULL) == 0) worker_running = 1;
}

JNIEXPORT void JNICALL Java_com_solrerel_voice_network_EvdenexNetLink_nativeDisconn(JNIEnv *env, jobject thiz) {
    stop_worker(env);
}

JNIEXPORT jboolean JNICALL Java_com_solrerel_voice_network_EvdenexNetLink_nativeSendData(JNIEnv *env, jobject thiz, jbyteArray data) {
    int fd, ok;
    jsize n;
    jbyte *b;
    pthread_mutex_lock(&lock);
    fd = logged_in ? sock : -1;
    pthread_mutex_unlock(&lock);
    if (fd < 0 || data == NULL) return JNI_FALSE;
    n = (*env)->GetArrayLength(env, data);
    b = (*env)->GetByteArrayElements(env, data, NULL);
    ok = send_frame(fd, F_MSG, (const unsigned char *) b, (size_t) n) == 0;
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_solrerel_voice_network_EvdenexNetLink_nativeIsConnected(JNIEnv *env, jobject thiz) {
    int c;
    pthread_mutex_lock(&lock);
    c = logged_in && sock >= 0;
    pthread_mutex_unlock(&lock);
    return c ? JNI_TRUE : JNI_FALSE;
}
