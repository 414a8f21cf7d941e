/*
 * Stands in for libVAD_Opus.so and libVAD_WebRtc.so, which com.solrerel.voice.audio.VAD loads.
 * The app calls only the version getters (ImagePlaybackController checks that both libraries are
 * there), so each library carries its version getter and nothing else. Built twice by
 * tools/native.sh, with VAD_OPUS or VAD_WEBRTC defined.
 */
#include <jni.h>

#ifdef VAD_OPUS
JNIEXPORT jstring JNICALL Java_com_solrerel_voice_audio_VAD_get_1opus_1vad_1ver(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "VAD_Opus stand-in 1.0");
}
#endif

#ifdef VAD_WEBRTC
JNIEXPORT jstring JNICALL Java_com_solrerel_voice_audio_VAD_get_1webrtc_1vad_1ver(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "VAD_WebRtc stand-in 1.0");
}
#endif
