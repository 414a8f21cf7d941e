/*
 * Stands in for libOpusCodec_48khz_16bit_mono.so, which com.solrerel.voice.audio.OpusCodec loads.
 * It hands on to Debian's libopus. Both ends of this app's voice path (device frames, VoicePlayer)
 * use 16 kHz mono with 20 ms frames of 40 bytes, 320 samples, so the codec runs at that rate
 * whatever the library's name says; 16 kbit/s CBR makes every encoded frame exactly 40 bytes.
 */
#include <jni.h>
#include <opus/opus.h>
#include <pthread.h>

#define RATE 16000
#define MAX_FRAME 5760

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static OpusEncoder *encoder;
static OpusDecoder *decoder;

JNIEXPORT jint JNICALL Java_com_solrerel_voice_audio_OpusCodec_encodeBytes(JNIEnv *env, jclass cls,
        jshortArray pcm, jbyteArray opus) {
    int err = OPUS_OK, n;
    jsize samples = (*env)->GetArrayLength(env, pcm), cap = (*env)->GetArrayLength(env, opus);
    jshort *in;
    jbyte *out;
    pthread_mutex_lock(&lock);
    if (encoder == NULL) {
        encoder = opus_encoder_create(RATE, 1, OPUS_APPLICATION_VOIP, &err);
        if (err == OPUS_OK) {
            opus_encoder_ctl(encoder, OPUS_SET_BITRATE(16000));
            opus_encoder_ctl(encoder, OPUS_SET_VBR(0));
        }
    }
    if (err != OPUS_OK || encoder == NULL) { pthread_mutex_unlock(&lock); return err; }
    in = (*env)->GetShortArrayElements(env, pcm, NULL);
    out = (*env)->GetByteArrayElements(env, opus, NULL);
    n = opus_encode(encoder, in, samples, (unsigned char *) out, cap);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, opus, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_solrerel_voice_audio_OpusCodec_decodeBytes(JNIEnv *env, jclass cls,
        jbyteArray opus, jshortArray pcm) {
    int err = OPUS_OK, n;
    jsize len = (*env)->GetArrayLength(env, opus), cap = (*env)->GetArrayLength(env, pcm);
    jbyte *in;
    jshort *out;
    pthread_mutex_lock(&lock);
    if (decoder == NULL) decoder = opus_decoder_create(RATE, 1, &err);
    if (err != OPUS_OK || decoder == NULL) { pthread_mutex_unlock(&lock); return err; }
    in = (*env)->GetByteArrayElements(env, opus, NULL);
    out = (*env)->GetShortArrayElements(env, pcm, NULL);
    /* an empty frame asks the decoder to conceal a lost one */
    n = opus_decode(decoder, len > 0 ? (const unsigned char *) in : NULL, len, out,
            cap < MAX_FRAME ? cap : MAX_FRAME, 0);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, opus, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, pcm, out, 0);
    return n;
}

JNIEXPORT jstring JNICALL Java_com_solrerel_voice_audio_OpusCodec_getVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, opus_get_version_string());
}
