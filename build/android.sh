#!/usr/bin/env bash
# The Android steps that Maven does not take: the AARs' classes and resources, R from aapt, the
# settings that Robolectric reads, and the native engine stand-in's libraries.
# Usage: android.sh <target dir> <java home>
set -euo pipefail
target=$1
java_home=$2
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

aars=$target/aars
rm -rf "$aars"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
resources=()
packages=(com.zoho.desk.filechooser)

# Unzips a jar's classes into a class folder; service files are joined, not overwritten.
unpack_jar() {
    local jar=$1 classes=$2 tmp
    tmp=$(mktemp -d)
    unzip -q -o "$jar" -d "$tmp"
    if [ -d "$tmp/META-INF/services" ]; then
        mkdir -p "$classes/META-INF/services"
        for service in "$tmp"/META-INF/services/*; do
            cat "$service" >> "$classes/META-INF/services/$(basename "$service")"
        done
        rm -rf "$tmp/META-INF/services"
    fi
    cp -r "$tmp"/. "$classes"/
    rm -rf "$tmp"
}

# Lines of dependency:list look like "group:artifact:aar:version:scope:/path/file.aar".
grep '\.aar' "$target/aars.txt" | while IFS=: read -r group artifact _ version scope file; do
    dir=$aars/${group// /}.$artifact
    unzip -q -o "$file" -d "$dir"
    classes=$target/classes
    [ "${scope// /}" = test ] && classes=$target/test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unpack_jar "$jar" "$classes"; fi
    done
done

for dir in "$aars"/*; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 knows only the long form of an id resource.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        resources+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${resources[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.quanevo.cc5
EOF

# The native engine stand-in, and the media libraries it needs, as empty libraries.
native=$target/native
mkdir -p "$native"
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$native/libgamecore.so" "$top/stubs/native/gamecore.c"
for lib in openal avformat avcodec avutil swscale; do
    echo | gcc -shared -fPIC -x c -o "$native/lib$lib.so" -
done
