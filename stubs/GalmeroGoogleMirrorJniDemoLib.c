/*
 * STAND-IN for the maker's native mirroring library GalmeroGoogleMirrorJniDemoLib, which can't be
 * had. It is not the mirroring engine: it discovers no senders and receives no streams. It keeps
 * the receiver's state (name, broadcasting, open) and answers GalmeroGoogleMirrorSdk's native
 * calls as the app expects; a sender's session is played by calling the Java CB* methods, as the
 * engine would. RemoveClient drops the client by calling CBClientDrop back. The Opus functions
 * decode for real through libopus.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <opus/opus.h>

#define FN(name) Java_com_galmero_googlemirror_googlemirrorandroidappdemo_GalmeroGoogleMirrorSdk_##name

/* Longest Opus frame: 120 ms at 48 kHz, per channel. */
#define MAX_FRAME_SAMPLES 5760

static char serverName[256];
static int isOpen = 0;
static int broadcasting = 0;

typedef struct {
    OpusDecoder *decoder;
    int channels;
} OpusHandle;

/* Copies a non-empty name that fits; returns -1 otherwise. */
static int setName(JNIEnv *env, jstring name)
{
    if (name == NULL) {
        return -1;
    }
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    size_t length = strlen(chars);
    int result = -1;
    if (length > 0 && length < sizeof(serverName)) {
        memcpy(serverName, chars, length + 1);
        result = 0;
    }
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return result;
}

/* Starts (or restarts) the receiver and its broadcast under the given name. */
JNIEXPORT jint JNICALL FN(Init)(JNIEnv *env, jobject self, jstring name)
{
    if (setName(env, name) < 0) {
        return -1;
    }
    isOpen = 1;
    broadcasting = 1;
    return 0;
}

JNIEXPORT jint JNICALL FN(Close)(JNIEnv *env, jobject self)
{
    if (!isOpen) {
        return -1;
    }
    isOpen = 0;
    broadcasting = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(ResumeBroadcast)(JNIEnv *env, jobject self)
{
    if (!isOpen) {
        return -1;
    }
    broadcasting = 1;
    return 0;
}

JNIEXPORT jint JNICALL FN(StopBroadcast)(JNIEnv *env, jobject self)
{
    if (!isOpen) {
        return -1;
    }
    broadcasting = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(ChangeServerName)(JNIEnv *env, jobject self, jstring name)
{
    return setName(env, name);
}

/* The engine ends the client's session and reports the drop back to the app. */
JNIEXPORT jint JNICALL FN(RemoveClient)(JNIEnv *env, jobject self, jlong clientId)
{
    jclass type = (*env)->GetObjectClass(env, self);
    jmethodID drop = (*env)->GetMethodID(env, type, "CBClientDrop", "(J)V");
    if (drop == NULL) {
        return -1;
    }
    (*env)->CallVoidMethod(env, self, drop, clientId);
    return 0;
}

/* Acknowledgements: the engine would release the sender's next frame here. */
JNIEXPORT jint JNICALL FN(VideoFrameComplete)(JNIEnv *env, jobject self, jlong clientId, jlong timestamp)
{
    return isOpen ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(AudioFrameComplete)(JNIEnv *env, jobject self, jlong clientId, jlong timestamp)
{
    return isOpen ? 0 : -1;
}

/* Returns 0 when no decoder could be made. */
JNIEXPORT jlong JNICALL FN(OpusDecoderCreate)(JNIEnv *env, jobject self, jint sampleRate, jint channels)
{
    int error = OPUS_OK;
    OpusDecoder *decoder = opus_decoder_create(sampleRate, channels, &error);
    if (error != OPUS_OK || decoder == NULL) {
        return 0;
    }
    OpusHandle *handle = malloc(sizeof(OpusHandle));
    handle->decoder = decoder;
    handle->channels = channels;
    return (jlong) (intptr_t) handle;
}

/* Decodes one packet from the buffer's position to 16-bit PCM; an empty array on error. */
JNIEXPORT jbyteArray JNICALL FN(OpusDecode)(JNIEnv *env, jobject self, jlong decoder, jobject data, jint dataSize)
{
    OpusHandle *handle = (OpusHandle *) (intptr_t) decoder;
    unsigned char *packet = malloc(dataSize > 0 ? dataSize : 1);
    jclass type = (*env)->GetObjectClass(env, data);
    jint position = (*env)->CallIntMethod(env, data, (*env)->GetMethodID(env, type, "position", "()I"));
    unsigned char *direct = (*env)->GetDirectBufferAddress(env, data);
    if (direct != NULL) {
        memcpy(packet, direct + position, dataSize);
    } else {
        jbyteArray array = (*env)->CallObjectMethod(env, data, (*env)->GetMethodID(env, type, "array", "()[B"));
        jint offset = (*env)->CallIntMethod(env, data, (*env)->GetMethodID(env, type, "arrayOffset", "()I"));
        (*env)->GetByteArrayRegion(env, array, offset + position, dataSize, (jbyte *) packet);
    }

    opus_int16 *pcm = malloc(sizeof(opus_int16) * MAX_FRAME_SAMPLES * handle->channels);
    int samples = opus_decode(handle->decoder, packet, dataSize, pcm, MAX_FRAME_SAMPLES, 0);
    jsize bytes = samples > 0 ? samples * handle->channels * (jsize) sizeof(opus_int16) : 0;
    jbyteArray result = (*env)->NewByteArray(env, bytes);
    (*env)->SetByteArrayRegion(env, result, 0, bytes, (jbyte *) pcm);
    free(pcm);
    free(packet);
    return result;
}

JNIEXPORT jint JNICALL FN(OpusDecoderDestroy)(JNIEnv *env, jobject self, jlong decoder)
{
    OpusHandle *handle = (OpusHandle *) (intptr_t) decoder;
    if (handle == NULL) {
        return -1;
    }
    opus_decoder_destroy(handle->decoder);
    free(handle);
    return 0;
}
