#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml): builds the stand-in JNI libraries of
# stubs/native/ with gcc for this machine (x86_64 or aarch64) into target/native/, which surefire
# puts on java.library.path. Argument: the JDK home (for jni.h).
set -euo pipefail
cd "$(dirname "$0")/.."
jdk=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
[ -f "$jdk/include/jni.h" ] || jdk=$(dirname "$jdk")
out=target/native
mkdir -p "$out"
cc=(gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux")
build() {  # build NAME SOURCE [flags...]: only when the source is newer than the library
    local lib=$out/lib$1.so src=stubs/native/$2
    shift 2
    if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ]; then
        "${cc[@]}" -o "$lib" "$src" "$@"
    fi
}
build EvdenexNetLink evdenex_netlink.c -lpthread
build OpusCodec_48khz_16bit_mono opus_codec.c -lopus -lpthread
build VAD_Opus vad.c -DVAD_OPUS
build VAD_WebRtc vad.c -DVAD_WEBRTC
