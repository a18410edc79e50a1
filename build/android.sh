#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
#  - unpacks the AARs that copy-dependencies put in <dir>/aars and adds their classes to the class path;
#  - links the project's resources with the AARs' res/ through Debian's aapt (R sources, resource table);
#  - writes Robolectric's test_config.properties;
#  - compiles the native-lib stand-in (stubs/native-lib.c) with gcc;
#  - makes the game server stand-in's key and the trust store that runs use.
# Arguments: <android dir> <classes dir> <java home>
set -euo pipefail
dir=$1; classes=$2; jhome=$3
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$dir/unpacked" "$dir/test-classes" "$dir/r" "$dir/lib" "$classes/com/android/tools"

# androidx first, the rest after it: the support copies of the classes both hold must win.
for aar in $(ls "$dir"/aars/androidx.*.aar) $(ls "$dir"/aars/*.aar | grep -v '/androidx\.'); do
    name=$(basename "$aar" .aar)
    out="$dir/unpacked/$name"
    [ -d "$out" ] || unzip -qo "$aar" -d "$out"
    target=$classes
    case "$name" in androidx.test.*) target="$dir/test-classes" ;; esac
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target"
    done
done

# aapt: the project's res first so its resources win; only the support copies of res (see BUILD-NOTES).
res_args=(-S "$top/src/main/res")
packages=()
for out in "$dir"/unpacked/*; do
    name=$(basename "$out")
    case "$name" in androidx.test.*) continue ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    case "$name" in androidx.*) continue ;; esac
    [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && res_args+=(-S "$out/res")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" -A "$top/src/main/assets" --extra-packages "$extra" \
    -J "$dir/r" -F "$dir/resources.ap_"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$top/src/main/AndroidManifest.xml" | head -n 1)
cat > "$classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$dir/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=$app_pkg
EOF

gcc -shared -fPIC -I"$jhome/include" -I"$jhome/include/linux" -o "$dir/lib/libnative-lib.so" "$top/stubs/native-lib.c"

# Key material for the game server stand-in (stubs/gameserver): its key for api.example, and a trust
# store holding its certificate for the runs that reach it.
if [ ! -f "$dir/trust.p12" ]; then
    keytool="$jhome/bin/keytool"
    "$keytool" -genkeypair -alias gameserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
        -ext SAN=dns:api.example -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    "$keytool" -exportcert -alias gameserver -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
    "$keytool" -importcert -noprompt -alias gameserver -file "$dir/server.cer" -keystore "$dir/trust.p12" \
        -storetype PKCS12 -storepass changeit
fi
