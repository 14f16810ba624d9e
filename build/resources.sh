#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes in target/classes (Robolectric's own, from target/test-aars, in
# target/test-classes), compiles the app's resources with theirs through Debian's aapt (R classes
# and the resource apk Robolectric reads) and makes the stand-in server's certificate and the
# trust store the tests use. Argument: the key store password.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes/com/android/tools" "$t/generated-sources/r" "$t/test-classes"
for aar in "$t"/test-aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar" classes.jar)
    (cd "$t/test-classes" && jar xf "$d/classes.jar")
done
res=(-S src/main/res) pkgs=()
for aar in "$t"/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    if [ -f "$d/classes.jar" ]; then (cd "$t/classes" && jar xf "$d/classes.jar"); fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.app.fcpl.ams
PROPS
if [ ! -f "$t/stub-trust.p12" ]; then
    keytool -genkeypair -keystore "$t/stub-key.p12" -storetype PKCS12 -storepass "$1" -alias stub \
        -keyalg RSA -dname CN=stub -validity 3650 \
        -ext SAN=dns:*.attendance-portal.example,dns:maps.googleapis.com
    keytool -exportcert -keystore "$t/stub-key.p12" -storepass "$1" -alias stub -file "$t/stub.crt"
    keytool -importcert -noprompt -keystore "$t/stub-trust.p12" -storetype PKCS12 -storepass "$1" \
        -alias stub -file "$t/stub.crt"
fi
