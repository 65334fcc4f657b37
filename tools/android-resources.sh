#!/bin/bash
# Does what the Android Gradle plugin would do before javac: unpacks the AARs that Maven copied,
# puts their classes where javac and the tests see them, runs Debian's aapt over the app's and the
# AARs' resources (R classes and a resource apk for Robolectric), and writes BuildConfig.
# Usage: android-resources.sh <project dir> <build dir> <incident service login> <its password>
set -e
base="$1"; out="$2"
aars="$out/aars"; exploded="$out/aar-exploded"; gen="$out/generated-sources/android"
mkdir -p "$exploded" "$gen" "$out/classes" "$out/test-classes/com/android/tools"

res_args=(); packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$exploded/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

# AARs that only the tests use (androidx.test, for Robolectric): their classes go with the tests'
for aar in "$out/aars-test"/*.aar; do
    [ -f "$aars/$(basename "$aar")" ] && continue
    dir="$exploded/test-$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/test-classes" -x 'META-INF/*'
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$out/resources.ap_" --extra-packages "$extra"

mkdir -p "$gen/fr/ixvorix/intranet"
cat > "$gen/fr/ixvorix/intranet/BuildConfig.java" <<JAVA
/**
 * Automatically generated file. DO NOT MODIFY
 */
package fr.ixvorix.intranet;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.ixvorix.intranet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String INCIDENT_WS_LOGIN = "$3";
  public static final String INCIDENT_WS_PASSWORD = "$4";
}
JAVA

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=fr.ixvorix.intranet\n' \
    "$(cd "$base" && pwd)/src/main/AndroidManifest.xml" "$(cd "$out" && pwd)/resources.ap_" \
    > "$out/test-classes/com/android/tools/test_config.properties"
