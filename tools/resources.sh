#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml), after the AARs are copied to target/aar-files/.
# - unpacks each AAR to target/aars/<name>/;
# - puts each AAR's classes.jar (and libs/*.jar) on the class path by unpacking it into target/classes;
# - links the app's resources with every AAR's res/ through Debian's aapt (v1), writing R for the app
#   and for each library package, and the resource package that Robolectric reads;
# - links the same package with a newer versionCode and makes the keys for the stand-in update server;
# - writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-res"
for file in "$target"/aar-files/*.aar; do
    dir=$target/aars/$(basename "$file" .aar)
    if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$file" -d "$dir"
    fi
done
# The refresh-layout kernel is built against the old support library: Gradle's Jetifier would map
# its references to AndroidX, and tools/Jetify.java does the same here, once per unpacking.
kernel=$target/aars/refresh-layout-kernel/classes.jar
if [ -f "$kernel" ] && [ ! -f "$kernel.jetified" ]; then
    java "$base/tools/Jetify.java" "$kernel" && touch "$kernel.jetified"
fi
res_args=()
packages=()
for aar in "$target"/aars/*/; do
    name=$(basename "$aar")
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # aapt 1 rejects <id name="..."/> in values files: rewrite them as <item type="id" .../>.
        rm -rf "$target/aar-res/$name"
        cp -r "$aar/res" "$target/aar-res/$name"
        find "$target/aar-res/$name" -path '*/values*/*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        # Core 1.9 (ContextCompat.registerReceiver with flags) declares API 31's android:lStar,
        # which API 29's framework lacks: an app attr of that name keeps the R field core reads.
        find "$target/aar-res/$name" -path '*/values*/*.xml' -exec \
            sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
        res_args+=(-S "$target/aar-res/$name")
    fi
    # Every library package gets an R (as in a Gradle build), with or without its own res/: the
    # code also reads resources through a library's R (com.tencent.bugly.R.string.app_name).
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
link=(aapt package -f --auto-add-overlay -0 ogg -0 mp3
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" -I "$framework")
"${link[@]}" -m -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

# The stand-in update server (stubs/test-java/standin/ApiServer) serves this app's next version: the
# same package with the manifest's versionCode plus one, which it signs with the app's key from
# target/keys.p12. That store also holds another key, for a download that is not this app's.
code=$(sed -n -E 's/.*android:versionCode="([0-9]+)".*/\1/p' src/main/AndroidManifest.xml | head -1)
"${link[@]}" -F "$target/update.ap_" --version-code $((code + 1)) --replace-version
for key in app other; do
    keytool -list -keystore "$target/keys.p12" -storepass standin -alias $key >/dev/null 2>&1 ||
        keytool -genkeypair -keystore "$target/keys.p12" -storetype PKCS12 -storepass standin -alias $key \
            -keyalg RSA -keysize 2048 -validity 10000 -dname "CN=Stand-in $key key"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.solrerel.voice.wifiassistant
EOF
